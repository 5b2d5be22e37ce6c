/*
 * Shows the customer service contact returned by getCustomerService and lets the user save its QR
 * code image. initViews starts the network load and then the storage permission request, without
 * waiting for either. The load writes the QR URL to the cache under "cs_qcode", and the save
 * button later reads it from there and passes it to DownImageService, so the cache is the only
 * link between loading and saving. Denying the permission shows a dialog whose negative button
 * closes the page.
 */
package com.ixbetec.creatorpkg.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.ImageLoader2;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.component.DownImageService;
import com.ixbetec.creatorpkg.component.permission.EasyPermissions;
import com.ixbetec.creatorpkg.component.permission.PermissionRequest;
import com.ixbetec.creatorpkg.component.permission.dialog.PermissionDialogBuilder;
import com.ixbetec.creatorpkg.model.bean.CsServiceBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import java.util.List;

import retrofit2.Call;

/**
 * 联系客服
 */
public class ContactCsActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    ImageView ivBack, ivCsAvatar, ivCsQcode;
    TextView tvTitle, tvCsNick, tvCsLocation;
    Button btnSaveQcode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_cs;
    }

    @Override
    protected void initViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        btnSaveQcode = findView(R.id.btn_save_cs_qcode);
        ivCsAvatar = findView(R.id.iv_cs_avatar);
        ivCsQcode = findView(R.id.iv_cs_qcode);
        tvCsNick = findView(R.id.tv_cs_nick);
        tvCsLocation = findView(R.id.tv_cs_location);

        ivBack.setOnClickListener(this);
        btnSaveQcode.setOnClickListener(this);
        tvTitle.setText("专属运营");

        // The contact details load whether or not the permission is granted.
        loadCustomerService();
        requestStoragePermission();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.btn_save_cs_qcode:
                Intent intent = new Intent(this, DownImageService.class);
                // The image URL comes from the cached "cs_qcode" value, which each getCustomerService
                // reply overwrites with the qrCode it shows.
                intent.putExtra("imgUrl", CacheManager.getInstance(this).getString("cs_qcode"));
                // If the load has not yet succeeded in this visit, the URL sent is whatever an
                // earlier reply cached, or none.
                startService(intent);
                break;
        }
    }

    public void loadCustomerService() {
        LoadingDialog.show(this, true);
        Call call = ApiFactory.getHttpAPI().getCustomerService();
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<CsServiceBean>() {
            @Override
            public void onSuccess(CsServiceBean data) {
                // The avatar is loaded with a blur effect, while the QR code below uses a
                // placeholder until it arrives.
                ImageLoader2.loadImageWithBlur(ContactCsActivity.this, ivCsAvatar, data.customerServiceAvatar);
                tvCsNick.setText(data.customerServiceNick);
                tvCsLocation.setText(data.customerServiceAddress);
                ImageLoader2.loadImageWithPlaceholder(ContactCsActivity.this, ivCsQcode, data.qrCode);
                // Caching the URL lets onClick start the download without keeping the reply bean
                // in a field.
                CacheManager.getInstance(ContactCsActivity.this).put("cs_qcode", data.qrCode);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Code 124 ties this annotation, the request below and the check in onPermissionsDenied
     * together, so all three must match.
     */
    @PermissionRequest(value = 124)
    private void requestStoragePermission() {
        // The request is made only when either storage permission is missing.
        if (!EasyPermissions.hasPermissions(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
            EasyPermissions.requestPermissions(this, getString(R.string.apply_permission),
                    124, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"});
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 124) {
            // The negative button closes the page; the positive button's behaviour is left to
            // PermissionDialogBuilder.
            new PermissionDialogBuilder(this, getString(R.string.apply_deny))
                    .setPositiveButton("设置")
                    .setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ContactCsActivity.this.closeWithAnimation();
                        }
                    }).build().show();
        }
    }

    /**
     * A grant needs no action because the page content has already started loading.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what routes the result to onPermissionsDenied or
        // onPermissionsGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
