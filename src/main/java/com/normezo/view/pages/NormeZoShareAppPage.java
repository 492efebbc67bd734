/*
 * Share pop-up page for one messaging channel. parseBundle reads the channel app's package, the
 * text and an optional image; configurePage styles the page through NormeZoFeedbackPage's static
 * styler with the channel's resources; and onClick closes the activity before sharing, asking for
 * feedback or postponing. Sharing reports POSITIVE and opens the channel's app, or reports ERROR
 * when no intent exists for its package.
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
 * Share page of one channel: shares the event's text (and image) through the channel's app, asks
 * for feedback (option 2, styles 1 and 3) or postpones. Styled in the channel's colours.
 */
final class NormeZoShareAppPage extends NormeZoRulePageBase {

   private String packageName;
   private String textToShare;
   private String imageToShare;

   NormeZoShareAppPage(Bundle bundle, NormeZoEventTypes eventType) {
      super(bundle, eventType, NormeZoPageConf.UI_TEMPLATE_THREE_BUTTONS_STYLE_1);
   }

   @Override
   public boolean parseBundle() {
      // Without params nothing can be read, and NormeZoActivity then closes.
      if (getParams() == null) {
         return false;
      }
      packageName = getParams().getString(NormeZoGeneralCons.INTENT_APP_PACKAGE_NAME_PARAM);
      textToShare = getParams().getString(NormeZoGeneralCons.INTENT_TEXT_TO_SHARE_PARAM);
      imageToShare = getParams().getString(NormeZoGeneralCons.INTENT_IMG_TO_SHARE_PARAM);
      // Package and text are required; the image is not checked and is passed on as read.
      return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(textToShare);
   }

   @Override
   protected void configurePage(NormeZoActivity context) {
      // Indexes 0, 1 and 2 hold the icon, header colour and title colour, matching the styler's
      // icon, headerColor and titleColor arguments.
      int[] channel = getChannelResources();
      // The five texts follow the styler's order: here option 1 shares and option 2 leaves
      // feedback.
      NormeZoFeedbackPage.configurePage(this, context, channel[0], channel[1], channel[2],
            new int[] { R.string.tap_reason_share_app_main_title_text, R.string.tap_reason_share_app_secondary_title_text,
                  R.string.tap_reason_share_app_option_btn, R.string.tap_reason_share_app_leave_feedback,
                  R.string.tap_reason_share_app_remind_later_option_btn });
   }

   /**
    * The channel's icon, header colour and title colour.
    */
   private int[] getChannelResources() {
      // TWITTER_CHANNEL and every event type not listed fall to the last branch, so the method
      // never returns null.
      switch (getEventType()) {
         case FACEBOOK_CHANNEL:
            return new int[] { R.drawable.tap_reason_facebook_6, R.color.tap_reason_facebook_bg, R.color.tap_reason_facebook_title };
         case WHATSAPP_CHANNEL:
            return new int[] { R.drawable.tap_reason_whatsapp_3, R.color.tap_reason_whatsapp_bg, R.color.tap_reason_whatsapp_title };
         case WECHAT_CHANNEL:
            return new int[] { R.drawable.tap_reason_wechat_2, R.color.tap_reason_wechat_bg, R.color.tap_reason_wechat_title };
         case KAKAO_CHANNEL:
            return new int[] { R.drawable.tap_reason_kakao_2, R.color.tap_reason_kakao_bg, R.color.tap_reason_kakao_title };
         case VK_CHANNEL:
            return new int[] { R.drawable.tap_reason_vk_3, R.color.tap_reason_vk_bg, R.color.tap_reason_vk_title };
         case KIK_CHANNEL:
            return new int[] { R.drawable.tap_reason_kik_1, R.color.tap_reason_kik_bg, R.color.tap_reason_kik_title };
         case LINE_CHANNEL:
            return new int[] { R.drawable.tap_reason_line_2, R.color.tap_reason_line_bg, R.color.tap_reason_line_title };
         case VIBER_CHANNEL:
            return new int[] { R.drawable.tap_reason_viber_1, R.color.tap_reason_viber_bg, R.color.tap_reason_viber_title };
         case SMS_CHANNEL:
            return new int[] { R.drawable.tap_reason_sms_1, R.color.tap_reason_sms_bg, R.color.tap_reason_sms_title };
         case GOOGLE_HANGOUTS_CHANNEL:
            return new int[] { R.drawable.tap_reason_google_hangouts_1, R.color.tap_reason_google_hangouts_bg, R.color.tap_reason_google_hangouts_title };
         case TWITTER_CHANNEL:
         default:
            return new int[] { R.drawable.tap_reason_10, R.color.tap_reason_twitter_bg, R.color.tap_reason_twitter_title };
      }
   }

   @Override
   public void onClick(NormeZoActivity activity, View view) {
      activity.finish();
      int id = view.getId();
      if (id == R.id.normeZoOption1Btn || id == R.id.normeZoOption1BtnLayout) {
         share(activity);
      } else if (id == R.id.normeZoOption2Btn) {
         // Option 2 hands over to the base page's feedback flow instead of sharing.
         onLeaveFeedbackClick(activity);
      } else if (id == R.id.normeZoOption3Btn || id == R.id.normeZoOption2BtnLayout) {
         onRemindMeLaterClick(activity);
      }
   }

   private void share(NormeZoActivity activity) {
      // A null intent is reported as ERROR_APP_PACKAGE_DOESNT_EXIST, without notifying the
      // listener.
      Intent intent = NormeZoUtils.findIntentForPackage(activity.getPackageManager(), packageName);
      if (intent == null) {
         NormeZo.reportEventResult(getEventType(), NormeZoEventResult.ERROR, NormeZoEventSubResult.ERROR_APP_PACKAGE_DOESNT_EXIST);
      } else {
         // The text goes on as EXTRA_TEXT before the image parameters are added to the same
         // intent.
         intent.putExtra(Intent.EXTRA_TEXT, textToShare);
         NormeZoUtils.addShareImageIntentParams(intent, imageToShare, activity);
         // As on the feedback page, the listener hears the result before it is reported and before
         // the channel app opens.
         notifyEventResult(getEventType(), NormeZoEventResult.POSITIVE);
         NormeZo.reportEventResult(getEventType(), NormeZoEventResult.POSITIVE);
         activity.startActivity(intent);
      }
   }
}
