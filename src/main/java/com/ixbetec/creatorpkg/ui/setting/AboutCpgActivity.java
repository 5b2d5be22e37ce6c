/*
 * Shows a static about page: the title is "关于" followed by the app_name string, the version line
 * prefixes "v" to AppUtils' version name, and the back icon closes the page with the base class
 * animation.
 */
package com.ixbetec.creatorpkg.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.AppUtils;
import com.ixbetec.creatorpkg.base.BaseActivity;

/**
 * 关于页面
 */
public class AboutCpgActivity extends BaseActivity {

    ImageView ivBack;
    TextView tvTitle, tvAppVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_ckb;
    }

    @Override
    protected void initViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        tvAppVersion = findView(R.id.tv_app_version);
        tvTitle.setText("关于" + getString(R.string.app_name));
        // For example, a version name of 1.2.3 is shown as v1.2.3.
        tvAppVersion.setText("v" + AppUtils.getVersionName());
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
            }
        });
    }
}
