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
    public void e(boolean isVisibleToUser) {
        super.e(isVisibleToUser);
        if(w()){
            isViewVisible=true;
            onFragmentVisible();
        }else{
            isViewVisible=false;
            onFragmentInvisible();
        }
    }

    @Override
    public void c(boolean visible) {
        super.c(visible);
    }

    @Override
    public void y() {
        super.y();
        u();
    }

}
