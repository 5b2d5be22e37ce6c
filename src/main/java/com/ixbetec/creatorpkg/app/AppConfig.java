/*
 * Constants computed once, on first use, from App.getInstance(), so this class must not be touched
 * before App.onCreate has run.
 */
package com.ixbetec.creatorpkg.app;

import java.io.File;

public class AppConfig {

    public static final String wxAppId = App.getInstance().isDebug?"YOUR_DEBUG_WX_APP_ID":"YOUR_RELEASE_WX_APP_ID";
    public static final String cacheDir = App.getInstance().getCacheDir().getPath() + File.separator + "data";

}
