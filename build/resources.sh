#!/bin/bash
# Unpacks the AAR dependencies (classes into the class paths, res for aapt) and has Debian's aapt
# make R for the app and the libraries, and the resources file that Robolectric loads.
set -e
B="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r"
RES=()
PKGS=()
for f in "$B"/aars/*.aar; do
    d="$B/aar/$(basename "$f" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$f" -d "$d"
    fi
    dest="$B/classes"
    case "$(basename "$f")" in androidx.test*) dest="$B/test-classes" ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [ "$dest" = "$B/classes" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_" \
    --extra-packages "$EXTRA"
