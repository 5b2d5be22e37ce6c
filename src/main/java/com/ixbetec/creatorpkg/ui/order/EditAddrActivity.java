/*
 * Creates, edits or deletes one shipping address. If the launching intent carries an "addrBean"
 * extra, loadAddress fills the form from it, keeps its id and area id, and makes the delete button
 * visible; otherwise the form starts empty and saving creates a new address. Saving checks the
 * name, the phone, the detail and the area, then picks update or add using the same extra check.
 * Each successful request closes the page, and the address list reloads when it resumes.
 */
package com.ixbetec.creatorpkg.ui.order;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.model.bean.AddressBean;
import com.ixbetec.creatorpkg.model.bean.ShAddressBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.HttpResponse;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.widget.LoadingDialog;
import com.ixbetec.creatorpkg.widget.area.AddressPickerDialog;

import retrofit2.Call;

/**
 * 编辑收货地址页面
 */
public class EditAddrActivity extends BaseActivity implements View.OnClickListener {
    // 返回
    ImageView ivBack;

    // 标题
    TextView tvTitle;

    // 收货人名
    EditText etName;

    // 收货人手机
    EditText etPhone;

    // 收货人详细地址
    EditText etAddrInfo;

    // 保存按钮
    TextView btnSave;

    // 删除收货地址按钮 只在编辑时显示
    TextView btnDelete;

    // 区域Picker
    AddressPickerDialog areaPicker;

    // 区域
    long areaCodeId;

    // 地址Id
    long addrId;

    // 地址bean
    ShAddressBean.AddrItem addrItem;

    /**
     * 控件创建
     */
    @Override
    protected void initViews() {
        bindViews();
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        etName = findView(R.id.et_sjr_name);
        etPhone = findView(R.id.et_phone);
        tvShrCity = findView(R.id.tv_shr_city);
        etAddrInfo = findView(R.id.et_addr_info);
        btnSave = findView(R.id.btn_save_addr);
        btnDelete = findView(R.id.btn_del_addr);
        // loadAddress writes to etName, etPhone, tvShrCity, etAddrInfo and btnDelete, so it must
        // come after all of the findView calls above.
        loadAddress();
        setListeners();
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        ivBack.setOnClickListener(this);
        tvShrCity.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        tvTitle.setText("编辑收货地址");
        areaPicker = new AddressPickerDialog(this);
        areaPicker.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(AddressBean.AddrItemBean... infos) {
                // Only a full three-item pick is accepted, matching setMaxLevel(3). The text joins
                // the three names with spaces, and areaCodeId takes the last item's id.
                if (infos.length == 3) {
                    tvShrCity.setText(infos[0].name + " " + infos[1].name + " " + infos[2].name);
                    areaCodeId = infos[2].id;
                }
            }
        });

    }

    /**
     * 收货人所在省市
     */
    TextView tvShrCity;

    /**
     * 加载地址
     */
    private void loadAddress() {
        if (getIntent().hasExtra("addrBean")) {
            addrItem = (ShAddressBean.AddrItem) getIntent().getSerializableExtra("addrBean");
            etName.setText(addrItem.name);
            // The area text is rebuilt by removing the detail from the full comment string. For
            // example, a comment of "A B C Road 1" with a detail of "Road 1" leaves "A B C ". If
            // the comment does not contain the detail, the whole comment is shown.
            tvShrCity.setText(addrItem.comment.replace(addrItem.detail, ""));
            etPhone.setText(addrItem.phone);
            etAddrInfo.setText(addrItem.detail);
            // Keeping the stored area id lets save pass the area check without reopening the
            // picker.
            areaCodeId = addrItem.areaCodeId;
            addrId = addrItem.id;
            // Only this edit path makes the delete button visible. In create mode addrId stays 0.
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * OnClick
     *
     * @param view 点击视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                closeWithAnimation();
                break;
            case R.id.tv_shr_city://选择区域
                if (!areaPicker.isShowing()) {
                    areaPicker.setMaxLevel(3);
                    areaPicker.show();
                }
                break;
            case R.id.btn_save_addr://保存/编辑
                if (StringUtils.isBlank(etName.getText().toString())) {
                    ToastUtils.showToast("请输入收货人姓名", false);
                    return;
                }
                // The phone must be non-blank and must also pass StringUtils.isPhoneNumber;
                // failing either one shows the same prompt.
                if (StringUtils.isBlank(etPhone.getText().toString()) || !StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                    ToastUtils.showToast("请输入收货人手机号", false);
                    return;
                }
                if (StringUtils.isBlank(etAddrInfo.getText().toString())) {
                    ToastUtils.showToast("请输入收货人详细地址", false);
                    return;
                }
                // areaCodeId stays 0 until a three-item pick or an edited address sets it.
                if (areaCodeId <= 0) {
                    ToastUtils.showToast("请选择收货人所在省市", false);
                    return;
                }
                // The extra that triggered the prefill also chooses update here, so an edited
                // address is sent with its own addrId.
                if (getIntent().hasExtra("addrBean")) { //编辑
                    updateAddress();
                } else {
                    addAddress(); //保存
                }
                break;
            case R.id.btn_del_addr:
                deleteAddress();
                break;
        }
    }

    /**
     * 新建地址
     */
    public void addAddress() {
        LoadingDialog.show(this, true);
        // All four values are read when the call is made. On failure the page stays open with the
        // user's input.
        Call<HttpResponse> httpPost = ApiFactory.getHttpAPI().addAddress(etName.getText().toString(), etPhone.getText().toString(), etAddrInfo.getText().toString(), areaCodeId);
        RequestHelper.getInstance().enqueueNoData(this, httpPost, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {//成功
                closeWithAnimation();
            }

            @Override
            public void onFailure(String message) {//失败
            }
        });
    }


    /**
     * 更新地址
     */
    public void updateAddress() {
        LoadingDialog.show(this, true);
        // addrId comes from the bean read in loadAddress.
        Call<HttpResponse> httpPost = ApiFactory.getHttpAPI().updateAddress(addrId, etName.getText().toString(), etPhone.getText().toString(), etAddrInfo.getText().toString(), areaCodeId);
        RequestHelper.getInstance().enqueueNoData(this, httpPost, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {//成功
                closeWithAnimation();
            }

            @Override
            public void onFailure(String message) {//失败
            }
        });


    }

    /**
     * 删除地址
     */
    private void deleteAddress() {
        LoadingDialog.show(this, true);
        // Sends the addrId set in loadAddress, which is the only place the delete button is made
        // visible.
        Call<HttpResponse> httpPost = ApiFactory.getHttpAPI().deleteAddress(addrId);
        RequestHelper.getInstance().enqueueNoData(this, httpPost, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {//成功
                ToastUtils.showToast("删除成功", false);
                closeWithAnimation();
            }

            @Override
            public void onFailure(String message) {//失败
            }
        });

    }

    /**
     * 获取布局
     *
     * @return 布局ID
     */
    @Override
    protected int getLayoutId() {
        // Supplies the layout that holds every view bound in bindViews.
        return R.layout.activity_edit_addr;
    }
}
