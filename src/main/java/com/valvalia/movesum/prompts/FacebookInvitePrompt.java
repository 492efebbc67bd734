package com.valvalia.movesum.prompts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.valvalia.movesum.R;
import com.valvalia.movesum.main.BaseActivity;
import com.valvalia.movesum.social.FacebookInviteActivity;

import org.joda.time.LocalDate;

/**
 * Shows the Facebook invite screen at most once, after signup is more than five days old.
 */
public class FacebookInvitePrompt extends PromptRule {
    @Override
    boolean shouldShow(@NonNull BaseActivity activity) {
        LocalDate signupDate = activity.getMovesumApp().getStartDate();
        SharedPreferences prefs = activity.getSharedPreferences("facebook_invite", Context.MODE_PRIVATE);

        // isAfter is strict: signup on day 0 first qualifies on day 6.
        return !prefs.getBoolean("shown_invite", false) &&
                LocalDate.now().minusDays(5).isAfter(signupDate);
    }

    @Override
    void show(@NonNull BaseActivity activity) {
        // The flag is saved before launching, so the prompt never repeats even if the user backs
        // out.
        activity.getSharedPreferences("facebook_invite", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("shown_invite", true)
                .apply();

        activity.startActivity(new Intent(activity, FacebookInviteActivity.class));
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
