/*
 * Feedback pop-up page. parseBundle takes the e-mail app's package from the bundle, configurePage
 * hands icons, colours and five texts to the shared static styler, and onClick closes the activity
 * and then sends praise, sends a complaint or postpones. A send reports FEEDBACK with the matching
 * sub-result and opens the e-mail app, or reports ERROR when no intent can be built for that
 * package. NormeZoShareAppPage uses the same static styler with its channel's resources.
 */
package com.normezo.view.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.view.base.NormeZoActivity;
import com.normezo.view.util.NormeZoUtils;

/**
 * Feedback page: an e-mail to the support address through the e-mail app that came with the
 * event, as praise (option 1) or as a problem (option 2, styles 1 and 3), or a postponement.
 */
final class NormeZoFeedbackPage extends NormeZoRulePageBase {

   /**
    * Set by parseBundle and used by sendFeedback; a page whose bundle lacks it is rejected by
    * NormeZoActivity before page.onCreate runs.
    */
   private String emailPackage;

   NormeZoFeedbackPage(Bundle bundle, NormeZoEventTypes eventType) {
      // Passes the three-button style 1 template id to the base as this page's style argument.
      super(bundle, eventType, NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
   }

   @Override
   public boolean parseBundle() {
      // A missing params bundle and a missing key both leave the package null, and an empty
      // package is refused like a missing one.
      emailPackage = getParams() == null ? null : getParams().getString(NormeZoGeneralCons.INTENT_APP_PACKAGE_NAME_PARAM);
      return !TextUtils.isEmpty(emailPackage);
   }

   @Override
   protected void configurePage(NormeZoActivity context) {
      // The five strings are, in order, the main title, the secondary title, praise, complaint and
      // postponement; the static styler picks them by index.
      configurePage(this, context, R.drawable.tap_reason_feedback_4, R.color.tap_reason_belize_hole_blue, R.color.tap_reason_white,
            new int[] { R.string.tap_reason_feedback_dialog_main_title_text, R.string.tap_reason_feedback_dialog_secondary_title_text,
                  R.string.tap_reason_feedback_dialog_leave_feedback, R.string.tap_reason_feedback_dialog_leave_negative_feedback,
                  R.string.tap_reason_feedback_dialog_remind_later_option });
   }

   /**
    * Styles the feedback and share pages alike: the header in the page's colours, the options
    * black on white. texts holds the main and secondary titles and the three options; in styles 2
    * and 4 the second button takes the third option, to postpone.
    */
   static void configurePage(NormeZoRulePageBase page, NormeZoActivity context, int icon, int headerColor, int titleColor, int[] texts) {
      // The page's settings for its event type; each setter below receives them together with a
      // default resource.
      NormeZoPageConf conf = NormeZo.getConf().getUiConfByEventType(page.getEventType());
      NormeZoStyledPageConfiguration styled = new NormeZoStyledPageConfiguration();
      // True only for the two three-button templates, and it decides whether option 2 offers
      // texts[3] or the postponement in texts[4].
      boolean threeButtons = page.getStyleTypeId() == NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1
            || page.getStyleTypeId() == NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_2;
      // style 1 shows both titles on the header, style 2 the main one; the others are on the white body
      int mainTitleColor = page.getStyleTypeId() <= 2 ? titleColor : headerColor;
      int secondaryTitleColor = page.getStyleTypeId() == NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1 ? titleColor
            : R.color.tap_reason_black;

      styled.setTopIconDrawable(conf, icon, context);
      styled.setShowTopIcon(conf.isShowTopIcon());
      styled.setHeaderBGColor(conf, headerColor, context);
      styled.setBodyBGColor(conf, R.color.tap_reason_white, context);
      styled.setSelectionBGColor(conf, R.color.tap_reason_default_selected_color, context);
      styled.setMainTitle(conf, texts[0], context, false);
      styled.setMainTitleTextColor(conf, mainTitleColor, context);
      styled.setSecondaryTitle(conf, context, texts[1]);
      styled.setSecondaryTitleTextColor(conf, secondaryTitleColor, context);
      styled.setOptionsSeparatorText(conf, context, R.string.tap_reason_options_separator_text);

      // Option 1 always carries the page's icon and texts[2], drawn black on white.
      styled.setOption1BtnText(conf, context, texts[2]);
      styled.setOption1BtnTextIsBold(conf.isOption1BtnTextIsBold());
      styled.setOption1BtnTextShowIcon(conf.isOption1BtnTextShowIcon());
      styled.setOption1BtnDrawable(conf, icon, context);
      styled.setOption1BtnBGColor(conf, R.color.tap_reason_white, context);
      styled.setOption1BtnTextColor(conf, R.color.tap_reason_black, context);

      // For example, in a three-button template option 2 reads texts[3] and option 3 reads
      // texts[4]; in any other style option 2 shows texts[4], which puts the postponement on the
      // second button.
      styled.setOption2BtnText(conf, context, threeButtons ? texts[3] : texts[4]);
      styled.setOption2BtnTextIsBold(conf.isOption2BtnTextIsBold());
      styled.setShowOption2Btn(conf.isShowOption2Btn());
      styled.setOption2BtnDrawable(conf, R.drawable.tap_reason_29, context);
      styled.setOption2BtnBGColor(conf, R.color.tap_reason_white, context);
      styled.setOption2BtnTextColor(conf, R.color.tap_reason_black, context);

      styled.setOption3BtnText(conf, context, texts[4]);
      styled.setOption3BtnTextIsBold(conf.isOption3BtnTextIsBold());
      styled.setShowOption3Btn(conf.isShowOption3Btn());
      styled.setOption3BtnBGColor(conf, R.color.tap_reason_white, context);
      styled.setOption3BtnTextColor(conf, R.color.tap_reason_black, context);

      // The filled configuration is handed to the page's two-argument configurePage.
      page.configurePage(context, styled);
   }

   @Override
   public void onClick(NormeZoActivity activity, View view) {
      // as on the rating page, the page closes on a click and styles 2 and 4 postpone with their
      // second button
      activity.finish();
      // The method still runs to its end after finish, so the e-mail app starts while the pop-up
      // is closing; an id that matches no branch just closes the pop-up and reports nothing.
      int id = view.getId();
      if (id == R.id.normeZoOption1Btn || id == R.id.normeZoOption1BtnLayout) {
         sendFeedback(activity, R.string.tap_reason_feedback_send_email_positive_feedback, NormeZoEventSubResult.POSITIVE);
      } else if (id == R.id.normeZoOption2Btn) {
         sendFeedback(activity, R.string.tap_reason_feedback_send_email_negative_feedback, NormeZoEventSubResult.NEGATIVE);
      } else if (id == R.id.normeZoOption3Btn || id == R.id.normeZoOption2BtnLayout) {
         onRemindMeLaterClick(activity);
      }
   }

   private void sendFeedback(NormeZoActivity activity, int subject, NormeZoEventSubResult subResult) {
      // The subject resource is formatted with the app name; a null intent is reported as
      // ERROR_APP_PACKAGE_DOESNT_EXIST, without notifying the listener.
      Intent intent = NormeZoUtils.generateFeedbackEmailIntent(activity.getPackageManager(), emailPackage,
            activity.getString(subject, NormeZo.getConf().getAppName()));
      if (intent == null) {
         NormeZo.reportEventResult(getEventType(), NormeZoEventResult.ERROR, NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
      } else {
         // The listener is told before the result is reported and before the e-mail app opens.
         notifyEventResult(getEventType(), NormeZoEventResult.FEEDBACK);
         NormeZo.reportEventResult(getEventType(), NormeZoEventResult.FEEDBACK, subResult);
         activity.startActivity(intent);
      }
   }
}
