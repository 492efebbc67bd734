/*
 * Builds and handles the app-rating prompt page. The page is built for one of four button
 * templates and reacts to taps on it. configurePage fills a NormeZoStyledPageConfiguration in two
 * stages: first the settings shared by every template (icon, titles, and the texts and visibility
 * flags of three option buttons), then colours and overrides for the template returned by
 * getStyleTypeId. onClick closes the activity and sends the tapped button to the rate, feedback or
 * remind-later path. The rate path reports its outcome to the SDK before opening the store.
 */
package com.normezo.view.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.view.base.NormeZoActivity;

/**
 * Rating variant of the rule page. It has no fields, so all its state comes from the base class
 * and the SDK configuration.
 */
final class NormeZoRatingPage extends NormeZoRulePageBase {

   /**
    * Passes the bundle and event type to the base class, along with three-button style 1 as the
    * template id.
    */
   public NormeZoRatingPage(Bundle bundle, NormeZoEventTypes eventType) {
      super(bundle, eventType, NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
   }

   @SuppressLint("ResourceAsColor")
   @Override
   protected void configurePage(NormeZoActivity context) {
      try {
         // Looks up the UI settings for this page's event type. Each setter below receives these
         // settings together with a built-in resource id.
         NormeZoPageConf conf = NormeZo.getConf().getUiConfByEventType(getEventType());

         final NormeZoStyledPageConfiguration normeZoStyledPageConf = new NormeZoStyledPageConfiguration();

         normeZoStyledPageConf.setTopIconDrawable(conf, R.drawable.tap_reason_rate_stars, context);
         normeZoStyledPageConf.setSelectionBGColor(conf, R.color.tap_reason_default_selected_color, context);
         // The final boolean differs from the one passed in two-button style 2, which calls this
         // setter again with false.
         normeZoStyledPageConf.setMainTitle(conf, R.string.tap_reason_rate_dialog_main_title_text, context, true);
         normeZoStyledPageConf.setSecondaryTitle(conf, context, R.string.tap_reason_rate_dialog_secondary_title_text);

         normeZoStyledPageConf.setOption1BtnText(conf, context, R.string.tap_reason_rate_dialog_rate_app);
         normeZoStyledPageConf.setOption1BtnTextIsBold(conf.isOption1BtnTextIsBold());
         normeZoStyledPageConf.setOption1BtnTextShowIcon(conf.isOption1BtnTextShowIcon());
         normeZoStyledPageConf.setOption1BtnDrawable(conf, R.drawable.tap_reason_google_play, context);

         // This needs-improvement text is kept only by the three-button templates. Both two-button
         // cases below call the option 2 text setter again, after this call, with the remind-later
         // string.
         normeZoStyledPageConf.setOption2BtnText(conf, context, R.string.tap_reason_rate_dialog_needs_improvement);
         normeZoStyledPageConf.setOption2BtnTextIsBold(conf.isOption2BtnTextIsBold());
         normeZoStyledPageConf.setShowOption2Btn(conf.isShowOption2Btn());

         normeZoStyledPageConf.setOption3BtnText(conf, context, R.string.tap_reason_rate_dialog_remind_later_option);
         normeZoStyledPageConf.setOption3BtnTextIsBold(conf.isOption3BtnTextIsBold());
         normeZoStyledPageConf.setShowOption3Btn(conf.isShowOption3Btn());

         // Template-specific styling comes after the shared settings, so calls in a case follow
         // the shared calls for the same property. An unknown id falls to default and keeps only
         // the shared settings.
         switch (getStyleTypeId()) {
            case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
               normeZoStyledPageConf.setShowTopIcon(conf.isShowTopIcon());

               normeZoStyledPageConf.setHeaderBGColor(conf, R.color.tap_reason_green, context);
               normeZoStyledPageConf.setMainTitleTextColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setOption1BtnBGColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setOption1BtnTextColor(conf, R.color.tap_reason_black, context);
               normeZoStyledPageConf.setOption2BtnBGColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, context);
               normeZoStyledPageConf.setOption3BtnBGColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setOption3BtnTextColor(conf, R.color.tap_reason_black, context);

               break;
            // The two-button layout has no third action. Option 2 becomes remind-later here, with
            // its own icon, a transparent background and a separator text between the options.
            case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
               normeZoStyledPageConf.setShowTopIcon(conf.isShowTopIcon());

               normeZoStyledPageConf.setMainTitleTextColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, context);

               normeZoStyledPageConf.setHeaderBGColor(conf, R.color.tap_reason_green, context);
               normeZoStyledPageConf.setBodyBGColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setOption1BtnBGColor(conf, R.color.tap_reason_green, context);
               normeZoStyledPageConf.setOption1BtnTextColor(conf, R.color.tap_reason_white, context);
               normeZoStyledPageConf.setOption2BtnBGColor(conf, android.R.color.transparent, context);
               normeZoStyledPageConf.setOption2BtnTextColor(conf, R.color.tap_reason_black, context);

               normeZoStyledPageConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, context);
               normeZoStyledPageConf.setOption2BtnText(conf, context, R.string.tap_reason_rate_dialog_remind_later_option);

               normeZoStyledPageConf.setOptionsSeparatorText(conf, context, R.string.tap_reason_options_separator_text);

               break;
            case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
               // Replaces the shared star icon with another drawable. The top icon is forced
               // visible, whatever the configuration flag says.
               normeZoStyledPageConf.setTopIconDrawable(conf, R.drawable.tap_reason_9, context);
               normeZoStyledPageConf.setShowTopIcon(true);

               normeZoStyledPageConf.setHeaderBGColor(conf, android.R.color.transparent, context);
               normeZoStyledPageConf.setBodyBGColor(conf, R.color.tap_reason_white, context);

               normeZoStyledPageConf.setMainTitleTextColor(conf, R.color.tap_reason_pomegranate_red, context);
               normeZoStyledPageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_concrete_grey, context);

