/*
 * Runs one prompt page inside the host activity. It picks the concrete page for an event type,
 * inflates one of four dialog layouts, fills that layout from a styled configuration and turns
 * user actions into event results. The expected order is construction, then onCreate, which
 * reports DISPLAYED, sets the content view and wires click listeners, then onResume on each return
 * to the foreground, which hands off to the subclass's configurePage. The protected configurePage
 * overload does the per-style filling for a given configuration. Results go two ways: to
 * NormeZo.reportEventResult and, through notifyEventResult, to the host's optional listener. The
 * order of those two calls differs between actions.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.util.NormeZoUtils;

/**
 * Base for a rule page shown inside NormeZoActivity. The style id picks one of four layouts, and
 * both registerListenersForPageStyle and configurePage switch on it. The same id must therefore
 * hold from onCreate through every later onResume, or the view lookups will not match the inflated
 * layout.
 */
public abstract class NormeZoRulePageBase {
    /**
     * Extras given at construction, returned unchanged by getParams for subclasses.
     */
    private Bundle params;
    /**
     * Event type this page answers for. Every report and listener notification made in this class
     * is tagged with it, whether through the field directly or through getEventType.
     */
    private NormeZoEventTypes eventType;
    /**
     * Layout template id, one of the four UI_TEMPLATE constants that the switches below handle. It
     * starts as the subclass default and can be replaced by the configured template in the
     * constructor, or later by setStyleTypeId.
     */
    private byte styleTypeId;

    /**
     * Subclass hook that reports through its boolean whether the bundle extras are usable. Its
     * result is not consulted inside this class.
     */
    abstract public boolean parseBundle();
    /**
     * Per-page setup, run from onResume on every resume, after onCreate has set the layout.
     */
    abstract protected void configurePage(NormeZoActivity activity);
    /**
     * Click hook for the subclass. The listener given to onCreate is attached to option ids that
     * differ between the three-button and two-button styles, plus the watermark image.
     */
    abstract public void onClick(NormeZoActivity activity, View v);

    /**
     * The style id passed in is only a default. A page configuration that names a template other
     * than UI_TEMPLATE_NOT_SPECIFIED replaces it, and a null page configuration keeps it.
     */
    protected NormeZoRulePageBase(Bundle params, NormeZoEventTypes eventType, byte styleTypeId) {
        this.params = params;
        this.eventType = eventType;
        this.styleTypeId = styleTypeId;
        // eventType is assigned above because getEventType reads the field for this lookup. For
        // example, a subclass passing UI_TEMPLATE_THREE_BUTTONS_STYLE_1 for an event whose page
        // configuration names UI_TEMPLATE_TWO_BUTTONS_STYLE_2 ends up with the two-button style 2
        // id.
        NormeZoConfiguration.NormeZoPageConf pageConf = NormeZo.getConf().getUiConfByEventType(getEventType());
        if(pageConf!=null && pageConf.getUITemplateId()!=NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_NOT_SPECIFIED){
            this.styleTypeId = pageConf.getUITemplateId();
        }
    }

    /**
     * Maps an event type to a concrete page. The eleven messaging and social channels all share
     * NormeZoShareAppPage and tell it apart only by the event type passed in. Any type not listed
     * leaves page null, so callers must handle a null return. A null eventType throws
     * NullPointerException, because Java switches on an enum through its ordinal.
     */
    static public NormeZoRulePageBase createPageByEventType(NormeZoEventTypes eventType, Bundle params){

        NormeZoRulePageBase page = null;
        switch (eventType) {
            case FEEDBACK_CHANNEL:
                page = new NormeZoFeedbackPage(params, eventType);
                break;

            case APP_RATE_CHANNEL:
                page = new NormeZoRatingPage(params, eventType);
                break;

            case LINE_CHANNEL:
            case KIK_CHANNEL:
            case TWITTER_CHANNEL:
            case FACEBOOK_CHANNEL:
            case WHATSAPP_CHANNEL:
            case WECHAT_CHANNEL:
            case KAKAO_CHANNEL:
            case VK_CHANNEL:
            case VIBER_CHANNEL:
            case SMS_CHANNEL:
            case GOOGLE_HANGOUTS_CHANNEL:
                page = new NormeZoShareAppPage(params, eventType);
                break;
        }

        return page;
    }

