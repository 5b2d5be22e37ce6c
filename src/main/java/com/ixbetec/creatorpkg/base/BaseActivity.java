/*
 * Abstract activity base. Its onCreate locks portrait, may close a FirstPageActivity that was
 * brought to the front, makes the status bar transparent, and then inflates getLayoutId() and
 * calls initViews(). It reports page start and end to TCAgent under the subclass's simple name and
 * pins the font scale through getResources. It also gives helpers for typed view lookup,
 * slide-animated navigation, login and closing.
 */
package com.ixbetec.creatorpkg.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.ui.login.LoginInActivity;
import com.ixbetec.creatorpkg.widget.LoadingDialog;
import com.ixbetec.creatorpkg.widget.WindowHelper;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    //当前Activity的页面名称
    public String pageName = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyActivityDefaults();
        if (isFinishing()) {
            return;
        }
        // getLayoutId is inflated before initViews runs, so initViews can already look up views
        // with findView.
        setContentView(getLayoutId());
        initViews();
    }

    /**
     * 通用的Activity配置
     */
    private void applyActivityDefaults() {
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // FirstPageActivity closes itself when brought to the front; onCreate then stops before
        // setContentView and initViews.
        if (pageName.equals("FirstPageActivity")) {
            //首页被带到前台时直接关闭当前实例
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                // Also skips the status bar setup for the instance that is being closed.
                return;
            }
        }
        //沉浸式状态栏
        WindowHelper.setStatusBarTransparent(this);
    }

    /**
     * 返回模板化的控件
     * @param id
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id){
        // Unchecked cast: T is inferred from the assignment, so a wrong type fails with
        // ClassCastException at the caller, and an unknown id gives null.
        return (T) super.findViewById(id);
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
        // The slide transition is set right after startActivity, which is when
        // overridePendingTransition takes effect.
        startActivity(intent);
        //设置转场动画
        this.overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
    }

    /**
     * 页面跳转到登录
     */
    public void goToLogin(){
        Intent intent = new Intent(this,LoginInActivity.class);
        // Unlike navigateTo, no transition animation is applied here. The needBack extra is always
        // set to true.
        intent.putExtra("needBack",true);
        startActivity(intent);
    }

    /**
     * 带动画的关闭页面
     */
    public void closeWithAnimation(){
        // finish() comes first so that the exit animation set next applies to this closing
        // activity.
        finish();
        //左进右出
        overridePendingTransition(R.anim.exit_left_in,R.anim.exit_right_out);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // pageName is the subclass's simple name, so each page is counted separately. The
        // onPageEnd in onPause closes the same name.
        TCAgent.onPageStart(this,pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,pageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only when the activity is destroyed without finishing, for
        // example on a configuration change.
        if(!isFinishing()){
            LoadingDialog.dismiss();
        }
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

    @Override
    public Resources getResources() {
        //禁止系统改变字体大小影响app
        Resources res = super.getResources();
        // A default Configuration has fontScale 1, so applying it on every call cancels the system
        // font size setting before the Resources are returned.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 按下返回键时带动画关闭页面
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on ACTION_DOWN with the same exit animation as closeWithAnimation.
        // Returning true keeps the default back handling from also running, and other keys go to
        // the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                overridePendingTransition(R.anim.exit_left_in,R.anim.exit_right_out);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
