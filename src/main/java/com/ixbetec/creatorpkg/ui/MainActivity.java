/*
 * Shows four bottom-bar tabs, each backed by a fragment placed in one frame, and keeps the radio
 * buttons and the visible fragment in step. A checked change in the radio group drives switchTab,
 * which hides whichever fragments are visible and shows the chosen one, adding it on first use.
 * Only the home fragment is added at start; the other three are created lazily on the first
 * switch. While the cached "check" value is "false", every tab choice is forced back to the center
 * tab. The launching or a new intent can pick the starting tab through a "tabId" query parameter.
 */
package com.ixbetec.creatorpkg.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.base.BaseActivity;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Cart;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Center;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Home;
import com.ixbetec.creatorpkg.ui.fragment.Fragment_Me;
import com.ixbetec.creatorpkg.util.ToastUtils;

public class MainActivity extends BaseActivity {



    Fragment_Home homeFragment;
    Fragment_Center centerFragment;
    Fragment_Cart cartFragment;
    Fragment_Me meFragment;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    FrameLayout contentLayout;
    RadioGroup tabGroup;

    RadioButton homeTab;
    RadioButton centerTab;
    RadioButton cartTab;
    RadioButton meTab;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Order matters: bindViews sets fragmentManager and the radio buttons, which initFragments
        // and then handleIntent (through selectTab) rely on.
        bindViews();
        initFragments();
        handleIntent(getIntent());
    }

    private void bindViews() {
        contentLayout = findViewById(R.id.fl_main);
        fragmentManager = getSupportFragmentManager();
        tabGroup = findViewById(R.id.rg_bottom_bar);
        homeTab = findViewById(R.id.rb_home);
        centerTab = findViewById(R.id.rb_center);
        cartTab = findViewById(R.id.rb_cart);
        meTab = findViewById(R.id.rb_me);
        setupTabListener();
    }

    private void setupTabListener() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // while "check" is "false" only the center tab may be selected
                if(CacheManager.getInstance(MainActivity.this).getString("check").equals("false")){
                    // In the locked state switchTab is never called from here, so the center
                    // fragment is shown only by handleIntent's direct switchTab(1).
                    if(checkedId != R.id.rb_center){
                        ToastUtils.showToast("\u8bf7\u8d2d\u4e70\u521b\u5ba2\u5305\uff0c\u5347\u7ea7\u4e3a\u9ec4\u91d1\u521b\u5ba2",false);}
                    // Re-checking the center button fires this listener once more with rb_center,
                    // which lands here again; setting an already checked button causes no further
                    // change, so there is no loop.
                    selectTab(1);
                    return;
                }
                switch (checkedId){
                    case R.id.rb_home:
                        switchTab(0);
                        break;
                    case R.id.rb_center:
                        switchTab(1);
                        break;
                    case R.id.rb_cart:
                        switchTab(2);
                        break;
                    case R.id.rb_me:
                        switchTab(3);
                        break;
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        // Defaults to tab 3 (meTab). A tabId of "2" selects tab 2, "x" fails to parse and keeps 3,
        // and a number outside 0–3 checks no button at all.
        int tabId = 3;
        Uri data = intent.getData();
        if(data != null) {
            String tabIdParam = data.getQueryParameter("tabId");
            if (!TextUtils.isEmpty(tabIdParam)) {
                try {
                    tabId = Integer.parseInt(tabIdParam);
                } catch (NumberFormatException e) {
                    // An unreadable tabId keeps the default tab.
                }
            }
        }
        // switchTab is called directly because in this state the checked-change listener only
        // re-selects the center tab and never switches fragments.
        if(CacheManager.getInstance(this).getString("check").equals("false")){
            tabId = 1;
            switchTab(tabId);
        }
        // Checking a button fires the listener, which performs the fragment switch; if that button
        // is already checked, no event fires and no switch happens.
        selectTab(tabId);
    }

    public void selectTab(int tabId){
        switch (tabId){
            case 0:
                homeTab.setChecked(true);
                break;
            case 1:
                centerTab.setChecked(true);
                break;
            case 2:
                cartTab.setChecked(true);
                break;
            case 3:
                meTab.setChecked(true);
                break;
        }
    }

    /**
     * commitNow attaches home synchronously, so the later switchTab sees it as added and visible
     * and hides it rather than adding it twice.
     */
    private void initFragments(){
        if(homeFragment == null)
            homeFragment = new Fragment_Home();
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_main,homeFragment).commitNow();
    }

    public void switchTab(int tabId){
        // Each switch builds a fresh transaction: hide everything visible, then show one fragment,
        // committed together so only the chosen tab stays visible.
        transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        hideAllFragments(transaction);
        switch (tabId){
            case 0:
                showFragment(homeFragment,transaction);
                break;
            case 1:
                showFragment(centerFragment,transaction);
                break;
            case 2:
                showFragment(cartFragment,transaction);
                break;
            case 3:
                showFragment(meFragment, transaction);
                break;
        }
        transaction.commit();
    }

    private void showFragment(Fragment fragment,FragmentTransaction fragmentTransaction){
        // A fragment is added to the frame only on its first show; after that it is just shown
        // again, keeping its state.
        if(!fragment.isAdded()){
            fragmentTransaction.add(R.id.fl_main,fragment);
        }
        fragmentTransaction.show(fragment);
    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction){
        // Must run first because the visibility checks below dereference all four fragment fields.
        createFragments();
        if(homeFragment.isVisible())
            fragmentTransaction.hide(homeFragment);
        if(centerFragment.isVisible())
            fragmentTransaction.hide(centerFragment);
        if(cartFragment.isVisible())
            fragmentTransaction.hide(cartFragment);
        if(meFragment.isVisible())
            fragmentTransaction.hide(meFragment);
    }

    private void createFragments(){
        if(homeFragment == null)
            homeFragment = new Fragment_Home();
        if(centerFragment==null)
            centerFragment = new Fragment_Center();
        if(cartFragment == null)
            cartFragment = new Fragment_Cart();
        if(meFragment == null)
            meFragment = new Fragment_Me();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key moves the whole task to the background instead of finishing, so the tabs
        // and their fragments stay as they were.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
