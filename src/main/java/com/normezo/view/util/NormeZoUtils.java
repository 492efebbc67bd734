/*
 * Static helpers for the SDK's views: drawing backgrounds and tints, building share and email
 * intents aimed at one package, and attaching a local image to a share intent. The intent builders
 * start from findIntentForPackage, which returns an ACTION_SEND intent only when some activity in
 * the given package can handle it, so callers treat a null result as a missing app. The email
 * builder adds the recipient, text, subject and an optional CC taken from the SDK configuration.
 * The image helper checks storage access before exposing the file through the host's FileProvider.
 */
package com.normezo.view.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoGeneralCons;

import java.io.File;
import java.util.List;

public class NormeZoUtils {
	public static final String TAP_REASON_SDK_LOG_TAG = "NormeZo";

	/**
	 * The candidate email apps, checked in this order; getDefaultEmailPackage returns the first
	 * one that can take a share intent.
	 */
	private static final String[] EMAIL_PACKAGES = new String[]{NormeZoGeneralCons.NormeZoAppType.EMAIL.getDefaultPackage(), "com.yahoo.mobile.client.android.mail", "com.outlook.Z7", "ru.mail.mailapp"};


	public static boolean isOutOfBounds(MotionEvent event, Context context, Window window) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = window.getDecorView();
		// A touch counts as outside only when it lies beyond the decor view bounds by more than
		// the window touch slop; for example, with a slop of 16 and a width of 300, x = 317 is
		// outside and x = 316 is not.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	public static void setTextViewStyle(TextView textView, boolean bold) {
		if (bold) {
			// Keeps the current typeface family and swaps only the style.
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		} else {
			textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
		}
	}

	public static void setBackgroundColor(View v, int normalColor){
		// Passes a pressed color of 0 (transparent) and no stroke.
		setBackgroundColor(v, normalColor, 0);
	}

	public static void setBackgroundColor(View v, int normalColor, int pressedColor){
		// A stroke resource id of 0 means no border is drawn.
		setBackgroundColor(v, normalColor, pressedColor, 0);
	}


	/**
	 * The pressed color is used as a raw color value, while strokeColorResId is a color resource id
	 * resolved here, with 0 meaning no stroke. The pressed state is added only if the view is
	 * already clickable when this runs.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackgroundColor(View v, int normalColor, int pressedColor, int strokeColorResId){
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.mutate();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(normalColor);

		if(strokeColorResId != 0){
			int strokePx = 1;
			gradientDrawable.setStroke(strokePx, v.getResources().getColor(strokeColorResId));
		}

		final StateListDrawable stateListDrawable = new StateListDrawable();
		if(v.isClickable()){
			stateListDrawable.addState(
					new int[]{android.R.attr.state_pressed},//pressed
					new ColorDrawable(pressedColor)
			);
		}
		// A StateListDrawable uses the first matching entry, and the empty state set matches every
		// state, so this entry must come after the pressed one.
		stateListDrawable.addState(
				new int[]{ },//default state(normal)
				gradientDrawable
		);
		// setBackground exists only from API 16, so older versions use the deprecated setter.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(stateListDrawable);
		else
			v.setBackgroundDrawable(stateListDrawable);
	}

	public static Intent findIntentForPackage(PackageManager packageManager, String packageName) {
		if(packageName != null) {
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setPackage(packageName);

			// MATCH_DEFAULT_ONLY limits the query to activities that accept implicit intents in
			// the default category; an empty result makes the method return null.
			List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (appList != null && !appList.isEmpty()) {
				return intent;
			}
		}
		return null;
	}

	public static String getDefaultEmailPackage(PackageManager packageManager) {
		for (String emailPackage : EMAIL_PACKAGES) {
			if(findIntentForPackage(packageManager, emailPackage) != null){
				return emailPackage;
			}
		}
		return null;
	}

	/**
	 * MULTIPLY scales each pixel by the color, so white areas take the color exactly and black
	 * areas stay black.
	 */
	public static void changeDrawableColor(Drawable drawable, int color){
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}
	
	public static Intent generateFeedbackEmailIntent(PackageManager packageManager, String packageName, String subject) {
		// Uses the same email builder with the configured support address as the recipient and no
		// body text.
		return generateEmailIntent(packageManager, packageName, subject, NormeZo.getConf().getSupportEmail(), null);
	}

	public static Intent generateEmailIntent(PackageManager packageManager, String packageName, String subject, String toEmail, String text) {
		Intent emailIntent = findIntentForPackage(packageManager, packageName);
		if (emailIntent != null) {
			if (!TextUtils.isEmpty(toEmail)) {
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toEmail});
			}

			if(!TextUtils.isEmpty(text)) {
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			}

			// Copies the SDK's default support address only when feedback monitoring is on and the
			// configuration reports a support mail other than the default.
			if (NormeZo.getConf().isMonitorUserFeedback() && !NormeZo.getConf().isDefaultSupportMail()) {
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{NormeZo.getConf().getDefaultSupportEmail()});
			}

			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// The type is changed only after the package lookup, which was made with text/plain.
			emailIntent.setType("message/text");
		}
		return emailIntent;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void createRoundView(View v, int bgColor, int strokeColor){

		GradientDrawable shape = new GradientDrawable();
		shape.mutate();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(bgColor);

		if(strokeColor != 0){
			// The 3 px stroke is drawn only for a nonzero color, so a color value of 0 means no
			// border.
			shape.setStroke(3, strokeColor);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(shape);
		else
			v.setBackgroundDrawable(shape);
	}

	public static boolean isExternalStorageReadable(PackageManager packageManager, String packageName) {
		try {
			boolean canAccessExternalStorage = canAccessExternalStorage(packageManager, packageName);
			if(canAccessExternalStorage) {
				String state = Environment.getExternalStorageState();
				// Read-only media also counts as readable; any throwable from these checks makes
				// the method return false.
				if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					return true;
				}
			}
		} catch (Throwable e ){

		}
		return false;
	}

	private static boolean canAccessExternalStorage(PackageManager packageManager, String packageName) {
		boolean storagePermissionGranted = false;
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			storagePermissionGranted = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					packageName) == PackageManager.PERMISSION_GRANTED;
		}else {
			storagePermissionGranted = (packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					packageName) == PackageManager.PERMISSION_GRANTED
			&& packageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
					packageName) == PackageManager.PERMISSION_GRANTED);
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || storagePermissionGranted;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void createBorderWithRoundedCorners(View v, int bgColor, int strokeColor, float radius) {
		GradientDrawable shape = new GradientDrawable();
		shape.mutate();
		shape.setColor(bgColor);
		shape.setCornerRadius(radius);

		int borderWidth = 3;
		shape.setStroke(borderWidth, strokeColor);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(shape);
		else
			v.setBackgroundDrawable(shape);
	}

	public static int getDrawableResourceId(Context context, String drawableName){
		// Returns 0 when the host package has no drawable of that name.
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	public static void addShareImageIntentParams(Intent intent, String imgPath, Context context) {
		try {
			// Attaches the image only when a path is given, the storage checks pass and the file
			// exists; otherwise, or when getUriForFile throws, the intent keeps its text-only
			// form.
			if (!TextUtils.isEmpty(imgPath) && NormeZoUtils.isExternalStorageReadable(context.getPackageManager(), context.getPackageName())) {
				File file = new File(imgPath);
				if(file.exists()){
					// A content uri of the host's FileProvider, which the receiving app may read.
					intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".normezo.share", file));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// The wildcard type replaces text/plain because the intent now carries a file
					// stream as well as text.
					intent.setType("*/*");
				}
			}
		} catch (Exception e) {

		}
	}

}
