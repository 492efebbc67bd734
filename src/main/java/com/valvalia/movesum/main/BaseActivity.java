/*
 * Base for the app's activities: on Lollipop and later it sets the task entry and window flags,
 * and it reports activation to the app-events logger. While the activity is started it stays
 * registered with an SDK and adds one to the application's counter. Results for request code 107
 * are passed to FitClient.
 */
package com.valvalia.movesum.main;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.valvalia.movesum.R;
import com.valvalia.movesum.fit.FitClient;
import com.valvalia.movesum.util.AppUtils;
import com.normezo.sdk.NormeZo;

public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Sets the label and white colour shown for the task in the recents screen.
			ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(
					"Movesum", null, getResources().getColor(R.color.white));
			setTaskDescription(tDesc);
			// FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, and the
			// bar-height helpers below give the sizes to pad for.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		com.facebook.appevents.AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop pair the register and unregister calls and the increment and
		// decrement calls, so each started activity adds exactly one to the counter until it
		// stops.
		NormeZo.register(this);
		((MovesumApp) getApplication()).incrementCounter();
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.facebook.appevents.AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NormeZo.unRegister(this);
		((MovesumApp) getApplication()).decrementCounter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 107:
			if (resultCode == RESULT_OK) {
				// Only successful results reach FitClient; any other request code 107 result is
				// dropped without calling super.
				FitClient.getInstance(this).onActivityResult(requestCode, resultCode, data);
			} 
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}	
	}

	@SuppressWarnings("unused")
	protected int getNavigationBarHeight() {
		int result = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (AppUtils.hasNavigationBar(this)) {
				Resources res = getResources();
				// getIdentifier returns 0 when the platform dimension is absent, so the height
				// stays 0. It is also 0 before Lollipop or when there is no navigation bar.
				int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
				if (resourceId > 0) {
					result = res.getDimensionPixelSize(resourceId);
				}
			}
		}
		return result;
	}
	
	protected int getStatusBarHeight() {
		int result = 0;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    	if (resourceId > 0) {
	    		result = getResources().getDimensionPixelSize(resourceId);
	    	}
	    }
	    return result;
	}
	
	public MovesumApp getMovesumApp() {
		return (MovesumApp) getApplication();
	}
	
}
