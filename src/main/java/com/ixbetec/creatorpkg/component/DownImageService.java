/*
 * Started service that downloads the image URL from its intent on a new thread, decodes it, passes
 * the bitmap to ImageUtil.saveBitmapToGallery and then stops itself for that start request.
 */
package com.ixbetec.creatorpkg.component;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.ixbetec.creatorpkg.util.ImageUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片(extra "imgUrl")并保存到相册，完成后停止
 */
public class DownImageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String imgUrl = intent == null ? null : intent.getStringExtra("imgUrl");
        // Network work runs off the main thread, where Android refuses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null URL from a null intent, or any network or decode error, is caught and
                // printed, and stopSelf still runs afterwards.
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    if (bitmap != null)
                        ImageUtil.saveBitmapToGallery(DownImageService.this, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping downloads can each finish.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
