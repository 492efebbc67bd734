package com.normezo.view.smartshare.dialog;

import android.widget.TextView;

import com.normezo.sdk.NormeZoConfiguration$NormeZoSmartShareItemConfiguration;
import com.normezo.sdk.NormeZoNetworkImageView;

/**
 * Cached views of one grid cell plus the item bound to it, kept as the cell's tag.
 */
class NormeZoSmartShareDialogActivity$SmartShareItemViewHolder {
    NormeZoConfiguration$NormeZoSmartShareItemConfiguration item;
    TextView labelTextView;
    NormeZoNetworkImageView networkImageView;
}
