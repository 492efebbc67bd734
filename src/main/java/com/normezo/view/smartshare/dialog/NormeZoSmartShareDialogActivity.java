/*
 * Shows a dialog of share channels taken from the SDK's smart share configuration, and reports
 * each user outcome to a control state object passed in through the launching intent. onCreate
 * reads that state and, only when it is present, builds the page and marks it DISPLAYED.
 * configurePage either fills a grid through the nested adapter or inflates a no-channels view, and
 * tints the header, border and exit button from configured colors, falling back to resource
 * defaults. Tapping a grid cell reads the item from the cell's view holder tag, builds a share,
 * email or store intent, starts it or reports a missing package, then closes the dialog. The exit
 * button and the back key report their own states.
 */
package com.normezo.view.smartshare.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoSmartShareControlState;
import com.normezo.view.base.NormeZoBaseActivity;
import com.normezo.view.util.NormeZoUtils;
import com.normezo.view.util.widget.NormeZoExpandableHeghtGridView;

public final class NormeZoSmartShareDialogActivity extends NormeZoBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set only from the launch intent and stays null when the extra is missing, so every handler
     * checks it before reporting a state.
     */
    private NormeZoSmartShareControlState smartShareControlState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tap_reason_smart_share_dialog);
        //if there is an failure then we can't open the dialog
        if (getIntent().hasExtra(NormeZoGeneralCons.TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM)) {
            smartShareControlState = getIntent().getParcelableExtra(NormeZoGeneralCons.TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM);
        }
        // With no state the layout is still shown but left unconfigured: the grid gets no adapter
        // and the buttons get no listeners.
        if (smartShareControlState == null) {
            Log.e(NormeZoUtils.TAP_REASON_SDK_LOG_TAG, "Can't open " + getClass().getName() + ", the bundle parameters are incomplete. " + "Missing the normezo smart share state in bundle parameter");
        } else {
            configurePage();
            // DISPLAYED is sent after configurePage, which may already have sent
            // ERROR_NO_SOCIAL_CHANNELS, so in that case the error is reported first.
            smartShareControlState.changeState(NormeZoGeneralCons.NormeZoSmartShareState.DISPLAYED);
        }
    }

    private void configurePage() {
        NormeZoConfiguration.NormeZoSmartShareConfiguration smartShareConf = NormeZo.getConf().getSmartShareConfiguration();
        // True only for a non-null configuration with at least one item; a null or empty items
        // array counts as no channels.
        boolean isThereChannelsToPresent = false;
        if( smartShareConf != null && smartShareConf.getItems() != null && smartShareConf.getItems().length > 0){
            isThereChannelsToPresent = true;
        }
        if(!isThereChannelsToPresent){
            if(smartShareControlState != null){
                smartShareControlState.changeState(NormeZoGeneralCons.NormeZoSmartShareState.ERROR_NO_SOCIAL_CHANNELS);
            }
        }


        // A configured color of 0 is treated as unset and replaced by the default resource color;
        // this border color also tints the no-channels image and label and the exit button.
        int borderColor;
        if(smartShareConf != null && smartShareConf.getBorderColor()!=0){
            borderColor = smartShareConf.getBorderColor();
        }else {
            borderColor = getResources().getColor(R.color.tap_reason_smart_share_dialog_default_border_color);
        }

        NormeZoExpandableHeghtGridView gridView = (NormeZoExpandableHeghtGridView)findViewById(R.id.normeZoSmartShareDialogChannelsGrid);
        if(isThereChannelsToPresent){
            gridView.setVisibility(View.VISIBLE);
            gridView.setExpanded(true);
            // smartShareConf is non-null here because the channel flag can only be true when it
            // is.
            gridView.setAdapter(new NormeZoSmartShareDialogItemsAdapter(smartShareConf.getItems(), smartShareConf.getFontColor(), this));
            gridView.setOnItemClickListener(this);
        }else {
            gridView.setVisibility(View.GONE);
            //show no matching channels view.
            ViewStub viewStub = (ViewStub)findViewById(R.id.normeZoSmartShareDialogNoChannelsStub);
            // The stub must be inflated first, or the no-channels image and label looked up below
            // would not be found by id.
            viewStub.inflate();

            NormeZoUtils.changeDrawableColor(
                    ((ImageView) findViewById(R.id.normeZoSmartShareDialogNoChannelsImg)).getDrawable(), borderColor);
        }

        TextView mainHeaderTxt = (TextView)findViewById(R.id.normeZoSmartShareDialogMainHeaderTxt);
        if(isThereChannelsToPresent){
            if(smartShareConf != null && !TextUtils.isEmpty(smartShareConf.getMainTitle())){
                mainHeaderTxt.setText(smartShareConf.getMainTitle());
            }else {
                mainHeaderTxt.setText(R.string.tap_reason_smart_share_dialog_main_title_text);
            }
        }else {
            mainHeaderTxt.setText(R.string.tap_reason_smart_share_dialog_main_title_no_channels_text);
        }

        // The label exists only after the stub inflation above, so it is looked up only in the
        // no-channels case and stays null otherwise; it takes the border color in both branches
        // below.
        TextView noChannelsLbl = !isThereChannelsToPresent ? (TextView)findViewById(R.id.normeZoSmartShareDialogNoChannelsLabel):null;
        if(smartShareConf != null && smartShareConf.getMaintTitleColor() != 0){
            mainHeaderTxt.setTextColor(smartShareConf.getMaintTitleColor());
            if(noChannelsLbl != null){
                noChannelsLbl.setTextColor(borderColor);
            }
        }else {
            mainHeaderTxt.setTextColor(borderColor);
            if(noChannelsLbl != null){
                noChannelsLbl.setTextColor(borderColor);
            }
        }

        View container = findViewById(R.id.normeZoSmartShareDialogContainer);

        int bgColor = getResources().getColor(R.color.tap_reason_smart_share_dialog_default_bg_color);
        if(smartShareConf != null && smartShareConf.getBgColor()!=0){
            bgColor = smartShareConf.getBgColor();
        }
        // Fills the container with bgColor and a 3 px border of borderColor, with a corner radius
        // of 10 px.
        NormeZoUtils.createBorderWithRoundedCorners(container, bgColor, borderColor, 10);

        ImageView exitButton = (ImageView)findViewById(R.id.normeZoSmartShareDialogExitBtnImg);
        NormeZoUtils.changeDrawableColor(exitButton.getDrawable(), borderColor);
        exitButton.setOnClickListener(this);

        findViewById(R.id.normeZoPoweredByWatermarkImg).setOnClickListener(this);
    }

    /**
     * The clicked cell's holder carries the item set by the adapter's getView, so the position
     * argument is not used; onChannelSelected supplies the text to share before the intent is
     * built.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(smartShareControlState != null) {
            SmartShareItemViewHolder holder = (SmartShareItemViewHolder)view.getTag();
            if (holder != null) {
                NormeZoConfiguration.NormeZoSmartShareItemConfiguration item = holder.item;
                if (item != null) {
                    String textToShare = smartShareControlState.onChannelSelected(item);
                    Intent intent;
                    // Store channels get the SDK's store intent, email channels get an email
                    // intent with the app name as subject and no recipient, and any other channel
                    // gets an ACTION_SEND text intent for its package with an optional image
                    // stream.
                    if (NormeZoGeneralCons.NormeZoAppType.GOOGLE_PLAY.equals(item.getChannelType().getAppType())) {
                        intent = NormeZo.generateGooglePlayIntent();
                    } else if (NormeZoGeneralCons.NormeZoAppType.EMAIL.equals(item.getChannelType().getAppType())) {
                        intent = NormeZoUtils.generateEmailIntent(view.getContext().getPackageManager(),
                                item.getPackageToActivate(), NormeZo.getConf().getAppName(), null, textToShare);
                    } else {
                        intent = NormeZoUtils.findIntentForPackage(view.getContext().getPackageManager(), item.getPackageToActivate());
                        if (intent != null) {
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
                            NormeZoUtils.addShareImageIntentParams(intent, item.getImgToShareLocalFilePath(), view.getContext());

                        }
                    }
                    // A null intent, such as when findIntentForPackage finds no matching activity,
                    // is reported as ERROR_PACKAGE_DOESNT_EXIST; either way the dialog closes
                    // afterwards.
                    if (intent == null) {
                        smartShareControlState.changeState(NormeZoGeneralCons.NormeZoSmartShareState.ERROR_PACKAGE_DOESNT_EXIST);
                    } else {
                        view.getContext().startActivity(intent);
                    }
                    finish();
                }
            }
        }

    }

    public void onClick(View view) {
        if(view.getId() == R.id.normeZoSmartShareDialogExitBtnImg){
            if(smartShareControlState != null){
                smartShareControlState.changeState(NormeZoGeneralCons.NormeZoSmartShareState.X_PRESSED);
            }
            finish();
        } else if(view.getId() == R.id.normeZoPoweredByWatermarkImg){
            onWatermarkClick();
        }
    }

    /**
     * Fills the three placeholders of the template with the dialog's name twice and then the
     * configured app name.
     */
    @Override
    protected String generateUrlForClickOnPoweredByWaterMark() {
        String url = "https://www.sdk-vendor.example/?utm_source=sdk&utm_medium=%s&utm_campaign=%s&utm_content=%s";
        return String.format(url, "smart_share_dialog",
                "smart_share_dialog", NormeZo.getConf().getAppName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only reports BACK_BUTTON; returning the superclass result keeps the default back
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && smartShareControlState != null) {
            smartShareControlState.changeState(NormeZoGeneralCons.NormeZoSmartShareState.BACK_BUTTON);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the configured item array to grid cells and uses a default text color when the
     * configured one is 0. The click handler reads items from the view holder, so getItem and
     * getItemId are not relied on.
     */
    static class NormeZoSmartShareDialogItemsAdapter extends BaseAdapter {
        private int textColor;
        private NormeZoConfiguration.NormeZoSmartShareItemConfiguration[] items;

        NormeZoSmartShareDialogItemsAdapter(NormeZoConfiguration.NormeZoSmartShareItemConfiguration[] items, int itemTextColor, Context context) {
            this.items = items;
            if (itemTextColor == 0) {
                this.textColor = context.getResources().getColor(R.color.tap_reason_smart_share_dialog_default_item_text_color);
            } else {
                this.textColor = itemTextColor;
            }
        }

        public int getCount() {
            // A null array yields an empty grid rather than an exception.
            return this.items == null ? 0 : this.items.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SmartShareItemViewHolder holder;
            // Indexes the array directly, so position must be below getCount.
            NormeZoConfiguration.NormeZoSmartShareItemConfiguration item = this.items[position];
            Context context = parent.getContext();
            // New cells are inflated once and keep a holder in their tag, and recycled cells reuse
            // it, so the text color is applied only when a cell is created.
            if (convertView == null) {
                holder = new SmartShareItemViewHolder();
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tap_reason_smart_share_dialog_grid_item, parent, false);
                holder.labelTextView = (TextView) convertView.findViewById(R.id.smartShareDialogItemLabel);
                holder.networkImageView = (NormeZoNetworkImageView) convertView.findViewById(R.id.smartShareDialogItemImage);
                holder.labelTextView.setTextColor(this.textColor);
                convertView.setTag(holder);
            } else {
                holder = (SmartShareItemViewHolder) convertView.getTag();
            }
            holder.labelTextView.setText(item.getLabel());
            // Loads the item image from its URL, passing along a drawable id resolved by name from
            // the channel type's default icon name; that id is 0 when no drawable of that name
            // exists.
            holder.networkImageView.loadUrl(item.getImgUrl(), NormeZoUtils.getDrawableResourceId(context, new String(item.getChannelType().getAppType().getSmartShareDefaultIconName())));
            // Reassigned on every bind because recycled cells move to new positions, and
            // onItemClick depends on this field matching the cell.
            holder.item = item;
            return convertView;
        }
    }

    /**
     * Per-cell references kept in the view tag; item links the cell to its configuration so a
     * click can be handled.
     */
    static class SmartShareItemViewHolder {
        NormeZoConfiguration.NormeZoSmartShareItemConfiguration item;
        TextView labelTextView;
        NormeZoNetworkImageView networkImageView;
    }
}
