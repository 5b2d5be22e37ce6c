/*
 * Builds a share poster from the user's invite data and lets the user save it or send it through
 * WeChat. loadShareInfo fills the invite code text, QR image and optional background inside
 * clShare. The save button opens ShareDialog, and each channel captures clShare as a bitmap at the
 * moment it is chosen, so the poster holds whatever has loaded by then. Channel 0 saves to the
 * gallery, while 1 and 2 pass the bitmap to WeChatShare for a chat or the timeline. Storage
 * permission is requested on start, and denying it shows a dialog whose negative button closes the
 * page.
 */
package com.ixbetec.creatorpkg.ui.setting;

import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.ImageLoader2;
import com.ixbetec.creatorpkg.util.ImageUtil;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.ViewCapture;
import com.ixbetec.creatorpkg.util.WeChatShare;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.permission.EasyPermissions;
import com.ixbetec.creatorpkg.component.permission.PermissionRequest;
import com.ixbetec.creatorpkg.component.permission.dialog.PermissionDialogBuilder;
import com.ixbetec.creatorpkg.model.bean.ShareInfoBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;
import com.ixbetec.creatorpkg.widget.dialog.ShareDialog;

import java.util.List;

import retrofit2.Call;

/**
 * 分享图
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    ImageView ivBack, ivQcode, ivBgUrl;
    TextView tvTitle, tvInviteCode;
    Button btnSave;
    /**
     * The container captured as the poster image; only what is drawn inside it ends up in the
     * saved or shared bitmap.
     */
    ConstraintLayout clShare;
    ShareDialog shareDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("分享图");
        btnSave = findView(R.id.btn_save);
        ivQcode = findView(R.id.iv_qcode);
        tvInviteCode = findView(R.id.tv_invite_code);
        clShare = findView(R.id.cl_share);
        ivBgUrl = findView(R.id.iv_bg_url);

        ivBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // The permission request is issued before the load starts but neither waits for the other.
        requestStoragePermission();
        LoadingDialog.show(this, true);//进度条
        loadShareInfo();
        shareDialog = new ShareDialog(this, "111");
        // Positions map to channels: 0 saves to the gallery, 1 shares to a WeChat chat, 2 shares
        // to the timeline; any other position does nothing.
        shareDialog.setListener(new ShareDialog.ChannelListener() {
            @Override
            public void onChannelSelected(int position, String url) {
                switch (position) {
                    case 0://保存到相册
                        // The toast reports the boolean returned by saveBitmapToGallery.
                        boolean saved = ImageUtil.saveBitmapToGallery(ShareActivity.this, ViewCapture.captureView(clShare));
                        ToastUtils.showToast(saved ? "保存成功" : "保存失败", false);
                        break;
                    case 1://分享到微信
                        // Each channel takes its own fresh capture rather than reusing an earlier
                        // bitmap.
                        WeChatShare.shareImageToSession(ViewCapture.captureView(clShare));
                        break;
                    case 2://分享到朋友圈
                        WeChatShare.shareImageToTimeline(ViewCapture.captureView(clShare));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.btn_save:
                // The dialog is built once in initViews and reused on every tap.
                shareDialog.show();
                break;
        }
    }

    private void loadShareInfo() {
        Call call = ApiFactory.getHttpAPI().getMyInvite();
        RequestHelper.getInstance().enqueue(this, call, new HttpCallback<ShareInfoBean>() {
            @Override
            public void onSuccess(ShareInfoBean data) {
                // For example, a code of AB12 is shown as 邀请码：AB12.
                tvInviteCode.setText("邀请码：" + data.code);
                // data.url is the image shown in the QR code view.
                ImageLoader2.loadImageWithPlaceholder(ShareActivity.this, ivQcode, data.url);
                // A blank img keeps the layout's default background in place.
                if (!StringUtils.isBlank(data.img))
                    ImageLoader2.loadImageWithPlaceholder(ShareActivity.this, ivBgUrl, data.img);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Code 124 must match the check in onPermissionsDenied for the denial dialog to appear.
     */
    @PermissionRequest(value = 124)
    private void requestStoragePermission() {
        if (!EasyPermissions.hasPermissions(this,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
            EasyPermissions.requestPermissions(this, getString(R.string.apply_permission),
                    124, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"});
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The negative button closes the page; the positive button's behaviour is left to
        // PermissionDialogBuilder.
        if (requestCode == 124) {
            new PermissionDialogBuilder(this, getString(R.string.apply_deny))
                    .setPositiveButton("设置")
                    .setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareActivity.this.closeWithAnimation();
                        }
                    }).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions routes the result to onPermissionsDenied or
        // onPermissionsGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
