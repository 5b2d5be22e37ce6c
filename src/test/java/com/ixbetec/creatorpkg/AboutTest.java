/*
 * Robolectric check that the about screen's title ends with the app name, so any prefix passes,
 * and that the version text matches exactly.
 */
package com.ixbetec.creatorpkg;

import android.content.Intent;
import android.view.View;

import com.ixbetec.creatorpkg.ui.setting.AboutCpgActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AboutTest extends ShopTestBase {

    @Test
    public void aboutShowsAppNameAndVersion() {
        AboutCpgActivity about = start(AboutCpgActivity.class, new Intent());
        View root = about.getWindow().getDecorView();
        assertEquals(true, text(root, R.id.tv_title).endsWith(about.getString(R.string.app_name)));
        assertEquals("v1.0.0", text(root, R.id.tv_app_version));
    }
}
