/*
 * Saves bitmaps to, and locates files on, the external storage root. getSDPath returns that root
 * only when the storage state is MEDIA_MOUNTED. getFileByName and saveFile treat a blank root as
 * failure, show the sdcard_error toast and return null or "" respectively. getBitmapFromView
 * produces the image side by drawing a laid-out view onto a new bitmap, which saveFile can
 * compress.
 */
package com.ellania.toy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import com.ellania.toy.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtils {

    /**
     * 获取SD卡根目录路径，未挂载时返回空字符串
     *
     * @return
     */

    public static String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String sdDir = "";

        if (!sdCardExist) {

        } else {
            File sdCardDir = Environment.getExternalStorageDirectory();//获取根目录
            sdDir = sdCardDir.toString();
        }
        return sdDir;
    }

    public static File getFileByName(Context context,String str) {
        File appFileDir = null;
        if (getSDPath().trim().equals("")) {
            //文件存储失败
            ToastUtil.toast(context,R.string.sdcard_error);
        } else {
            // Files here sit under a gossip folder that this method neither checks nor creates.
            String path = getSDPath() + "/gossip/";
            appFileDir = new File(path + str);
        }
        return appFileDir;
    }

    /**
     * Writes a JPEG at quality 80 into the gift directory. Returns "" when storage is missing
     * or the write fails, otherwise the target's absolute path.
     */
    public static String saveFile(Context context,Bitmap bm, String mFileName) {
        String path = null;
        File myCaptureFile = null;
        BufferedOutputStream bos = null;
        if (getSDPath().trim().equals("")) {
            //文件存储失败
            ToastUtil.toast(context,R.string.sdcard_error);
            return "";
        } else {
            String mFilePath = getSDPath() + "/gift/";
            File dirFile = new File(mFilePath);  //目录转化成文件夹
            if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
                // mkdir creates only the last level and its result is ignored; if the folder is
                // still missing, the FileOutputStream below throws FileNotFoundException, an
                // IOException, and "" is returned.
                dirFile.mkdir();
            }
            // An existing file with the same name is overwritten, because FileOutputStream opens
            // without append.
            myCaptureFile = new File(mFilePath + mFileName);
            try {
                bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                // Runs both after success and after the catch's early return; bos is still null
                // when the FileOutputStream constructor threw.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            path = myCaptureFile.getAbsolutePath();
        }
        return path;
    }


    /**
     * Draw the view into a bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must already be measured and laid out.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // With no background, white fills the bitmap instead of transparent pixels, which JPEG
        // cannot store.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }
}
