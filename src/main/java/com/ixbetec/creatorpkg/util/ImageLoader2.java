package com.ixbetec.creatorpkg.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixbetec.applib.util.ImageTransformation;
import com.ixbetec.creatorpkg.R;

public class ImageLoader2 {

    /**
     * Returns silently when context or imageView is null, so callers may pass views that are
     * already gone. The url is passed to the loader unchecked.
     */
    public static void loadImageWithTransform(Context context,ImageView imageView,String url){
        if(context==null||imageView==null){
            return;
        }
        // Same chain as loadImageWithPlaceholder plus an extra a() call. The loading drawable is
        // set through b() and the error drawable through e().
        g_2.b(context).a(url)
                .a(DiskCacheStrategy.RESULT)
                .a()
                .b(R.drawable.img_loading_bg)
                .e(R.drawable.img_loading_error)
                .c()
                .a(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            return;
        }
        // Uses the same loading and error drawables as loadImageWithTransform, without its extra
        // a() call.
        g_2.b(context).a(url)
                .a(DiskCacheStrategy.RESULT)
                .b(R.drawable.img_loading_bg)
                .e(R.drawable.img_loading_error)
                .c()
                .a(imageView);
    }

    public static void loadImageSimple(Context context,ImageView imageView,String url){
        if(context==null||imageView==null){
           return;
        }
        // Sets no loading or error drawable, so the view keeps whatever it showed before until the
        // result arrives.
        g_2.b(context).a(url)
                .a(DiskCacheStrategy.RESULT)
                .c()
                .a(imageView);
    }

    public static void loadImageWithBlur(Context context,ImageView imageView,String url){
        if(context==null||imageView==null){
            return;
        }
        // Passes an ImageTransformation built from this context. No loading or error drawable is
        // set.
        g_2.b(context).a(url)
                .a(DiskCacheStrategy.RESULT)
                .a()
                .a(new com.bumptech.glide.load.resource.bitmap.d[]{new ImageTransformation(context)})
                .a(imageView);
    }

}
