/*
 * Shows a paged home feed in a list that pulls data only once the fragment's view exists and is
 * visible. The first load shows the cached first page at once, or a loading dialog when there is
 * none. The same request method serves three cases: the first load, swipe-to-refresh (offset back
 * to 0) and scrolling near the end (offset advanced by one page). The `refreshing` and `hasMore`
 * fields, shared by the listeners and the response callback, decide whether a response replaces
 * the list or is appended to it.
 */
package com.ixbetec.creatorpkg.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.base.BaseFragment;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.HomeBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;
import com.ixbetec.creatorpkg.ui.adapter.HomeAdapter;
import com.ixbetec.creatorpkg.widget.LoadingDialog;
import com.ixbetec.creatorpkg.widget.dialog.SignDialog;

import retrofit2.Call;

public class Fragment_Run extends BaseFragment {

    /**
     * Inflated once and reused, so a second onCreateView returns the same view tree rather than
     * inflating a new one.
     */
    View rootView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    HomeAdapter adapter;
    HomeBean homeBean;
    /**
     * Page length sent to the server, also used to detect the last page.
     */
    int pageSize = 20;
    int pageOffset = 0;
    /**
     * True when the next response should replace the list and refresh the cache; false when it
     * should be appended as a further page.
     */
    boolean refreshing = true;
    /**
     * True only after a full page arrives; cleared before a load-more request so repeated scroll
     * events trigger a single request.
     */
    boolean hasMore = false;

    private boolean viewCreated;

    private boolean dataLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_run, container, false);
        }

        viewCreated = true;
        loadData();
        return rootView;
    }

    /**
     * Lazy-load guard: views are bound and the list built only when the view exists, the fragment
     * is visible and this has not run before. The dataLoaded flag is set first so a later call
     * does nothing.
     */
    @Override
    protected void loadData() {
        if (viewCreated && isViewVisible && !dataLoaded) {
            dataLoaded = true;
            initViews();
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.spl_home);
        recyclerView = rootView.findViewById(R.id.rv_fragment_home);
        setupList();

    }

    private void setupList() {
        if (CacheManager.getInstance(getActivity()).getAsObject("homeCache") != null) {
            homeBean = (HomeBean) CacheManager.getInstance(getActivity()).getAsObject("homeCache");
        } else {
            homeBean = new HomeBean();
            LoadingDialog.show(getActivity(), true);
        }

        requestHomeData();

        adapter = new HomeAdapter(getActivity(), homeBean);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy <= 0)
                    return;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Prefetch threshold: with 20 items loaded, reaching position 15 or later requests
                // the next page, and pageOffset goes from 0 to 20.
                if (lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 5) {
                    if (hasMore) {
                        hasMore = false;
                        refreshing = false;
                        pageOffset = pageOffset + pageSize;
                        requestHomeData();
                    }
                }

            }
        });

        // A pull refresh restarts from offset 0 and marks the response to replace the list and the
        // cache.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                pageOffset = 0;
                requestHomeData();
            }
        });
    }

    private void requestHomeData() {
        Call call = ApiFactory.getHttpAPI().getHomePage(pageSize, pageOffset);
        RequestHelper.getInstance().enqueue(getActivity(), call, new HttpCallback<HomeBean>() {
            @Override
            public void onSuccess(HomeBean data) {
                refreshLayout.setRefreshing(false);
                //无更多数据
                if (data.pageItem.size() < pageSize) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // Only refreshed first pages are cached under "homeCache", so the cache always
                // holds a first page for the next start.
                if (refreshing) {
                    adapter.setHomeData(data);
                    adapter.setPageItems(data);
                    CacheManager.getInstance(getActivity()).put("homeCache", data);
                } else {
                    adapter.appendPageItems(data.pageItem);
                }
                if (data.sign) {
                    new SignDialog(getActivity()).show();
                }
            }

            @Override
            public void onFailure(String message) {
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
