/*
 * Draws a horizontal bar of share-channel icons. On construction it gets a control state from
 * NormeZo. On its first measure with a real width it fills itself with icons: as many configured
 * items as the width and the configured maximum allow, followed by one "share all" icon, and then
 * it measures again. Each icon's tag holds its item configuration, with null for "share all", and
 * onClick chooses what to do from that tag. Errors are logged and never thrown out of measuring or
 * clicking.
 */
package com.normezo.view.smartshare.bar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.normezo.R;
import com.normezo.sdk.TRLogger;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoSmartShareControlState;
import com.normezo.view.util.NormeZoUtils;

public class NormeZoSmartShareBar extends LinearLayout implements View.OnClickListener {

	private NormeZoSmartShareControlState smartShareBarState;
	private float smartShareBarItemWidth;
	private LayoutParams layoutParams;
	
	public NormeZoSmartShareBar(Context context) {
		super(context);
		initDataMembers();
	}

	public NormeZoSmartShareBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDataMembers();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	public NormeZoSmartShareBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDataMembers();
	}
	
	private void initDataMembers() {
		// The float width is kept so the width division keeps its fraction. The layout params are
		// square and use the whole-pixel size of the same dimension.
		this.smartShareBarItemWidth = getResources().getDimension(R.dimen.tap_reason_smart_share_bar_item_img_width);
		this.layoutParams = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.tap_reason_smart_share_bar_item_img_width), 
				getResources().getDimensionPixelSize(R.dimen.tap_reason_smart_share_bar_item_img_width));
		// This may be null; in that case onClick does nothing.
		this.smartShareBarState = NormeZo.showSmartShareBarShow(this, getContext());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int numOfChildren = getChildCount();
		try {
			// Icons are added only once: later measures already see children. A width of 0 waits
			// until a real width is known.
			if(numOfChildren == 0 && w > 0) {
				NormeZoConfiguration.NormeZoSmartShareItemConfiguration[] items = NormeZo.getConf().getSmartShareConfiguration().getItems();
				if(items != null && items.length != 0){
					int amountToShow = items.length;
					byte maxNumOfItemsInShareBar = NormeZo.getConf().getSmartShareConfiguration().getMaxNumOfItemsInShareBar();
					// A maximum of 0 or less means no cap from the configuration.
					if(maxNumOfItemsInShareBar > 0) {
						amountToShow = Math.min(amountToShow, maxNumOfItemsInShareBar);
					}
					int numOfItemsToShowAccordingToWidth = calculateNumOfItemsBasedOnWidth(w);
					if(numOfItemsToShowAccordingToWidth == 0) {
						TRLogger.innerErrorLog("[w]="+w+" [biw]="+smartShareBarItemWidth);
					} else {
						// One slot is kept for "share all". For example, w=500 with item width 96
						// gives floor 5.2 = 5 slots, so up to 4 items. With 6 items and a maximum
						// of 3 that is 3 items plus "share all". Taking the minimum with
						// items.length keeps items[i] in range.
						amountToShow = Math.min(numOfItemsToShowAccordingToWidth - 1, amountToShow);
						for (int i = 0; i < amountToShow; ++i) {
							addView(createItemView(items[i]), layoutParams);
						}
						addView(createItemView(NormeZo.getConf().getSmartShareConfiguration().getShareAllItemImgUrl(), R.drawable.tap_reason_smart_share_all_channels, null), layoutParams);
					}
					
					// Measures again so the measured size includes the icons just added.
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		} catch (Throwable e) {
			TRLogger.innerErrorLog(e);
		}
	}
	
	private NormeZoNetworkImageView createItemView(final NormeZoConfiguration.NormeZoSmartShareItemConfiguration itemConf){
		// The fallback icon resource is looked up by the name given by the channel's app type.
		return createItemView(itemConf.getImgUrl(), NormeZoUtils.getDrawableResourceId(this.getContext(), new String(itemConf.getChannelType().getAppType().getSmartShareDefaultIconName())), itemConf);
	}
	
	private NormeZoNetworkImageView createItemView(final String url, final int defaultImageResId, final Object tag){
		NormeZoNetworkImageView imgView = new NormeZoNetworkImageView(getContext());
		imgView.setClickable(true);
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// With no URL only the local drawable is shown; otherwise the URL is loaded with that
		// drawable as the fallback.
		if (TextUtils.isEmpty(url)) {
			imgView.setDefaultImageResId(defaultImageResId);
		} else {
			imgView.loadUrl(url, defaultImageResId);
		}
		// onClick relies on this tag: null marks "share all", and anything else is cast to an item
		// configuration.
		imgView.setTag(tag);
		imgView.setOnClickListener(this);
		return imgView;
	}
	
	private int calculateNumOfItemsBasedOnWidth(int w){
		int retValue = 1;
		try {
			// This is float division. The initial value of 1 is kept only if this line throws. A
			// width of 0 divides to Infinity, which casts to Integer.MAX_VALUE instead of failing.
			retValue = (int) Math.floor(w / smartShareBarItemWidth);
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
		return retValue;
	}

	@Override
	public void onClick(View v) {
		try {
			if(smartShareBarState != null) {
				if(v.getTag() == null) { // the "ALL" button
					// The dialog gets an id derived from the bar's own user id, and the text it
					// returns goes back to the state.
					final String userGeneratedId = String.format(NormeZoGeneralCons.SMART_SHARE_DIALOG_OPENED_FROM_BAR_USER_DEFAULT_ID_FORMAT, smartShareBarState.getUserGeneratedId());
					String shareText = NormeZo.showSmartShareDialog(userGeneratedId, getContext());
					smartShareBarState.onViewAllShareChannelsSelected(shareText);
				} else {
					final NormeZoConfiguration.NormeZoSmartShareItemConfiguration itemConf = (NormeZoConfiguration.NormeZoSmartShareItemConfiguration) v.getTag();
					Intent intentToShare = null;
					if(itemConf != null) {
						// The state is told about the selection first, and it supplies the text to
						// share.
						final String shareText = smartShareBarState.onChannelSelected(itemConf);
						// The intent depends on the app type. Google Play gets an intent from
						// NormeZo. Email gets an email intent built with the app name and the
						// share text. Any other type gets the launch intent of its package, with
						// the text and an optional image added.
						if(NormeZoGeneralCons.NormeZoAppType.GOOGLE_PLAY.equals(itemConf.getChannelType().getAppType())){
							intentToShare = NormeZo.generateGooglePlayIntent();
						} else if(NormeZoGeneralCons.NormeZoAppType.EMAIL.equals(itemConf.getChannelType().getAppType())){ 
							intentToShare = NormeZoUtils.generateEmailIntent(getContext().getPackageManager(), itemConf.getPackageToActivate(), NormeZo.getConf().getAppName(), null, shareText);
						} else {
							intentToShare = NormeZoUtils.findIntentForPackage(getContext().getPackageManager(), itemConf.getPackageToActivate());
							if(intentToShare != null){
								intentToShare.putExtra(Intent.EXTRA_TEXT, shareText);
								NormeZoUtils.addShareImageIntentParams(intentToShare, itemConf.getImgToShareLocalFilePath(), getContext());
							}
						}
						// When no intent could be built, the state moves to its error state and no
						// activity is started.
						if(intentToShare == null){
							smartShareBarState.changeState(NormeZoGeneralCons.NormeZoSmartShareState.ERROR_PACKAGE_DOESNT_EXIST);
						} else {
							getContext().startActivity(intentToShare);
						}
					}
				}
			}
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
		}
	}
}