               normeZoStyledPageConf.setOption1BtnBGColor(conf, R.color.tap_reason_nephritis_green, context);
               normeZoStyledPageConf.setOption1BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, context);
               normeZoStyledPageConf.setOption2BtnBGColor(conf, R.color.tap_reason_orange_orange, context);
               normeZoStyledPageConf.setOption2BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, context);
               normeZoStyledPageConf.setOption3BtnBGColor(conf, R.color.tap_reason_midnight_blue_grey, context);
               normeZoStyledPageConf.setOption3BtnTextColor(conf, R.color.tap_reason_3_btn_style2_btn_text_color, context);
               break;
            // The only template that sets the main title a second time, with the flag set to
            // false. It never calls setShowTopIcon, so the icon stays in whatever state the
            // configuration object starts with.
            case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
               normeZoStyledPageConf.setTopIconDrawable(conf, R.drawable.tap_reason_pink_heart, context);

               normeZoStyledPageConf.setMainTitle(conf, R.string.tap_reason_rate_dialog_main_title_text, context, false);

               normeZoStyledPageConf.setMainTitleTextColor(conf, R.color.tap_reason_black, context);
               normeZoStyledPageConf.setSecondaryTitleTextColor(conf, R.color.tap_reason_black, context);

               normeZoStyledPageConf.setHeaderBGColor(conf, android.R.color.transparent, context);
               normeZoStyledPageConf.setBodyBGColor(conf, R.color.tap_reason_white, context);

               normeZoStyledPageConf.setOption1BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, context);
               normeZoStyledPageConf.setOption2BtnTextColor(conf, R.color.tap_reason_midnight_blue_grey, context);
               normeZoStyledPageConf.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, context);

               normeZoStyledPageConf.setOption2BtnText(conf, context, R.string.tap_reason_rate_dialog_remind_later_option);

               break;
            default:
               break;
         }

         // Passes the finished styling to the base overload. Any exception thrown above skips this
         // call, so the page is left unstyled and the error is only logged.
         this.configurePage(context, normeZoStyledPageConf);
      } catch (Exception e) {
         Log.e("NormeZo", "Error parsing rating page configuration", e);
      }
   }

   @Override
   public void onClick(NormeZoActivity activity, View view) {
      // Three-button templates match taps against the button ids. Two-button templates match the
      // enclosing layout ids instead, so each case must use the ids of its own layout.
      switch (getStyleTypeId()) {
         case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1:
         case NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2:
            // The activity is finished before the dispatch, so any tap in these templates closes
            // the page, even on a view whose id matches no branch.
            activity.finish();
            int id = view.getId();
            if (id == R.id.normeZoOption1Btn) {
               onRateAppClicked(activity);
            } else if (id == R.id.normeZoOption2Btn) {
               // Only the three-button templates can reach the feedback path. In two-button
               // layouts the second option means remind-later.
               onLeaveFeedbackClick(activity);
            } else if (id == R.id.normeZoOption3Btn) {
               onRemindMeLaterClick(activity);
            }
            break;
         case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_1:
         case NormeZoPageConf.UI_TEMPLATE_TWO_BUTTONS_STYLE_2:
            activity.finish();
            id = view.getId();
            if (id == R.id.normeZoOption1BtnLayout) {
               onRateAppClicked(activity);
            } else if (id == R.id.normeZoOption2BtnLayout) {
               onRemindMeLaterClick(activity);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Opens the store listing when an intent is available. The result is reported as an
    * APP_RATE_CHANNEL event, whatever event type this page was built for.
    */
   private void onRateAppClicked(NormeZoActivity activity) {
      Intent intent = NormeZo.generateGooglePlayIntent();
      // A null intent means no store target could be built. The store is not opened, the listener
      // is not notified, and the SDK gets an ERROR report with the app-store sub-result.
      if (intent != null) {
         // The listener notification and the SDK report are both sent before startActivity, so
         // both are recorded even if launching the store fails afterwards.
         notifyEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.POSITIVE);
         NormeZo.reportEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.POSITIVE);
         activity.startActivity(intent);
      } else {
         NormeZo.reportEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.ERROR, NormeZoEventSubResult.ERROR_OPENING_APPSTORE);
      }
   }

   @Override
   public boolean parseBundle() {
      return true;
   }
}
