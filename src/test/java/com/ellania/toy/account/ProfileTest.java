/*
 * Drives the profile editor end to end: it writes two JPEG files, serves their paths through a
 * content provider, signs in, opens Profile from Mine, and changes the nickname, gender and baby
 * birthday. It then replaces the avatar by picking the second picture, cropping it and uploading
 * it. Each new screen is reached with follow, and results are handed back with returnResult,
 * innermost screen first. After saving, the server's user record is checked, and Mine, given
 * Profile's result, must show the new name and gender.
 */
package com.ellania.toy.account;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.ImageCrop;
import com.ellania.toy.fragment.ImageList;
import com.ellania.toy.fragment.Mine;
import com.ellania.toy.fragment.Profile;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit the nickname, the baby's birthday and gender, and the avatar (picked, cropped, uploaded). */
public class ProfileTest extends JobTest {

    /** The phone's media store: two pictures. */
    public static class Pictures extends ContentProvider {
        /**
         * One "_data" column of absolute file paths. It is static so the test can add rows before
         * the provider is registered, and query returns this same cursor for every URI and
         * argument.
         */
        static final MatrixCursor ROWS = new MatrixCursor(new String[]{"_data"});

        /**
         * Returning true reports the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return ROWS;
        }

        /**
         * The provider is read-only: these write calls change nothing and report no rows.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void editsNameBirthdayGenderAndAvatarAndMineShowsThem() throws Exception {
        // Real 40x40 JPEG files are written to the cache directory so the list and the cropper
        // have decodable images; each path becomes one cursor row.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File picture = new File(App.get().getCacheDir(), name);
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                    new FileOutputStream(picture));
            Pictures.ROWS.addRow(new Object[]{picture.getAbsolutePath()});
        }
        // "media" is the authority of MediaStore URIs, so the app's media-store queries are
        // answered by Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        // Storage is reported mounted and write permission is granted before the picture flow
        // runs.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(App.get()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(USER);
        final Mine mine = tab(R.id.tab_mine, Mine.class);
        mine.getView().findViewById(R.id.user_profile).performClick();
        final Profile profile = follow(mine.getActivity(), Profile.class);
        final EditText name = (EditText) profile.getView().findViewById(R.id.name);
        // The field is filled by the profile loaded from the server; waiting for it keeps a late
        // load from overwriting the new name typed next.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().equals("豆豆妈");
            }
        });

        name.setText("小雨妈");
        // The girl choice is what the server later records as babySex 1.
        profile.getView().findViewById(R.id.girl).performClick();
        profile.getView().findViewById(R.id.baby_birthday).performClick();
        // idle lets the picker's fragment transaction commit so it can be found by its tag.
        idle();
        DatePickerDialog picker = (DatePickerDialog) profile.getActivity().getSupportFragmentManager().findFragmentByTag("date_picker");
        // Months are zero-based as in Calendar: 4 is May, hence the shown text for 6 May 2021 and
        // MONTH 4 on the server.
        picker.onDayOfMonthSelected(2021, 4, 6);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        assertEquals("2021年5月6日", ((TextView) profile.getView().findViewById(R.id.baby_birthday)).getText().toString());

        // The avatar: from the phone's pictures, the second one, cropped.
        profile.getView().findViewById(R.id.avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        final ImageList images = follow(profile.getActivity(), ImageList.class);
        final GridView grid = (GridView) images.getView().findViewById(R.id.images_gv);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter must list both provider rows before a row can be tapped.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        // Position 1 is the second row, b.jpg.
        grid.performItemClick(null, 1, 1);
        final ImageCrop crop = follow(images.getActivity(), ImageCrop.class);
        // The crop box is placed when the view is first drawn, as the screen's first frame does.
        android.view.View box = crop.getView().findViewById(R.id.cropImg);
        // The bitmap takes the view's laid-out width and height, which must be non-zero, as
        // createBitmap rejects zero sizes.
        box.draw(new android.graphics.Canvas(Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.getView().findViewById(R.id.save_button).performClick();
        // The crop screen finishes after saving; waiting here means its result is set before it is
        // handed back.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.getActivity().isFinishing();
            }
        });
        // Crop's result goes to ImageList first, then ImageList's to Profile, which starts the
        // upload.
        returnResult(images.getActivity(), crop.getActivity());
        returnResult(profile.getActivity(), images.getActivity());
        // The newest dialog at this point is the upload's; the flow goes on once it is dismissed.
        final Dialog uploading = ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !uploading.isShowing();
            }
        });

        // Tapping right saves; the screen finishing is the sign that the save has completed.
        profile.getView().findViewById(R.id.right).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.getActivity().isFinishing();
            }
        });
        assertEquals("小雨妈", server.user(USER).nickname);
        // The avatar must point into the server's /files/0/ path under its own address.
        assertTrue(server.user(USER).avatar.startsWith(server.address() + "/files/0/"));
        JsonObject baby = server.user(USER).babys.get(0).getAsJsonObject();
        // 1 is the girl choice made above.
        assertEquals(1, baby.get("babySex").getAsInt());
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(baby.get("birthDate").getAsLong());
        assertEquals(2021, born.get(Calendar.YEAR));
        assertEquals(4, born.get(Calendar.MONTH));
        assertEquals(6, born.get(Calendar.DAY_OF_MONTH));

        // Handing Profile's result to Mine makes it show the new data, which the wait checks.
        returnResult(mine.getActivity(), profile.getActivity());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) mine.getView().findViewById(R.id.name)).getText().toString().equals("小雨妈");
            }
        });
        // The baby line ends with the gender word chosen above.
        assertTrue(((TextView) mine.getView().findViewById(R.id.baby_message)).getText().toString().endsWith("女孩"));
    }
}
