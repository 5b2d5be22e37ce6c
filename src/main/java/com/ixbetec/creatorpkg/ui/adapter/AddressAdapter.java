/*
 * Lists shipping addresses, one row each showing the entry's name, phone and comment text, with an
 * edit link that opens EditAddrActivity for that row's entry. The adapter reads the caller's list
 * directly, so later changes to that list appear once the list widget refreshes.
 */
package com.ixbetec.creatorpkg.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.model.bean.ShAddressBean;
import com.ixbetec.creatorpkg.ui.order.EditAddrActivity;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getCount, getView and the edit click all index straight into
     * this list.
     */
    private List<ShAddressBean.AddrItem> addresses;

    public AddressAdapter(Context context, List<ShAddressBean.AddrItem> addresses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AddressHolder holder;
        // A recycled row already carries its AddressHolder in its tag, so inflating and
        // findViewById run only once per row view.
        if (view == null) {
            view = inflater.inflate(R.layout.item_addr_layout, null);
            holder = new AddressHolder();
            holder.nameView = view.findViewById(R.id.tv_addr_name);
            holder.phoneView = view.findViewById(R.id.tv_addr_phone);
            holder.editView = view.findViewById(R.id.tv_addr_edit);
            holder.infoView = view.findViewById(R.id.tv_addr_info);
            view.setTag(holder);
        } else {
            holder = (AddressHolder) view.getTag();
        }
        holder.nameView.setText(addresses.get(position).name);
        holder.phoneView.setText(addresses.get(position).phone);
        holder.infoView.setText(addresses.get(position).comment);

        // A fresh listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled row edits the entry it now shows.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EditAddrActivity.class);
                // The entry travels as an extra under the key "addrBean", and the receiving
                // activity has to read that same key.
                intent.putExtra("addrBean", addresses.get(position));
                context.startActivity(intent);
            }
        });

        return view;
    }

    class AddressHolder {
        TextView nameView, phoneView, infoView, editView;
    }
}
