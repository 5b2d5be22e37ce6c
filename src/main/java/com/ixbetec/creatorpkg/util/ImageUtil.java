/*
 * Static image and asset helpers. One reads a bundled JSON asset into a string, one writes a
 * bitmap as a JPEG under external storage and asks the media scanner to index it, and one
 * re-encodes a bitmap toward a target size. Each helper catches its I/O errors and prints them. It
 * then reports failure through its return value (empty string, false or null) instead of throwing.
 */
package com.ixbetec.creatorpkg.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.ixbetec.creatorpkg.app.App;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;

/**
 * 图片处理工具类
 */

public class ImageUtil {
    /**
     * 获取本地的json资源
     *
     * @return
     */
    public static String readProvinceJson() {
        // Lines are joined without their line breaks; JSON cannot hold raw newlines inside
        // strings, so the parsed content is unchanged.
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = null;
            AssetManager assetManager = App.getInstance().getAssets();
            // A missing asset is caught and yields an empty string.
            reader = new BufferedReader(new InputStreamReader(assetManager.open("province.json")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 添加到下载目录中
     *
     * @param context
     * @param bitmap
     * @return false when the image could not be written
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        // 先把图片保存在sd卡中
        File dir = new File(Environment.getExternalStorageDirectory(), "/syan/cpg/download");
        // 判断文件夹是否存在,不存在就创建
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folder is still missing, createNewFile
            // throws an IOException and the method returns false.
            dir.mkdirs();
        }
        // 判断文件是否存在,不存在则创建
        File file = new File(dir, StringUtils.generateImageFileName());
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // Quality 100 gives the largest JPEG; a false from compress returns false at once,
                // and the finally block still closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) return false;
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // 发送广播通知媒体库扫描该文件
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * Re-encodes at falling quality until the output is at most size kilobytes or the quality
     * drops below zero, then returns the last encoding. It recycles image whether or not encoding
     * worked, so callers must not draw it afterwards. It returns null if encoding throws.
     */
    public static byte[] compressBitmap(Bitmap image, float size, Bitmap.CompressFormat mCompressFormat) {
        byte[] bitmapBytes = null;
        ByteArrayOutputStream bos = null;
        try {
            int options = 80;
            bos = new ByteArrayOutputStream();
            image.compress(mCompressFormat, options, bos);
            int bitmapLength = bos.toByteArray().length;
            double rawKbs = new BigDecimal(bitmapLength / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Trace with size 32: the pass above measures quality 80, say 50 KB. The loop encodes
            // again at 80, then 70, 60 and so on, and stops at the first result of 32 KB or less.
            // Otherwise it stops after the quality-0 pass, whose bytes are returned even if still
            // larger.
            while ((rawKbs > size) && (options >= 0)) {
                bos.reset();// 重置baos即清空baos
                image.compress(mCompressFormat, options, bos);// 这里压缩options%，把压缩后的数据存放到baos中
                bitmapLength = bos.toByteArray().length;
                rawKbs = new BigDecimal(bitmapLength / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                Logger.getInstance().log("size = " + rawKbs + "KB");
                options -= 10;// 每次都减少10
            }
            bitmapBytes = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!image.isRecycled()) {
            image.recycle();
        }
        return bitmapBytes;
    }

}
