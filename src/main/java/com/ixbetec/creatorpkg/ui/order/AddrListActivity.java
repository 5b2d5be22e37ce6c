/*
 * Shows the user's shipping addresses in a list and hands the tapped one back to the caller as the
 * "addrBean" extra. The list given to the adapter is the same ArrayList that loadAddressList later
 * refills in place. Loading runs in onResume, so the list is fetched on the first show and again
 * whenever the user comes back, for example after EditAddrActivity saves an address and closes.
 */
package com.ixbetec.creatorpkg.ui.order;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.model.bean.ShAddressBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.adapter.AddressAdapter;
import com.ixbetec.creatorpkg.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 收货地址列表页面
 */
public class AddrListActivity extends BaseActivity implements View.OnClickListener {
    // 返回
    ImageView ivBack;

    // 标题
    TextView tvTitle;

    // 地址列表控件
    ListView lvAddrList;

    // 新建收货地址按钮
    Button btnAddAddr;

    // 地址适配器
    AddressAdapter addrAdapter;

    // 地址列表
    List<ShAddressBean.AddrItem> addrList;

    /**
     * 控件创建
     */
    @Override
    protected void initViews() {
        bindViews();
        setupList();
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        ivBack = findView(R.id.iv_back);
        tvTitle = findView(R.id.tv_title);
        lvAddrList = findView(R.id.lv_addr_list);
        btnAddAddr = findView(R.id.btn_add_addr);
        tvTitle.setText("收货地址");
    }

    /**
     * 初始化列表和监听
     */
    private void setupList() {
        ivBack.setOnClickListener(this);
        btnAddAddr.setOnClickListener(this);
        addrList = new ArrayList<>();
        addrAdapter = new AddressAdapter(this, addrList);
        lvAddrList.setAdapter(addrAdapter);
        lvAddrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked item is put on this activity's own launching intent and returned
                // through setResult with code 0, and then the page closes.
                Intent intent = getIntent();
                intent.putExtra("addrBean", addrList.get(position));
                setResult(0, intent);
                closeWithAnimation();
            }
        });
        // The dialog is shown here, before onResume starts the first load.
        LoadingDialog.show(this, true);
    }

    /**
     * OnClick
     *
     * @param view 点击视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_addr://新建收货地址
                // No result is requested. The new address shows up because onResume reloads the
                // list on return.
                startActivity(new Intent(this, EditAddrActivity.class));
                break;
            case R.id.iv_back://返回
                closeWithAnimation();
                break;
        }
    }

    /**
     * 获取地址列表
     */
    public void loadAddressList() {
        // Both numbers go to the API unchanged. On failure, onFailure does nothing and the
        // previous list stays on screen.
        Call httpPost = ApiFactory.getHttpAPI().getAddressList(50, 0);
        RequestHelper.getInstance().enqueue(this, httpPost, new HttpCallback<ShAddressBean>() {
            @Override
            public void onSuccess(ShAddressBean shAddressBean) {//成功
                // Clearing and then adding keeps the list object that was handed to the adapter in
                // setupList, and notifyDataSetChanged then redraws the rows.
                addrList.clear();
                addrList.addAll(shAddressBean.list);
                addrAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {//失败
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddressList();
    }

    /**
     * 获取布局
     *
     * @return 布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_addr_list;
    }
}
