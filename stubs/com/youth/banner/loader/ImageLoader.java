// Stand-in for the banner library's com.youth.banner.loader.ImageLoader (1.4 API).
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, View imageView);
}
