/*
 * Screen that invites friends through the Facebook app invite dialog. onCreate inflates the
 * layout, binds the views and pushes the top title down by the status bar height. Clicking the
 * connect button shows the invite dialog when it can be shown and finishes the activity either
 * way, and leaving with back uses a fade.
 */
package com.valvalia.movesum.social;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.valvalia.movesum.R;
import com.valvalia.movesum.main.BaseActivity;
import com.normezo.sdk.NormeZoAnnotations;

@NormeZoAnnotations.NormeZoDontInvokeEventsForListener
public class FacebookInviteActivity extends BaseActivity {

    @Bind(R.id.textview_top_title) TextView mTextViewTopTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_invite);
        ButterKnife.bind(this);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mTextViewTopTitle.getLayoutParams();
        // Adds the bar height to the layout's own margin rather than replacing it, so 16 px plus a
        // 24 px bar gives 40 px.
        layoutParams.topMargin += this.getStatusBarHeight();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super has finished the activity, so the fade replaces the default exit
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @OnClick(R.id.button_connect)
    public void onTipFriend() {
        // The invite is sent only when AppInviteDialog can show.
        if (AppInviteDialog.canShow()) {
            AppInviteDialog.show(this, new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("https://s3-eu-west-1.amazonaws.com/example-bucket/photos/logos/social/app_sharing_image_v1.png").build()
            );
        }
        // Reached whether or not the dialog was shown, so a click always closes this screen.
        finish();
    }
}