    /**
     * Forwards a result to the host's listener when one is set. Throwable is caught, so a failing
     * listener cannot break the page's lifecycle or click handling; the failure is only logged.
     */
    protected void notifyEventResult(NormeZoEventTypes eventType, NormeZoEventResult eventResult){
        try{
            if(NormeZo.getConf().getOnEventResultListener()!=null) {
                NormeZo.getConf().getOnEventResultListener().onNormeZoEventResult(eventType, eventResult);
            }
        }catch (Throwable e){
            Log.e("NormeZo", "Error notifying about event result",e);
        }
    }

    protected Bundle getParams() {
        return params;
    }

    protected NormeZoEventTypes getEventType() {
        return eventType;
    }

    /**
     * DISPLAYED is reported before the layout is inflated, so it is sent even if inflation or
     * listener wiring then throws. This must run before onResume, because the configuration step
     * finds its views in the layout set here.
     */
    public void onCreate(final NormeZoActivity activity, View.OnClickListener onClickListener) {
        NormeZo.reportEventResult(getEventType(), NormeZoEventResult.DISPLAYED);
        registerListenersForPageStyle(activity, onClickListener);
    }

    /**
     * Delegates to the subclass on every resume, not only the first. Whatever the subclass sets,
     * including icon loads, is therefore applied again each time the activity comes back.
     */
    public void onResume(NormeZoActivity normeZoActivity){
        configurePage(normeZoActivity);
    }

    /**
     * Empty default. Any result is dropped unless a subclass overrides this.
     */
    public void onActivityResult(NormeZoActivity normeZoActivity,int requestCode, int resultCode, Intent data){

    }

    /**
     * Only the back key is handled, and it is reported to NormeZo before the host listener. The
     * event is not consumed and the activity is not finished here.
     */
    public void onKeyDown(NormeZoActivity normeZoActivity,int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NormeZo.reportEventResult(eventType, NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
            notifyEventResult(eventType, NormeZoEventResult.DISMISSED_BY_BACK_BUTTON);
        }
    }

    /**
     * Returns the id after any configuration override from the constructor, so it can differ from
     * what the subclass passed in.
     */
    public byte getStyleTypeId() {
        return styleTypeId;
    }

    /**
     * Replaces the id, including one chosen from the configuration in the constructor. A value set
     * before onCreate is the one that both the layout choice and configurePage then use.
     */
    protected void setStyleTypeId(byte styleTypeId) {
        this.styleTypeId = styleTypeId;
    }

