/*
 * Resolves how a styled page looks: its titles, texts, colours and icons. Most setters take a page
 * config object and a fallback resource id. They keep the config value when it is set, meaning a
 * non-empty string or a non-zero colour, and otherwise load the resource through the given
 * Context. Getters only return what the setters stored, so each setter has to run before its
 * getter means anything; until then the fields hold 0, null or their declared defaults. The three
 * drawable setters keep two things: a URL, which is null when the config has none, and a resource
 * id. The watermark flag is not stored here; it is read from the global configuration each time it
 * is asked for.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoConfiguration;

final class NormeZoStyledPageConfiguration {

	/**
	 * Visibility and bold defaults are not all the same: the top icon, option 1 bold, option 1
	 * icon and the option 2 and 3 show flags start true, while option 2 and 3 bold start false.
	 */
	private boolean showTopIcon = true;
	private int topIconResourceId;
	private String topIconUrl;
	private String mainTitle;
	/**
	 * Every colour field holds a resolved ARGB value, not a resource id, and stays 0 until its
	 * setter runs.
	 */
	private int mainTitleTextColor = 0;
	
	private String secondaryTitle;
	private int secondaryTitleTextColor = 0;
	
	private int headerBGColor = 0;
	private int selectionBGColor = 0;
	private int bodyBGColor = 0;
	private int defaultTextColor = 0;
	private String optionsSeparatorText; 
	
	private int option1BtnResourceId;
	private String option1BtnUrl;
	private String option1BtnText;
	private boolean option1BtnTextIsBold = true;
	private boolean option1BtnTextShowIcon = true;
	
	private int option1BtnTextColor = 0;
	private int option1BtnBGColor = 0;
	
	private String option2BtnText;
	private int option2BtnResourceId;
	private String option2BtnUrl;
	private boolean option2BtnTextIsBold = false;
	private boolean showOption2Btn = true;
	private int option2BtnTextColor = 0;
	private int option2BtnBGColor = 0;

	private String option3BtnText;
	private boolean option3BtnTextIsBold = false;
	private boolean showOption3Btn = true;
	private int option3BtnTextColor = 0;
	private int option3BtnBGColor = 0;

	boolean isShowTopIcon() {
		return showTopIcon;
	}

	void setShowTopIcon(boolean showTopIcon) {
		this.showTopIcon = showTopIcon;
	}

	int getTopIconResourceId() {
		return topIconResourceId;
	}

	String getTopIconUrl() {
		return topIconUrl;
	}

	/**
	 * The URL is cleared to null when the config has none, so a URL left from an earlier call
	 * cannot survive. The resource id is stored in both cases, so it is there to fall back on. The
	 * context argument is not read.
	 */
	void setTopIconDrawable(final NormeZoConfiguration.NormeZoPageConf conf, final int resourceId, final Context context) {
		if(!TextUtils.isEmpty(conf.getTopIconDrawableUrl())){
			this.topIconUrl = conf.getTopIconDrawableUrl();
		} else {
			this.topIconUrl = null;
		}
		this.topIconResourceId = resourceId;
	}

	String getMainTitle() {
		return mainTitle;
	}

	/**
	 * When the config has no title, the resource string is formatted with the app name as its
	 * argument; for example "Welcome to %s" with app name "Foo" gives "Welcome to Foo".
	 * Upper-casing then applies to either source and uses the default locale.
	 */
	@SuppressLint("DefaultLocale") 
	void setMainTitle(final NormeZoConfiguration.NormeZoPageConf conf, final int resourceId, final Context context, final boolean shouldBeUpperCased) {
		if(TextUtils.isEmpty(conf.getMainTitle())){
			this.mainTitle = context.getString(resourceId, NormeZo.getConf().getAppName());
		} else {
			this.mainTitle = conf.getMainTitle();
		}
		if(shouldBeUpperCased){
			this.mainTitle = this.mainTitle.toUpperCase(); 
		}
	}

	int getMainTitleTextColor() {
		return mainTitleTextColor;
	}

	/**
	 * A config colour of 0 counts as not set. For example, 0 loads the colour resource, while
	 * 0xFFFF0000 is used as it is. A fully transparent black of exactly 0 therefore cannot come
	 * from the config.
	 */
	void setMainTitleTextColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getMainTitleTextColor() == 0){
			this.mainTitleTextColor = context.getResources().getColor(colorResourceId);
		} else {
			this.mainTitleTextColor = conf.getMainTitleTextColor();
		}
	}

	String getSecondaryTitle() {
		return secondaryTitle;
	}

	/**
	 * Here the Context comes before the resource id, unlike the colour setters. Like the main
	 * title, the fallback is formatted with the app name, but it is never upper-cased.
	 */
	void setSecondaryTitle(final NormeZoConfiguration.NormeZoPageConf conf, final Context context, final int resourceId) {
		if(TextUtils.isEmpty(conf.getSecondaryTitle())){
			this.secondaryTitle = context.getString(resourceId, NormeZo.getConf().getAppName());
		} else {
			this.secondaryTitle = conf.getSecondaryTitle();
		}
	}

	int getSecondaryTitleTextColor() {
		return secondaryTitleTextColor;
	}

	void setSecondaryTitleTextColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, Context context) {			
		if(conf.getSecondaryTitleTextColor() == 0){
			this.secondaryTitleTextColor = context.getResources().getColor(colorResourceId);
		} else {
			this.secondaryTitleTextColor = conf.getSecondaryTitleTextColor();
		}
	}

	int getHeaderBGColor() {
		return headerBGColor;
	}

	void setHeaderBGColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		// Uses the same 0-means-unset rule as the other colour setters.
		if(conf.getHeaderBGColor()== 0){
			this.headerBGColor = context.getResources().getColor(colorResourceId);
		} else{
			this.headerBGColor = conf.getHeaderBGColor();
		}
	}

	int getSelectionBGColor() {
		return selectionBGColor;
	}

	void setSelectionBGColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getSelectionBGColor() == 0){
			this.selectionBGColor = context.getResources().getColor(colorResourceId);
		} else{
			this.selectionBGColor = conf.getSelectionBGColor();
		}
	}

	int getBodyBGColor() {
		return bodyBGColor;
	}

	void setBodyBGColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getBodyBGColor() == 0){
			this.bodyBGColor = context.getResources().getColor(colorResourceId);
		} else{
			this.bodyBGColor = conf.getBodyBGColor();
		}
	}

	String getOptionsSeparatorText() {
		return optionsSeparatorText;
	}

	/**
	 * This fallback string is fetched with no format arguments, so the app name is not inserted
	 * here.
	 */
	void setOptionsSeparatorText(final NormeZoConfiguration.NormeZoPageConf conf, final Context context, final int resourceId) {
		if(TextUtils.isEmpty(conf.getOptionsSeparatorText())){
			this.optionsSeparatorText = context.getString(resourceId);
		} else {
			this.optionsSeparatorText = conf.getOptionsSeparatorText();
		}
	}

	int getDefaultTextColor() {
		return defaultTextColor;
	}

	/**
	 * Falls back in the same way as the other colour setters; a non-zero config value wins.
	 */
	void setDefaultTextColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getDefaultTextColor() == 0){
			this.defaultTextColor = context.getResources().getColor(colorResourceId);
		} else {
			this.defaultTextColor = conf.getDefaultTextColor();
		}
	}
	
	String getOption1BtnText() {
		return option1BtnText;
	}

	/**
	 * An empty or null config text falls back to the string resource.
	 */
	void setOption1BtnText(final NormeZoConfiguration.NormeZoPageConf conf, final Context context, final int resIdString) {
		if(TextUtils.isEmpty(conf.getOption1BtnText())){
			this.option1BtnText = context.getString(resIdString);
		} else {
			this.option1BtnText = conf.getOption1BtnText();
		}
	}

	boolean isOption1BtnTextIsBold() {
		return option1BtnTextIsBold;
	}

	/**
	 * This plain flag is set directly and has no config fallback.
	 */
	void setOption1BtnTextIsBold(boolean option1BtnTextIsBold) {
		this.option1BtnTextIsBold = option1BtnTextIsBold;
	}

	boolean isOption1BtnTextShowIcon() {
		return option1BtnTextShowIcon;
	}

	void setOption1BtnTextShowIcon(boolean option1BtnTextShowIcon) {
		this.option1BtnTextShowIcon = option1BtnTextShowIcon;
	}

	int getOption1BtnTextColor() {
		return option1BtnTextColor;
	}

	void setOption1BtnTextColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getOption1BtnTextColor() == 0){
			this.option1BtnTextColor = context.getResources().getColor(colorResourceId);
		} else {
			this.option1BtnTextColor = conf.getOption1BtnTextColor();
		}
	}

	int getOption1BtnBGColor() {
		return option1BtnBGColor;
	}

	/**
	 * Follows the 0-means-unset rule: a config value of 0 uses the colour resource.
	 */
	void setOption1BtnBGColor(NormeZoConfiguration.NormeZoPageConf conf, int colorResourceId, Context context) {
		if(conf.getOption1BtnBGColor() == 0){
			this.option1BtnBGColor = context.getResources().getColor(colorResourceId);
		} else {
			this.option1BtnBGColor = conf.getOption1BtnBGColor();
		}
	}

	int getOption1BtnResourceId() {
		return option1BtnResourceId;
	}

	String getOption1BtnUrl() {
		return option1BtnUrl;
	}

	/**
	 * Works like the top icon: the URL is taken from the config or cleared to null, and the
	 * resource id is always stored.
	 */
	void setOption1BtnDrawable(NormeZoConfiguration.NormeZoPageConf conf, int resourceId, Context context) {
		if(!TextUtils.isEmpty(conf.getOption1BtnDrawableUrl())){
			this.option1BtnUrl = conf.getOption1BtnDrawableUrl();
		} else {
			option1BtnUrl = null;
		}

		this.option1BtnResourceId = resourceId;
	}

	String getOption2BtnText() {
		return option2BtnText;
	}

	/**
	 * Same fallback rule as option 1: an empty config text uses the string resource.
	 */
	void setOption2BtnText(final NormeZoConfiguration.NormeZoPageConf conf, final Context context, final int resourceId) {
		if(TextUtils.isEmpty(conf.getOption2BtnText())){
			this.option2BtnText = context.getString(resourceId);
		} else {
			this.option2BtnText = conf.getOption2BtnText();
		}
	}

	boolean isOption2BtnTextIsBold() {
		return option2BtnTextIsBold;
	}

	void setOption2BtnTextIsBold(boolean option2BtnTextIsBold) {
		this.option2BtnTextIsBold = option2BtnTextIsBold;
	}

	boolean isShowOption2Btn() {
		return showOption2Btn;
	}

	void setShowOption2Btn(boolean showOption2Btn) {
		this.showOption2Btn = showOption2Btn;
	}

	int getOption2BtnTextColor() {
		return option2BtnTextColor;
	}

	void setOption2BtnTextColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getOption2BtnTextColor() == 0){
			this.option2BtnTextColor = context.getResources().getColor(colorResourceId);
		} else {
			this.option2BtnTextColor = conf.getOption2BtnTextColor();
		}
	}

	int getOption2BtnBGColor() {
		return option2BtnBGColor;
	}

	void setOption2BtnBGColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getOption2BtnBGColor() == 0){
			this.option2BtnBGColor = context.getResources().getColor(colorResourceId);
		} else {
			this.option2BtnBGColor = conf.getOption2BtnBGColor();
		}
	}

	int getOption2BtnResourceId() {
		return option2BtnResourceId;
	}

	String getOption2BtnUrl() {
		return option2BtnUrl;
	}

	/**
	 * The stored URL is nulled when the config has none, so it never keeps a value from an earlier
	 * call.
	 */
	void setOption2BtnDrawable(final NormeZoConfiguration.NormeZoPageConf conf, final int resourceId, final Context context) {
		if(!TextUtils.isEmpty(conf.getOption2BtnDrawableUrl())){
			this.option2BtnUrl = conf.getOption2BtnDrawableUrl();
		} else {
			option2BtnUrl = null;
		}

		this.option2BtnResourceId = resourceId;
	}

	String getOption3BtnText() {
		return option3BtnText;
	}

	/**
	 * Same fallback rule as the other option texts.
	 */
	void setOption3BtnText(final NormeZoConfiguration.NormeZoPageConf conf, final Context context, final int resourceId) {
		if(TextUtils.isEmpty(conf.getOption3BtnText())){
			this.option3BtnText = context.getString(resourceId);
		} else {
			this.option3BtnText = conf.getOption3BtnText();
		}
	}

	boolean isOption3BtnTextIsBold() {
		return option3BtnTextIsBold;
	}

	void setOption3BtnTextIsBold(boolean option3BtnTextIsBold) {
		this.option3BtnTextIsBold = option3BtnTextIsBold;
	}

	boolean isShowOption3Btn() {
		return showOption3Btn;
	}

	void setShowOption3Btn(boolean showOption3Btn) {
		this.showOption3Btn = showOption3Btn;
	}

	int getOption3BtnTextColor() {
		return option3BtnTextColor;
	}

	void setOption3BtnTextColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getOption3BtnTextColor() == 0){
			this.option3BtnTextColor = context.getResources().getColor(colorResourceId);
		} else {
			this.option3BtnTextColor = conf.getOption3BtnTextColor();
		}
	}

	int getOption3BtnBGColor() {
		return option3BtnBGColor;
	}

	/**
	 * A config colour of 0 counts as not set and falls back to the resource.
	 */
	void setOption3BtnBGColor(final NormeZoConfiguration.NormeZoPageConf conf, final int colorResourceId, final Context context) {
		if(conf.getOption3BtnBGColor() == 0){
			this.option3BtnBGColor = context.getResources().getColor(colorResourceId);
		} else {
			this.option3BtnBGColor = conf.getOption3BtnBGColor();
		}
	}
	
	/**
	 * Read from the global configuration on every call, so a change there shows up without calling
	 * any setter again.
	 */
	boolean shouldShowPoweredByWatermark() {
		return NormeZo.getConf().isUseLogoWatermark();
	}
}
