/*
 * Abstract fragment that calls loadData each time setUserVisibleHint reports it as visible, as in
 * a pager, and mirrors that state in isViewVisible.
 */
package com.ixbetec.creatorpkg.base;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment
 */

public abstract class BaseFragment extends Fragment {

    protected boolean isViewVisible;

    protected void onFragmentVisible(){
        loadData();
    }

    protected void onFragmentInvisible(){

    }

    protected abstract void loadData();

    public void onRetry(){
        //子类选择性实现
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            isViewVisible=true;
            // Runs on every switch to visible, so loadData is called again each time the page is
            // shown.
            onFragmentVisible();
        }else{
            isViewVisible=false;
            onFragmentInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        super.onHiddenChanged(visible);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible();
    }

}
