package com.normezo.view.smartshare.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normezo.R$color;
import com.normezo.R$id;
import com.normezo.R$layout;
import com.normezo.sdk.NormeZoConfiguration$NormeZoSmartShareItemConfiguration;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.view.util.NormeZoUtils;

/**
 * Grid adapter over the configured items. An item text color of 0 falls back to the resource
 * default.
 */
class NormeZoSmartShareDialogActivity$NormeZoSmartShareDialogItemsAdapter extends BaseAdapter {
    private int textColor;
    private NormeZoConfiguration$NormeZoSmartShareItemConfiguration[] items;

    NormeZoSmartShareDialogActivity$NormeZoSmartShareDialogItemsAdapter(NormeZoConfiguration$NormeZoSmartShareItemConfiguration[] items, int itemTextColor, Context context) {
        this.items = items;
        if (itemTextColor == 0) {
            this.textColor = context.getResources().getColor(R$color.tap_reason_smart_share_dialog_default_item_text_color);
        } else {
            this.textColor = itemTextColor;
        }
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.length;
    }

    /**
     * Always returns null; the activity reads the tapped item from the holder tag instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        NormeZoSmartShareDialogActivity$SmartShareItemViewHolder holder;
        NormeZoConfiguration$NormeZoSmartShareItemConfiguration item = this.items[position];
        Context context = parent.getContext();
        if (convertView == null) {
            holder = new NormeZoSmartShareDialogActivity$SmartShareItemViewHolder();
            convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R$layout.tap_reason_smart_share_dialog_grid_item, parent, false);
            holder.labelTextView = (TextView) convertView.findViewById(R$id.smartShareDialogItemLabel);
            holder.networkImageView = (NormeZoNetworkImageView) convertView.findViewById(R$id.smartShareDialogItemImage);
            // The color is the same for every cell, so it is set only on inflation and recycled
            // cells keep it.
            holder.labelTextView.setTextColor(this.textColor);
            convertView.setTag(holder);
        } else {
            holder = (NormeZoSmartShareDialogActivity$SmartShareItemViewHolder) convertView.getTag();
        }
        holder.labelTextView.setText(item.getLabel());
        // The fallback icon is looked up by a name taken from the app type. getIdentifier gives 0
        // when no drawable has that name.
        holder.networkImageView.loadUrl(item.getImgUrl(), NormeZoUtils.getDrawableResourceId(context, new String(item.getChannelType().getAppType().getSmartShareDefaultIconName())));
        // Rebound on every call, so a recycled cell's tag points at the item at its current
        // position.
        holder.item = item;
        return convertView;
    }
}
