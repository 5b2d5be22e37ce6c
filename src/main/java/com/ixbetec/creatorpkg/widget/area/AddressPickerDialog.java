/*
 * Bottom-anchored dialog for choosing nested address levels, one tab per level. The first list
 * comes from the cache key "province", or from bundled JSON that is then cached. Each tap marks
 * the item, renames its tab, may report the chosen items and, short of the last level, requests
 * that item's children over HTTP; a successful reply adds and selects a new tab showing them.
 * Selecting an earlier tab removes the later tabs and shows its stored list again. currentLevel,
 * the index fields and the stored lists are shared by the tab listener, click handler and reply
 * callback.
 */
package com.ixbetec.creatorpkg.widget.area;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.util.ImageUtil;
import com.ixbetec.creatorpkg.model.bean.AddressBean;
import com.ixbetec.creatorpkg.model.http.ApiFactory;
import com.ixbetec.creatorpkg.model.http.HttpCallback;
import com.ixbetec.creatorpkg.model.http.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AddressPickerDialog extends Dialog {
    /**
     * Called without a null check from the click handler, so it must be set before the user taps
     * at the city level or deeper, or at the first level when only one level is allowed.
     */
    public OnAddressSelectedListener listener;
    private ImageView closeButton;
    private TabLayout tabLayout;
    private ListView listView;
    private AddressAdapter adapter;
    private AddressBean provinceData;
    /**
     * provinceItems and cityItems are kept so that going back to tab 0 or 1 can show them again
     * without a new request.
     */
    private List<AddressBean.AddrItemBean> provinceItems, cityItems, countyItems;
    private int provinceIndex, cityIndex, countyIndex;
    /**
     * lastLevel is the index of the deepest tab, so the default 2 means three tabs; currentLevel
     * is the index of the tab being shown.
     */
    private int lastLevel = 2, currentLevel = 0;
    /**
     * Id of the most recent children request; replies for any other id are ignored.
     */
    private long loadingId;
    private Context context;

    public AddressPickerDialog(Context context) {
        super(context, R.style.Dialog_PickView);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_area_pick_layout);
        setupWindow();
        initViews();
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.Dialog_PickView_Anim);
    }


    private void initViews() {
        closeButton = findViewById(R.id.iv_area_close);
        tabLayout = findViewById(R.id.tl_area_select);
        listView = findViewById(R.id.lv_area_select);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        provinceItems = new ArrayList<>();
        cityItems = new ArrayList<>();
        countyItems = new ArrayList<>();
        // The cache holds the parsed bean, so the bundled JSON is parsed only when the cache has
        // no entry.
        if (CacheManager.getInstance(context).getAsObject("province") != null) {
            provinceData = (AddressBean) CacheManager.getInstance(context).getAsObject("province");
        } else {
            provinceData = new Gson().fromJson(ImageUtil.readProvinceJson(), new TypeToken<AddressBean>() {
            }.getType());
            CacheManager.getInstance(context).put("province", provinceData);
        }
        // provinceItems is the same list the adapter shows, so select flags set by taps are seen
        // through both.
        adapter = new AddressAdapter(provinceData.list);
        listView.setAdapter(adapter);
        provinceItems = provinceData.list;

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Also fires when a tab is added with setSelected true, both for the first tab
                // below and for each new tab from a reply. There is no case for tab 2, so
                // selecting it only updates currentLevel.
                currentLevel = tab.getPosition();
                switch (tab.getPosition()) {
                    case 0:
                        // Tab 2 is removed before tab 1 so that index 1 still names the city tab.
                        // Example: from the county tab, choosing tab 0 leaves one tab reading 请选择
                        // over the province list, with all its marks cleared.
                        if (tabLayout.getTabAt(2) != null) {
                            tabLayout.removeTabAt(2);
                        }
                        if (tabLayout.getTabAt(1) != null) {
                            tabLayout.removeTabAt(1);
                        }
                        tabLayout.getTabAt(0).setText("请选择");
                        clearSelection(provinceItems);
                        adapter.updateItems(provinceItems);
                        break;
                    case 1:
                        if (tabLayout.getTabAt(2) != null) {
                            tabLayout.removeTabAt(2);
                        }
                        tabLayout.getTabAt(1).setText("请选择");
                        clearSelection(cityItems);
                        adapter.updateItems(cityItems);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Added after the listener is registered, so selecting it runs case 0 and fills the list
        // with provinces.
        tabLayout.addTab(tabLayout.newTab().setText("请选择"), currentLevel, true);
    }


    public void loadChildren(final long id) {
        loadingId = id;
        // Captured so a reply is dropped if the user changed tabs while the request was in flight.
        final int level = currentLevel;
        Call call = ApiFactory.getHttpAPI().getAreaCodeList(id);
        RequestHelper.getInstance().enqueue(context, call, new HttpCallback<AddressBean>() {
            @Override
            public void onSuccess(AddressBean data) {
                // Only the answer to the latest tap, at the level still shown, moves on a level.
                if (id != loadingId || level != currentLevel) return;
                if (currentLevel == lastLevel) {
                    countyItems = data.list;
                    return;
                }
                // addTab selects the new tab, which runs onTabSelected. For level 1 that briefly
                // shows the old cityItems, which the next lines replace with the reply's list.
                currentLevel = currentLevel + 1;
                tabLayout.addTab(tabLayout.newTab().setText("请选择"), currentLevel, true);
                if (currentLevel == 1) {
                    cityItems = data.list;
                }
                adapter.updateItems(data.list);
            }

            // On failure nothing changes: the dialog stays on the current level with the tapped
            // item marked.
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Clears the flags in place on the shared item objects, so the list shows no selection when
     * shown again.
     */
    private void clearSelection(List<AddressBean.AddrItemBean> addrItems) {
        int size = addrItems.size();
        for (int i = 0; i < size; i++) {
            if (addrItems.get(i).select) {
                addrItems.get(i).select = false;
            }
        }
    }

    public void setMaxLevel(int maxLevel) {
        // maxLevel counts levels: 1 stops at the province, 2 at the city and 3 at the county. Call
        // it before the user taps, since the click handler reads lastLevel.
        this.lastLevel = maxLevel - 1;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAddressSelectedListener {
        void onAddressSelected(AddressBean.AddrItemBean... items);
    }

    private class AddressAdapter extends BaseAdapter {
        List<AddressBean.AddrItemBean> items;
        private LayoutInflater inflater;

        public AddressAdapter(List<AddressBean.AddrItemBean> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_addr_pick_layout, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_area_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items.get(position).select) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333));
            }

            holder.nameView.setText(items.get(position).name);

            // The click listener is set on every bind because a recycled row may now show a
            // different position.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps a single marked item per list: every set flag is cleared before the
                    // tapped one is set.
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        if (items.get(i).select) {
                            items.get(i).select = !items.get(i).select;
                        }
                    }
                    items.get(position).select = true;
                    notifyDataSetChanged();
                    tabLayout.getTabAt(currentLevel).setText(items.get(position).name);
                    if (currentLevel == 0) {
                        // With the default lastLevel 2, a province tap only stores its index and
                        // loads cities. A city tap reports province and city, then loads counties,
                        // and a county tap reports all three and closes the dialog, so the
                        // listener hears from one pick twice.
                        provinceIndex = position;
                        // 回调 地址 (a one-level picker ends at the province)
                        if (lastLevel == 0) listener.onAddressSelected(items.get(position));
                    } else if (currentLevel == 1) {
                        cityIndex = position;
                        // 回调 地址
                        listener.onAddressSelected(provinceItems.get(provinceIndex), items.get(position));
                    } else if (currentLevel == 2) {
                        countyIndex = position;
                        // 回调 地址
                        listener.onAddressSelected(provinceItems.get(provinceIndex), cityItems.get(cityIndex), items.get(position));
                    }
                    // At the deepest level the dialog closes and no further request is made.
                    if (currentLevel == lastLevel) {
                        dismiss();
                        return;
                    }
                    loadChildren(items.get(position).id);
                }
            });
            return convertView;
        }

        /**
         * Keeps the given list itself rather than a copy, refreshes the rows and scrolls back to
         * the top.
         */
        void updateItems(List<AddressBean.AddrItemBean> items) {
            this.items = items;
            notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        }

        class ViewHolder {
            TextView nameView;
        }
    }
}
