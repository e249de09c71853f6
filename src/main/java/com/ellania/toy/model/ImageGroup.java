/*
 * Immutable pairing of a folder name with its image paths, with count and cover helpers that
 * tolerate a null list.
 */
package com.ellania.toy.model;

import java.util.List;

/**
 * The images of one folder on the device.
 */
public class ImageGroup {
    private final String dirName;
    private final List<String> images;

    public ImageGroup(String dirName, List<String> images) {
        this.dirName = dirName;
        this.images = images;
    }

    public String getDirName() {
        return dirName;
    }

    public List<String> getImages() {
        return images;
    }

    public int getImageCount() {
        // A null list counts as zero images.
        return images == null ? 0 : images.size();
    }

    public String getFirstImgPath() {
        // Returns null for an empty or null folder, so callers must handle a missing cover.
        return getImageCount() > 0 ? images.get(0) : null;
    }
}
