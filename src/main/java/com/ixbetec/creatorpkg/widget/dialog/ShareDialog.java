/*
 * Shows a bottom sheet of up to three share channels, chosen by a mask string passed to the
 * constructor. setupChannels builds the adapter rows from the parallel name and icon arrays and
 * wires the tap handler. A tap matches the row's label against string resources, sends it through
 * dispatchShare, then dismisses the sheet. dispatchShare either forwards to the listener from
 * setListener or shows a toast when a WeChat channel is picked without WeChat installed, so
 * setListener must be called before any tap is forwarded.
 */
package com.ixbetec.creatorpkg.widget.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.util.ToastUtils;
import com.ixbetec.creatorpkg.util.WeChatShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog extends BottomSheetDialog {
    private Context context;
    private SimpleAdapter adapter;
    private ChannelListener listener;
    private List<Map<String, Object>> channels;
    /**
     * Parallel to channelIcons and to the mask, so index i means the same channel in all three.
     */
    String[] channelNames = { "保存图片", "微信好友", "朋友圈" };
    int[] channelIcons = { R.drawable.img_save_img, R.drawable.img_wx_friend, R.drawable.img_wx_zone };

    /**
     * Must hold at least three characters, or charAt throws in setupChannels; "101" shows save
     * image and Moments only.
     */
    private String enabledMask;

    public ShareDialog(Context context, String enabledMask) {
        super(context);
        this.context = context;
        this.enabledMask = enabledMask;
        setCancelable(true);
        View channelLayout = LayoutInflater.from(this.context).inflate(R.layout.dialog_share_channel, null);
        setContentView(channelLayout);
        setupChannels(channelLayout);
    }

    private void setupChannels(View channelLayout) {
        GridView gridView = channelLayout.findViewById(R.id.gv_share_channel);
        channels = new ArrayList<Map<String, Object>>();
        // A '1' at index i of the mask enables the channel at index i
        for(int i = 0; i < 3; ++i) {
            String n = String.valueOf(this.enabledMask.charAt(i));
            if (n.equals("1")) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("img", channelIcons[i]);
                item.put("text", channelNames[i]);
                channels.add(item);
            }
        }
        // Keys pair by order with the view ids below, so "img" fills the icon and "text" fills the
        // label.
        String[] from = { "img", "text" };
        int[] to = { R.id.iv_share_item, R.id.tv_share_item };
        adapter = new SimpleAdapter(context, channels, R.layout.dialog_share_channel_item, from, to);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the index in the filtered list, not the fixed channel index: with
                // mask "011", position 0 is the WeChat friend row.
                String channel = (String) channels.get(position).get("text");
                if (channel.equals(context.getString(R.string.str_save_img))) {
                    // Saving is never blocked, so its uninstall message is empty and never shown.
                    dispatchShareDefault(position, context.getString(R.string.str_save_img), "");
                } else if (channel.equals(context.getString(R.string.str_wx_friend))) {
                    dispatchShareDefault(position, context.getString(R.string.str_wx_friend), context.getString(R.string.wxuninstall));
                } else if (channel.equals(context.getString(R.string.str_wx_zone))) {
                    dispatchShareDefault(position, context.getString(R.string.str_wx_zone), context.getString(R.string.wxuninstall));
                }
                // Runs after every tap, whether the choice was forwarded, refused with a toast or
                // matched no branch.
                dismiss();
            }
        });
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Because && binds tighter than ||, the listener is called for any channel other than the two
     * WeChat ones, or for those when WeChat is installed.
     */
    private void dispatchShare(int position, String opt, String uninstall, String invalid) {
        // WeChat channels need WeChat installed, otherwise the uninstall message is shown
        if (!opt.equals(context.getString(R.string.str_wx_friend))
                && !opt.equals(context.getString(R.string.str_wx_zone))
                || WeChatShare.isWeChatInstalled()) {
            listener.onChannelSelected(position, opt);
            return;
        }
        ToastUtils.showToast(uninstall, false);
    }

    private void dispatchShareDefault(int position, String opt, String uninstall) {
        this.dispatchShare(position, opt, uninstall, "");
    }

    /**
     * Receives the tapped position in the shown list and the tapped channel's name.
     */
    public interface ChannelListener {
        void onChannelSelected(int position, String channel);
    }
}
