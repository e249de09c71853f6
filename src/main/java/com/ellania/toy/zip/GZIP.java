/*
 * Gzip helpers for strings. compress encodes a string as UTF-8, gzips it in memory and writes the
 * result to contact.mml in external storage. unCompress reads a string's characters as gzip bytes
 * and returns the inflated text decoded as UTF-8. Both treat null or empty input as nothing to do.
 */
package com.ellania.toy.zip;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/***
 * 字符串的GZIP压缩与解压缩
 */
public class GZIP {

    /**
     * 将字符串压缩后写入外部存储的contact.mml文件
     *
     * @return 写入成功返回true，内容为空或出错返回false
     */
    public static boolean compress(String content) {
        // Null or empty content returns false without touching the file.
        if (content != null && content.length() > 0) {
            File distFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "contact.mml");
            try {
                // An existing file is deleted first, so each successful call replaces its
                // contents.
                if (distFile.exists()) {
                    distFile.delete();
                }
                if (!distFile.getParentFile().exists()) {
                    distFile.getParentFile().mkdirs();
                }
                //分别创建信息流载体
                InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzipOut = new GZIPOutputStream(out);
                //信息写入到GZIP输出流
                byte[] data = new byte[1 << 10];
                int count;
                while ((count = is.read(data, 0, 1 << 10)) != -1) {
                    gzipOut.write(data, 0, count);
                }
                // finish writes the gzip trailer into out; without it the bytes copied to the file
                // would be an incomplete stream.
                gzipOut.finish();
                //关闭流
                gzipOut.close();
                is.close();
                //从ByteArray流中写入信息到File当中去
                FileOutputStream fileOut = new FileOutputStream(distFile);
                fileOut.write(out.toByteArray());
                out.close();
                fileOut.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 解压缩传入的字符串，内容为空时原样返回
     */
    public static String unCompress(String content) throws IOException {
        if (content != null && content.length() > 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The ISO-8859-1 bytes of the input must form a gzip stream, or the constructor or read
            // throws IOException.
            ByteArrayInputStream byteIn = new ByteArrayInputStream(content.getBytes("ISO-8859-1"));
            GZIPInputStream gzip = new GZIPInputStream(byteIn);
            byte[] buffer = new byte[1 << 8];
            int n = 0;
            while ((n = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            // The inflated bytes are decoded as UTF-8, so gzip of the UTF-8 bytes of "abc", passed
            // in as one char per byte, comes back as "abc".
            content = out.toString("UTF-8");
        }
        return content;
    }
}