    /**
     * The host listener hears FEEDBACK before it is reported to NormeZo. It then gets the first
     * chance to handle the feedback; only when it returns false, or no listener is set, is an
     * email composer opened. If the listener throws, the catch below skips the email fallback
     * entirely.
     */
    protected void onLeaveFeedbackClick(NormeZoActivity activity) {
        //onLeaveFeedback
        boolean isHandled = false;
        notifyEventResult(getEventType(), NormeZoEventResult.FEEDBACK);
        NormeZo.reportEventResult(getEventType(), NormeZoEventResult.FEEDBACK);
        try {
            if(NormeZo.getConf().getOnEventResultListener()!=null) {
                isHandled = NormeZo.getConf().getOnEventResultListener().onNormeZoUserFeedback(getEventType());
            }
            if (!isHandled) {
                // The subject comes from a string resource formatted with the configured app name.
                String emailSubject = activity.getString(R.string.tap_reason_feedback_send_email_general_feedback, NormeZo.getConf().getAppName());
                String emailApp = NormeZoUtils.getDefaultEmailPackage(activity.getPackageManager());

                // Without a default email package, the attempt is reported as ERROR with
                // ERROR_APP_PACKAGE_DOESNT_EXIST and the activity is closed. The user is not left
                // on a page whose action cannot complete.
                if (emailApp == null) {
                    NormeZo.reportEventResult(getEventType(), NormeZoEventResult.ERROR, NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
                    activity.finish();
                } else {

                    Intent intent = NormeZoUtils.generateFeedbackEmailIntent(activity.getPackageManager(), emailApp, emailSubject);

                    // A null intent is handled like a missing email app: the same error sub-result
                    // is reported and the activity closes.
                    if (intent == null) {
                        NormeZo.reportEventResult(getEventType(), NormeZoEventResult.ERROR, NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
                        activity.finish();
                    } else {
                        // On success the activity is left open, with the email app launched on top
                        // of it.
                        activity.startActivity(intent);
                    }
                }
            }
        }catch(Throwable e){
            // Failures from getString, the package lookup or startActivity also end here. In that
            // case the activity is not finished and no error result is reported to NormeZo.
            Log.e("NormeZo", "Error while trying to get feedback from user", e);
        }
    }

    /**
     * Here NormeZo is told before the host listener, the reverse of the feedback path. The
     * activity is not finished here.
     */
    protected void onRemindMeLaterClick(NormeZoActivity activity){
        //onRemind me later
        NormeZo.reportEventResult(getEventType(), NormeZoEventResult.POSTPONED);
        notifyEventResult(getEventType(), NormeZoEventResult.POSTPONED);
    }

    /**
     * Inflates the layout for the current style id and attaches the one shared listener to each
     * option. Three-button layouts wire the option buttons themselves. Two-button layouts wire the
     * surrounding BtnLayout containers, so the view id that reaches the listener depends on the
     * style.
     */
    protected void registerListenersForPageStyle(final NormeZoActivity activity, View.OnClickListener onClickListener) {
        switch (getStyleTypeId()) {
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                activity.setContentView(R.layout.tap_reason_three_btn_style1_dialog);

                activity.findViewById(R.id.normeZoOption1Btn).setOnClickListener(onClickListener);

                activity.findViewById(R.id.normeZoOption2Btn).setOnClickListener(onClickListener);

                activity.findViewById(R.id.normeZoOption3Btn).setOnClickListener(onClickListener);

                break;
            // Two-button style 1. Only two options exist here, and the listener goes on the layout
            // containers, not on buttons.
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
                activity.setContentView(R.layout.tap_reason_two_btn_style1_dialog);

                activity.findViewById(R.id.normeZoOption1BtnLayout).setOnClickListener(onClickListener);

                activity.findViewById(R.id.normeZoOption2BtnLayout).setOnClickListener(onClickListener);
                break;

            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                activity.setContentView(R.layout.tap_reason_three_btn_style2_dialog);

                activity.findViewById(R.id.normeZoOption1Btn).setOnClickListener(onClickListener);

                activity.findViewById(R.id.normeZoOption2Btn).setOnClickListener(onClickListener);

                activity.findViewById(R.id.normeZoOption3Btn).setOnClickListener(onClickListener);

                break;
            case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
                activity.setContentView(R.layout.tap_reason_two_btn_style2_dialog);

                activity.findViewById(R.id.normeZoOption1BtnLayout).setOnClickListener(onClickListener);

                activity.findViewById(R.id.normeZoOption2BtnLayout).setOnClickListener(onClickListener);
                break;
        }

        // Attached for every style, so each of the four layouts must contain this id. Otherwise
        // findViewById returns null and this call throws. For a style id outside the four cases,
        // no layout is set above and this lookup runs against whatever content view the activity
        // already has.
        activity.findViewById(R.id.normeZoPoweredByWatermarkImg).setOnClickListener(onClickListener);
    }

    /**
     * Fills the inflated layout from the configuration according to the style id. Every view is
     * found again on each call, so nothing is cached between resumes. The whole body sits in one
     * try, so a lookup or cast that fails part way leaves the later views as they were.
     */
    @SuppressLint({"ResourceAsColor", "DefaultLocale", "CutPasteId"})
    protected void configurePage(NormeZoActivity activity, NormeZoStyledPageConfiguration configuration) {
        try {
            // The watermark container is toggled for all four styles before the per-style work. It
            // is a different view from the watermark image that receives clicks in
            // registerListenersForPageStyle.
            View viewPoweredByWatermarkLayout = activity.findViewById(R.id.tap_reason_powered_by_layout);
            if (configuration.shouldShowPoweredByWatermark()) {
                viewPoweredByWatermarkLayout.setVisibility(View.VISIBLE);
            }else{
                viewPoweredByWatermarkLayout.setVisibility(View.GONE);
            }

            // A style id outside the four cases matches nothing, so only the watermark setting
            // above is applied.
            switch (getStyleTypeId()) {
                case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
                    // Three-button style 1. The top icon is optional, and loadUrl is only called
                    // when the icon is shown, so a hidden icon starts no load.
                    NormeZoNetworkImageView topImg1 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoTopImg);
                    if(configuration.isShowTopIcon()){
                        topImg1.setVisibility(View.VISIBLE);
                        topImg1.loadUrl(configuration.getTopIconUrl(), configuration.getTopIconResourceId());
                    }else {
                        topImg1.setVisibility(View.GONE);
                    }


                    TextView mainHeaderTxt1 = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    mainHeaderTxt1.setText(configuration.getMainTitle());
                    mainHeaderTxt1.setTextColor(configuration.getMainTitleTextColor());

                    TextView secondaryHeaderTxt1 = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    secondaryHeaderTxt1.setText(configuration.getSecondaryTitle());
                    secondaryHeaderTxt1.setTextColor(configuration.getSecondaryTitleTextColor());

                    View mainMsgLayout1 = activity.findViewById(R.id.normeZoMainMsgLayout);
                    NormeZoUtils.setBackgroundColor(mainMsgLayout1, configuration.getHeaderBGColor(), 0);

                    TextView option1BtnTxt1 = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    option1BtnTxt1.setText(configuration.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(option1BtnTxt1,configuration.isOption1BtnTextIsBold());

                    View option1Btn1 = activity.findViewById(R.id.normeZoOption1Btn);
                    // Option 1 ends its background call with 0, while options 2 and 3 in this
                    // style pass the style 2 border colour resource.
                    NormeZoUtils.setBackgroundColor(option1Btn1, configuration.getOption1BtnBGColor(), configuration.getSelectionBGColor(), 0);
                    option1BtnTxt1.setTextColor(configuration.getOption1BtnTextColor());


                    NormeZoNetworkImageView option1BtnIcn1= (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    if(configuration.isOption1BtnTextShowIcon()) {

                        option1BtnIcn1.loadUrl(configuration.getOption1BtnUrl(), configuration.getOption1BtnResourceId());
                        option1BtnIcn1.setVisibility(View.VISIBLE);

                        // getLayoutParams is typed as ViewGroup.LayoutParams, so this constructor
                        // keeps only width and height from the current params. Each resume
                        // therefore builds the rule set from scratch, and rules do not stack up
                        // from earlier calls.
                        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(option1BtnIcn1.getLayoutParams());
                        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // Direction comes from the NormeZo configuration, not the device locale.
                        // In RTL the icon sits to the right of the text, otherwise to the left.
                        if(NormeZo.getConf().isRtl()) {
                            // Under RTL the icon goes to the right of the text.
                            iconLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.normeZoOption1BtnTxt);
                        }else{
                            iconLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.normeZoOption1BtnTxt);
                        }

                        option1BtnIcn1.setLayoutParams(iconLayoutParams);
                    }else{
                        option1BtnIcn1.setVisibility(View.GONE);
                    }
                    
                    View option2Btn1 = activity.findViewById(R.id.normeZoOption2Btn);

                    // Options 2 and 3 may be hidden, while option 1 is always shown in this style.
                    // Each option's text view is only looked up and styled when its button is
                    // shown.
                    if(configuration.isShowOption2Btn()){
                        option2Btn1.setVisibility(View.VISIBLE);
                        TextView option2BtnTxt1 = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                        option2BtnTxt1.setText(configuration.getOption2BtnText());
                        NormeZoUtils.setTextViewStyle(option2BtnTxt1,configuration.isOption2BtnTextIsBold());
                        NormeZoUtils.setBackgroundColor(option2Btn1, configuration.getOption2BtnBGColor(), configuration.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        option2BtnTxt1.setTextColor(configuration.getOption2BtnTextColor());
                    }else{
                        option2Btn1.setVisibility(View.GONE);
                    }

                    // GONE rather than INVISIBLE, so a hidden button takes no space in the dialog.
                    View option3Btn1 = activity.findViewById(R.id.normeZoOption3Btn);
                    if(configuration.isShowOption3Btn()){
                        option3Btn1.setVisibility(View.VISIBLE);
                        TextView option3BtnTxt1 = (TextView) activity.findViewById(R.id.normeZoOption3BtnTxt);
                        option3BtnTxt1.setText(configuration.getOption3BtnText());
                        NormeZoUtils.setTextViewStyle(option3BtnTxt1,configuration.isOption3BtnTextIsBold());
                        NormeZoUtils.setBackgroundColor(option3Btn1, configuration.getOption3BtnBGColor(), configuration.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        option3BtnTxt1.setTextColor(configuration.getOption3BtnTextColor());
                    }else{
                        option3Btn1.setVisibility(View.GONE);
                    }


                    break;
                case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
                    // Two-button style 1. Only the top icon is optional here. Both options and
                    // their icons are always filled, with no show or show-icon checks.
                    NormeZoNetworkImageView topImg2 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoTopImg);
                    if(configuration.isShowTopIcon()) {
                        topImg2.setVisibility(View.VISIBLE);
                        topImg2.loadUrl(configuration.getTopIconUrl(), configuration.getTopIconResourceId());
                    }else{
                        topImg2.setVisibility(View.GONE);
                    }

                    TextView mainHeaderTxt2 = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    mainHeaderTxt2.setText(configuration.getMainTitle());
                    mainHeaderTxt2.setTextColor(configuration.getMainTitleTextColor());

                    TextView secondaryHeaderTxt2 = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    secondaryHeaderTxt2.setText(configuration.getSecondaryTitle());
                    secondaryHeaderTxt2.setTextColor(configuration.getSecondaryTitleTextColor());


                    // The header colour is applied twice, to the header layout and to the
                    // separator image's drawable, so both share one colour.
                    View mainHeaderLayout2 = activity.findViewById(R.id.normeZoMainHeaderLayout);
                    ImageView ivHeaderSeparaterImg2 = (ImageView) activity.findViewById(R.id.normeZoHeaderSeparaterImg);

                    NormeZoUtils.setBackgroundColor(mainHeaderLayout2, configuration.getHeaderBGColor());
                   NormeZoUtils.changeDrawableColor(ivHeaderSeparaterImg2.getDrawable(), configuration.getHeaderBGColor());

                    View bodyLayout2 = activity.findViewById(R.id.normeZoBodyLayout);
                    NormeZoUtils.setBackgroundColor(bodyLayout2, configuration.getBodyBGColor());

                    TextView option1BtnTxt2 = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    NormeZoNetworkImageView option1BtnIcn2 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    View option1BtnLayout2 = activity.findViewById(R.id.normeZoOption1BtnLayout);

                    option1BtnTxt2.setText(configuration.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(option1BtnTxt2,configuration.isOption1BtnTextIsBold());
                    NormeZoUtils.setBackgroundColor(option1BtnLayout2, configuration.getOption1BtnBGColor(), configuration.getSelectionBGColor(), R.color.tap_reason_style2_border_color);
                    option1BtnTxt2.setTextColor(configuration.getOption1BtnTextColor());
                    option1BtnIcn2.loadUrl(configuration.getOption1BtnUrl(), configuration.getOption1BtnResourceId());


                    TextView option2BtnTxt2 = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                    NormeZoNetworkImageView option2BtnIcn2 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption2BtnIcn);
                    View option2BtnLayout2 = activity.findViewById(R.id.normeZoOption2BtnLayout);
                    // Option 2 gets android's transparent colour where option 1 gets its
                    // configured colour, so getOption2BtnBGColor is not read in this style.
                    NormeZoUtils.setBackgroundColor(option2BtnLayout2, android.R.color.transparent, configuration.getSelectionBGColor(), R.color.tap_reason_style2_border_color);
                    option2BtnTxt2.setText(configuration.getOption2BtnText());
                    NormeZoUtils.setTextViewStyle(option2BtnTxt2,configuration.isOption2BtnTextIsBold());
                    option2BtnTxt2.setTextColor(configuration.getOption2BtnTextColor());
                    option2BtnIcn2.loadUrl(configuration.getOption2BtnUrl(), configuration.getOption2BtnResourceId());

                    View optionsSeparatorLayout2 = activity.findViewById(R.id.normeZoOptionsSeparatorLayout);
                    // The separator's round view receives the header and body colours.
                    NormeZoUtils.createRoundView(optionsSeparatorLayout2, configuration.getHeaderBGColor(), configuration.getBodyBGColor());

                    TextView optionsSeparatorTxt2 = (TextView) activity.findViewById(R.id.normeZoOptionsSeparatorTxt);
                    optionsSeparatorTxt2.setText(configuration.getOptionsSeparatorText());
                    // The separator text is painted in the body background colour, not in a text
                    // colour setting.
                    optionsSeparatorTxt2.setTextColor(configuration.getBodyBGColor());

                    break;
                case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
                    // Three-button style 2. The top image is always made visible and loaded,
                    // whatever isShowTopIcon returns, and its wrapper is rounded with the header
                    // colour.
                    NormeZoNetworkImageView topImg3 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoTopImg);
                    topImg3.setVisibility(View.VISIBLE);
                    topImg3.loadUrl(configuration.getTopIconUrl(), configuration.getTopIconResourceId());
                    View topImgWrapper3 = activity.findViewById(R.id.normeZoTopImgWrapper);
                    NormeZoUtils.createRoundView(topImgWrapper3, configuration.getHeaderBGColor(), 0);

                    View bodyLayout3 = activity.findViewById(R.id.normeZoBodyLayout);
                    NormeZoUtils.setBackgroundColor(bodyLayout3, configuration.getBodyBGColor());


                    TextView mainHeaderTxt3 = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    mainHeaderTxt3.setText(configuration.getMainTitle());
                    mainHeaderTxt3.setTextColor(configuration.getMainTitleTextColor());

                    TextView secondaryHeaderTxt3 = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    secondaryHeaderTxt3.setText(configuration.getSecondaryTitle());
                    secondaryHeaderTxt3.setTextColor(configuration.getSecondaryTitleTextColor());


                    TextView option1BtnTxt3 = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    option1BtnTxt3.setText(configuration.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(option1BtnTxt3,configuration.isOption1BtnTextIsBold());
                    View option1ColorView3 = activity.findViewById(R.id.normeZoOption1ColorView);
                    // In this style each option's configured colour goes to a separate colour
                    // view. The button itself gets 0 as its first colour argument, together with
                    // the selection colour and the border resource.
                    NormeZoUtils.setBackgroundColor(option1ColorView3, configuration.getOption1BtnBGColor(), configuration.getSelectionBGColor());

                    View option1Btn3 = activity.findViewById(R.id.normeZoOption1Btn);
                    NormeZoUtils.setBackgroundColor(option1Btn3, 0, configuration.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                    option1BtnTxt3.setTextColor(configuration.getOption1BtnTextColor());


                    NormeZoNetworkImageView option1BtnIcn3 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    // Icon placement follows the same rules as style 1: fresh params centred in
                    // the parent and placed beside the text on the side chosen by isRtl.
                    if(configuration.isOption1BtnTextShowIcon()) {
                        option1BtnIcn3.loadUrl(configuration.getOption1BtnUrl(), configuration.getOption1BtnResourceId());
                        option1BtnIcn3.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(option1BtnIcn3.getLayoutParams());
                        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        if(NormeZo.getConf().isRtl()) {
                            iconLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.normeZoOption1BtnTxt);
                        }else{
                            iconLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.normeZoOption1BtnTxt);
                        }

                        option1BtnIcn3.setLayoutParams(iconLayoutParams);

                    }else{
                        option1BtnIcn3.setVisibility(View.GONE);
                    }

                    View option2Btn3 = activity.findViewById(R.id.normeZoOption2Btn);
                    // Options 2 and 3 follow the same show and hide rule as in style 1. Each
                    // colour view is looked up only when its button is shown.
                    if(configuration.isShowOption2Btn()){
                        option2Btn3.setVisibility(View.VISIBLE);
                        TextView option2BtnTxt3 = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                        option2BtnTxt3.setText(configuration.getOption2BtnText());
                        NormeZoUtils.setTextViewStyle(option2BtnTxt3,configuration.isOption2BtnTextIsBold());
                        View option2ColorView3 = activity.findViewById(R.id.normeZoOption2ColorView);
                        NormeZoUtils.setBackgroundColor(option2ColorView3, configuration.getOption2BtnBGColor(), configuration.getSelectionBGColor());
                        NormeZoUtils.setBackgroundColor(option2Btn3, 0, configuration.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        option2BtnTxt3.setTextColor(configuration.getOption2BtnTextColor());
                    }else{
                        option2Btn3.setVisibility(View.GONE);
                    }


                    View option3Btn3 = activity.findViewById(R.id.normeZoOption3Btn);
                    if(configuration.isShowOption3Btn()){
                        option3Btn3.setVisibility(View.VISIBLE);
                        TextView option3BtnTxt3 = (TextView) activity.findViewById(R.id.normeZoOption3BtnTxt);
                        option3BtnTxt3.setText(configuration.getOption3BtnText());
                        NormeZoUtils.setTextViewStyle(option3BtnTxt3,configuration.isOption3BtnTextIsBold());
                        View option3ColorView3 = activity.findViewById(R.id.normeZoOption3ColorView);
                        NormeZoUtils.setBackgroundColor(option3ColorView3, configuration.getOption3BtnBGColor(), configuration.getSelectionBGColor());
                        NormeZoUtils.setBackgroundColor(option3Btn3, 0, configuration.getSelectionBGColor(), R.color.tap_reason_3_btn_style2_border_color);
                        option3BtnTxt3.setTextColor(configuration.getOption3BtnTextColor());

                    }else{
                        option3Btn3.setVisibility(View.GONE);
                    }

                    break;
                case NormeZoConfiguration.NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:

                    // Two-button style 2. The top image's visibility is never changed here, so it
                    // keeps what the layout declares, and both option icons load without a show
                    // check.
                    NormeZoNetworkImageView topImg4 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoTopImg);
                    topImg4.loadUrl(configuration.getTopIconUrl(), configuration.getTopIconResourceId());

                    // The wrapper is rounded only for a non-zero header colour. With 0, this
                    // method leaves the wrapper untouched.
                    if(configuration.getHeaderBGColor()!=0) {
                        View topImgWrapper4 = activity.findViewById(R.id.normeZoTopImgWrapper);
                        NormeZoUtils.createRoundView(topImgWrapper4, configuration.getHeaderBGColor(), 0);
                    }

                    TextView mainHeaderTxt4 = (TextView) activity.findViewById(R.id.normeZoMainHeaderTxt);
                    mainHeaderTxt4.setText(configuration.getMainTitle());
                    mainHeaderTxt4.setTextColor(configuration.getMainTitleTextColor());

                    TextView secondaryHeaderTxt4 = (TextView) activity.findViewById(R.id.normeZoSecondaryHeaderTxt);
                    secondaryHeaderTxt4.setText(configuration.getSecondaryTitle());
                    secondaryHeaderTxt4.setTextColor(configuration.getSecondaryTitleTextColor());

                    View bodyLayout4 = activity.findViewById(R.id.normeZoBodyLayout);
                    NormeZoUtils.setBackgroundColor(bodyLayout4, configuration.getBodyBGColor());

                    TextView option1BtnTxt4 = (TextView) activity.findViewById(R.id.normeZoOption1BtnTxt);
                    NormeZoNetworkImageView option1BtnIcn4 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption1BtnIcn);
                    View option1BtnLayout4 = activity.findViewById(R.id.normeZoOption1BtnLayout);
                    option1BtnTxt4.setText(configuration.getOption1BtnText());
                    NormeZoUtils.setTextViewStyle(option1BtnTxt4,configuration.isOption1BtnTextIsBold());
                    // Both option layouts pass 0 as the first colour and no border resource. The
                    // configured option background colours are not read in this style.
                    NormeZoUtils.setBackgroundColor(option1BtnLayout4, 0, configuration.getSelectionBGColor());
                    option1BtnTxt4.setTextColor(configuration.getOption1BtnTextColor());
                    option1BtnIcn4.loadUrl(configuration.getOption1BtnUrl(), configuration.getOption1BtnResourceId());

                    TextView option2BtnTxt4 = (TextView) activity.findViewById(R.id.normeZoOption2BtnTxt);
                    NormeZoNetworkImageView option2BtnIcn4 = (NormeZoNetworkImageView) activity.findViewById(R.id.normeZoOption2BtnIcn);
                    View option2BtnLayout4 = activity.findViewById(R.id.normeZoOption2BtnLayout);
                    NormeZoUtils.setBackgroundColor(option2BtnLayout4, 0, configuration.getSelectionBGColor());
                    option2BtnTxt4.setText(configuration.getOption2BtnText());
                    NormeZoUtils.setTextViewStyle(option2BtnTxt4,configuration.isOption2BtnTextIsBold());
                    option2BtnTxt4.setTextColor(configuration.getOption2BtnTextColor());
                    option2BtnIcn4.loadUrl(configuration.getOption2BtnUrl(), configuration.getOption2BtnResourceId());

                    break;

            }
        } catch (Exception e) {
            // Exception is caught here, not Throwable as in the other handlers, so an Error still
            // propagates. Anything else is logged, and the page stays configured only as far as it
            // got.
            Log.e("NormeZo", "Error configuring page", e);
        }
    }
}
