/*
 * Lighter abstract activity base. onCreate checks the FirstPageActivity case, inflates
 * getLayoutId() and calls initViews(), and navigateTo starts pages with the same slide transition
 * as BaseActivity. It sets no orientation or status bar and sends no statistics.
 */
package com.ixbetec.creatorpkg.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixbetec.creatorpkg.R;

/**
 * Activity基类
 */
public abstract class SimpleActivity extends AppCompatActivity {

    //当前Activity的页面名称
    public String pageName = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkFirstPageRedirect();
        setContentView(getLayoutId());
        initViews();
    }

    /**
     * 首页被带到前台时直接关闭当前实例
     */
    private void checkFirstPageRedirect() {
        // pageName is the runtime simple class name, so only a subclass named exactly
        // FirstPageActivity is affected.
        if (pageName.equals("FirstPageActivity")) {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                // finish() only marks the activity as finishing; onCreate still goes on to
                // setContentView and initViews.
                finish();
                return;
            }
        }
    }

    /**
     * 普通页面跳转
     * @param targetClazz
     */
    public void navigateTo(Class<?> targetClazz){
        navigateTo(targetClazz,null);
    }

    /**
     *普通页面跳转,带参数
     * @param targetClazz
     * @param bundle 若数据较大容易引起TransactionTooLargeException错误
     */
    public void navigateTo(Class<?> targetClazz, Bundle bundle){
        Intent intent = new Intent();
        intent.setClass(this,targetClazz);
        // A null bundle leaves the intent without extras.
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        startActivity(intent);
        //设置转场动画
        this.overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 子类实现返回layout的id
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

}
