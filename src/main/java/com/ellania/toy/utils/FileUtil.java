/*
 * Groups static and instance helpers for local files and images: copying streams and strings to
 * files, existence checks, recursive or shallow deletion, and downloading, sampling, saving and
 * registering bitmaps. The stream writers chain together: transcommonDataFile opens the source and
 * hands it to writeInputStreamToFile, which writes it but leaves closing it to the caller. The
 * image path runs getBitmapFromUrl through getBytes, computeSampleSize and
 * computeInitialSampleSize. saveImage builds its target path from getHomeSavePath and
 * getImageDateFileName and may then call addImageGallery. Most methods lock on a string literal
 * per method, and because literals are interned, each lock is shared by every instance in the
 * process.
 */
package com.ellania.toy.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ellania.toy.application.App;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 文件操作相关工具类
 */
public class FileUtil {
    /**
     * @param : [file]
     * @return : void
     * @throws
     * @Description: 删除文件夹中所有文件和文件夹
     */
    public static void recursionDeleteFile(File file) {
        // A null argument is ignored, and a path that is neither a file nor a directory, such as
        // one that no longer exists, falls through both branches so nothing happens.
        if (file==null) return;

        if (file.isFile()) {
            file.delete();
            return;
        }

        if(file.isDirectory()){
            // listFiles gives null when the directory cannot be listed; that case is treated like
            // an empty folder, and only a delete of the folder itself is tried.
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            // Children are removed depth first so the folder is empty when it is deleted at the
            // end, because File.delete fails on a non-empty directory; a failed delete of any
            // single entry is not reported.
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * 将公共数据文件拷贝到私有文件中
     *
     * @param srcfilename  原始文件绝对路径
     * @param destfilepath 私有文件绝对路径
     */
    public void transcommonDataFile(String srcfilename, String destfilepath) {

        // Locking on an interned literal makes concurrent copies through any instance run one at a
        // time; the nested lock taken in writeInputStreamToFile is on a different literal.
        synchronized ("FileUtil.transcommondatafile") {
            if (!TextUtils.isEmpty(srcfilename) && !TextUtils.isEmpty(destfilepath)) {
                File f = new File(srcfilename);
                InputStream is = null;
                try {
                    is = new FileInputStream(f);
                    // writeInputStreamToFile does not close the stream it is given, so this method
                    // closes it in the finally block; an empty source or destination path makes
                    // the whole call a no-op, and a missing source file is logged, not thrown.
                    writeInputStreamToFile(destfilepath, is);
                } catch (IOException e) {
                    LogCat.L.e(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            LogCat.L.e(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * @param : [filename, is]
     * @return : void
     * @throws
     * @Description: 将数据流保存为文件
     */
    public void transFileFromIsToFiles(String filename, InputStream is) {
        synchronized ("FileUtil.transfilefromistofiles") {
            OutputStream os = null;
            try {
                // The target is a bare name inside the app's private files directory, since
                // openFileOutput rejects names with path separators; MODE_PRIVATE replaces any
                // earlier content.
                if (!TextUtils.isEmpty(filename) && is != null) {
                    // 打开输出流
                    os = App.get().openFileOutput(filename,
                            Context.MODE_PRIVATE);
                    // 读取输入流，同时将内容写入文件
                    int byteCount = 0;
                    byte[] bytes = new byte[8192];

                    // Copying stops at the first read that returns 0 or -1; the input stream
                    // belongs to the caller and is left open, and only the output is closed.
                    while ((byteCount = is.read(bytes)) > 0) {
                        os.write(bytes, 0, byteCount);
                    }
                }
            } catch (IOException e) {
                LogCat.L.e(e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogCat.L.e(e);
                    }
                }
            }
        }
    }

    /**
     * @param : [filename, strcontent]
     * @return : boolean
     * @throws
     * @Description: 将字符串保存为文件
     */
    public boolean writeStringToFile(String filepath, String strcontent) {
        synchronized ("FileUtil.writestringtofile") {
            // An empty string is refused with false, so this method never creates an empty file.
            if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(strcontent)) {
                return false;
            }

            boolean success = true;
            BufferedWriter out = null;
            try {
                // FileWriter truncates an existing file and encodes with the platform default
                // charset; success turns false only when opening or writing throws, while a
                // failing close is just logged.
                out = new BufferedWriter(new FileWriter(filepath));
                out.write(strcontent);
            } catch (IOException e) {
                success = false;
                LogCat.L.e(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogCat.L.e(e);
                    }
                }
            }

            return success;
        }
    }

    /**
     * @param : [destfilepath, is]
     * @return : void
     * @throws
     * @Description: 将字节流写入到内部存储器文件中
     */
    public void writeInputStreamToFile(String destfilepath, InputStream is) {
        synchronized ("FileUtil.writeinputstreamtofile") {
            // Same copy loop as transFileFromIsToFiles but to an absolute path; the parent
            // directory must already exist, otherwise the FileNotFoundException is logged and
            // nothing is written.
            if (!TextUtils.isEmpty(destfilepath) && is != null) {
                File f = new File(destfilepath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    byte[] buf = new byte[8192];
                    int length;
                    while ((length = is.read(buf)) > 0) {
                        fos.write(buf, 0, length);
                    }
                } catch (IOException e) {
                    LogCat.L.e(e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            LogCat.L.e(e);
                        }
                    }
                }
            }
        }
    }



    /******************************************************************************文件管理开始******************************************************/

    /**
     * @param : []
     * @return : java.lang.String
     * @throws
     * @Description: 获取应用内部存储的文件目录
     */
    private String getFilesDir() {
        String filesDir = App.get().getFilesDir().getPath();
        return filesDir;
    }


    /**
     * @param : [directory]
     * @return : java.lang.String
     * @throws
     * @Description: 根据绝对路径得到文件夹的路径,如果不存在，就创建
     */
    private String getDirectory(String directory) {
        synchronized ("FileUtil.getDirectory") {
            // An empty path maps to null; otherwise the same path comes back after making sure a
            // directory stands there.
            if (TextUtils.isEmpty(directory)) {
                directory = null;
            } else {
                File f = new File(directory);
                if (!f.exists()) {
                    // mkdir creates only the last level, so a missing parent leaves no directory;
                    // a regular file with the same name is deleted and replaced by a directory.
                    f.mkdir();
                } else if (f.exists() && !f.isDirectory()) {
                    f.delete();
                    f.mkdir();
                }
            }


            return directory;
        }
    }

    /**
     * 判断文件是否存在，且其大小不为0
     */
    public static boolean isFileExist(String filepath, boolean zerotodelete) {
        synchronized ("FileUtil.isfileexisted") {
            boolean exist = false;
            if (!TextUtils.isEmpty(filepath)) {
                File f = new File(filepath);
                if (f.exists()) {
                    // Only a non-empty file counts as present; a zero-length file returns false
                    // and, when zerotodelete is set, is also removed.
                    if (f.length() > 0l) {
                        exist = true;
                    } else if (f.length() == 0l) {
                        if (zerotodelete) {
                            // 如果文件存在但其大小为0，则删除之
                            f.delete();
                        }
                    }
                } else {
                    exist = false;
                }
            }
            return exist;
        }
    }

    /**
     * 判断文件夹是否存在
     */
    public static boolean isDirExist(String dirpath) {
        synchronized ("FileUtil.isdirexisted") {
            boolean exist = false;
            if (!TextUtils.isEmpty(dirpath)) {
                File f = new File(dirpath);
                // A regular file at the path returns false, as does an empty path.
                if (f.exists() && f.isDirectory()) {
                    exist = true;
                }
            }
            return exist;
        }
    }

    // 删除文件夹下的文件（不含子文件夹），空文件夹则直接删除
    public void deleteFilesInFolder(File path) {

        if (path == null) {
            return;
        }
        // A plain file argument is left alone, unlike recursionDeleteFile, which deletes it.
        if (path.isFile()) {
            return;
        }

        if (path.isDirectory()) {
            File[] childFile = path.listFiles();
            // The folder itself is deleted only when it was already empty or unlistable; after its
            // files are cleared it stays, and subfolders and their contents are not touched.
            if (childFile == null || childFile.length == 0) {
                path.delete();
                return;
            }
            for (File f : childFile) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }






    /**
     * 根据Url加载图片
     * 并且主动释放流
     *
     * @param url
     * @return
     */
    public static Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // The 5-second limit covers only connecting; a 304, any status other than 200, or an
            // IOException leaves bitmap null.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // 304：资源未被修改过
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BitmapFactory.Options opts = new BitmapFactory.Options();

                // The image bytes come from a separate openStream on the same URL and are held
                // whole in memory so they can be decoded twice: first for bounds only, then for
                // the sampled bitmap.
                InputStream stream = new URL(url).openStream();
                byte bytes[] = getBytes(stream);
                stream.close();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                // The cap is about 1,048,576 pixels with no minimum side; for a 4000x3000 image
                // the sample size is 4, so the decode yields 1000x750.
                opts.inSampleSize = computeSampleSize(opts, -1, 1 * 1024 * 1024);/// 1M pixels
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存图片
     *
     * @param bitmap
     * @param isScan 是否显示在系统相册
     * @return
     */
    public static String saveImage(Bitmap bitmap, boolean isScan) {
        // The path is the kezhuo home folder plus a timestamped name with one-second resolution,
        // so two saves within the same second write to the same file.
        String filePath = FileUtil.getHomeSavePath() + FileUtil.getImageDateFileName();
        File file = new File(filePath);
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // The bitmap is written as JPEG at quality 100; a FileNotFoundException or IOException
            // makes the method return null instead of the path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // Gallery registration happens only after the stream is flushed and closed, so the
            // file is complete when the media provider receives its path.
            if (isScan) {
                addImageGallery(file);
                // 更新相册
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            filePath = null;
        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }
        return filePath;
    }


    /**
     * 把file插入系统相册
     */
    public static void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        // The row points the media store at the file through its absolute path in the DATA column;
        // DATE_MODIFIED is in seconds, hence the millisecond clock divided by 1000.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_MODIFIED, new Date().getTime() / 1000);
        App.get().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * 获取图片缓存地址
     *
     * @return
     */
    public static String getHomeSavePath() {
        // Each call goes through getHomeDir, so the folder is created on demand; the trailing
        // separator lets callers append a bare file name.
        return getHomeDir().getAbsolutePath() + File.separator;
    }

    /**
     * 创建home文件夹
     *
     * @return
     */
    public static File getHomeDir() {
        // The folder sits directly under the external storage root; mkdir creates only that one
        // level, and a regular file of the same name is deleted and replaced by a directory.
        String fileDir = Environment.getExternalStorageDirectory() + File.separator + "kezhuo" + File.separator;
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdir();
        } else if (file.exists() && !file.isDirectory()) {
            file.delete();
            file.mkdir();
        }
        return file;
    }


    // 获取系统SD卡存储路径
    private String getSDCardPath() {
        // The path is filled in only when the state is exactly MEDIA_MOUNTED; read-only or absent
        // storage leaves the empty path set below.
        boolean bSDExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        String path = "";

        if (bSDExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            path = sdcardDir.toString();
        }

        return path;
    }

    /**
     * 获取网络图片文件名称
     *
     * @return
     */
    private static String getImageDateFileName() {
        String currentDate = "KeZhuo_" + getStringFileDate() + ".png";
        return currentDate;
    }

    /**
     * 得到日期，以年月日小时分秒的形式
     *
     * @return
     */
    public static String getStringFileDate() {
        Date dt = new Date();
        // A fixed locale keeps the numeric yyyyMMdd_HHmmss pattern independent of the device
        // language, giving names of the form KeZhuo_yyyyMMdd_HHmmss.png.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String s = sdf.format(dt);
        return s;
    }


    /**
     * Compute the sample size as a function of minSideLength
     * and maxNumOfPixels.
     * minSideLength is used to specify that minimal width or height of a
     * bitmap.
     * maxNumOfPixels is used to specify the maximal size in pixels that is
     * tolerable in terms of memory usage.
     * <p>
     * The function returns a sample size based on the constraints.
     * Both size and minSideLength can be passed in as -1
     * which indicates no care of the corresponding constraint.
     * The functions prefers returning a sample size that
     * generates a smaller bitmap, unless minSideLength = -1.
     * <p>
     * Also, the function rounds up the sample size to a power of 2 or multiple
     * of 8 because BitmapFactory only honors sample size this way.
     * For example, BitmapFactory downsamples an image by 2 even though the
     * request is 3. So we round up the sample size to avoid OOM.
     */
    private static int computeSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Worked rounding: an initial size of 3 doubles through 1, 2, 4 and returns 4, and 8 stays
        // 8; above 8 it rounds up to a multiple of 8, so 11 gives (11+7)/8*8 = 16.
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeInitialSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // outWidth and outHeight must already be filled by a bounds-only decode, as
        // getBitmapFromUrl does before calling.
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest scale whose area fits maxNumOfPixels: for 4000x3000 and
        // 1,048,576, sqrt(12,000,000/1,048,576) is about 3.38, which rounds up to 4. upperBound is
        // the largest scale keeping both sides at least minSideLength, or 128 when that limit is
        // off.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With only the pixel cap in use, as in getBitmapFromUrl, lowerBound is returned; with a
        // side limit set, upperBound is returned.
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 从输入流中获取字节数据
     *
     * @param inputStream
     * @return
     */
    private static byte[] getBytes(InputStream inputStream) {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte b[] = new byte[1024 * 2];

        try {
            // Reading runs until -1, and if a read throws, the bytes gathered so far are still
            // returned; the stream is not closed here.
            while ((ch = inputStream.read(b, 0, b.length)) != -1) {
                bytestream.write(b, 0, ch);
                bytestream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte imgdata[] = bytestream.toByteArray();
        return imgdata;
    }


}
