/*
 * Static wrappers around Glide that load a URL into an ImageView with different sets of options.
 * Each one returns without loading when context or imageView is null, while the url is passed on
 * as given. All four cache the transformed result on disk with DiskCacheStrategy.RESULT. They
 * differ in centerCrop, placeholder and error drawables, cross-fade, and an added
 * ImageTransformation.
 */
package com.ixbetec.creatorpkg.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixbetec.applib.util.ImageTransformation;
import com.ixbetec.creatorpkg.R;

public class ImageLoader2 {

    public static void loadImageWithTransform(Context context,ImageView imageView,String url){
        if(context==null||imageView==null){
            return;
        }
        // Same chain as loadImageWithPlaceholder plus an extra centerCrop() call. The loading drawable is
        // set through placeholder() and the error drawable through error().
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .placeholder(R.drawable.img_loading_bg)
                .error(R.drawable.img_loading_error)
                .crossFade()
                .into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url) {
        if (context == null || imageView == null) {
            return;
        }
        // Uses the same loading and error drawables as loadImageWithTransform, without its extra
        // centerCrop() call.
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.img_loading_bg)
                .error(R.drawable.img_loading_error)
                .crossFade()
                .into(imageView);
    }

    public static void loadImageSimple(Context context,ImageView imageView,String url){
        if(context==null||imageView==null){
           return;
        }
        // Only caching and cross-fade are set here: no crop, placeholder or error drawable.
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade()
                .into(imageView);
    }

    public static void loadImageWithBlur(Context context,ImageView imageView,String url){
        if(context==null||imageView==null){
            return;
        }
        // This variant has no placeholder, error drawable or cross-fade, and passes an
        // ImageTransformation built from the context.
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .transform(new ImageTransformation(context))
                .into(imageView);
    }

}
