/*
 * Static helpers shared across the SDK: time, hashing and signing, resource and package lookups,
 * server URLs, share texts and images, colors, and comma lists. Helpers without a context argument
 * take the app context from SdkCore's weak reference.
 */
package com.normezo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SdkUtils {

	private static Context context() {
		// The reference may already be cleared, in which case this returns null.
		return SdkCore.getInstance().getContextRef().get();
	}

	/**
	 * Throws when the manifest does not declare the activity.
	 */
	static void ensureActivityDeclared(WeakReference<Context> contextRef, String activityClassName) {
		try {
			// getActivityInfo throws NameNotFoundException for an undeclared class; it is rethrown
			// unchecked so that setup stops at once.
			contextRef.get().getPackageManager().getActivityInfo(new ComponentName(contextRef.get(), activityClassName), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Please declare " + activityClassName + " in your manifest file", e);
		}
	}

	/**
	 * The object's toString(), for an activity its class and identity hash.
	 */
	static String describeObject(Object o) {
		return String.valueOf(o);
	}

	static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Seconds since 1970.
	 */
	static long currentTimestamp() {
		// Integer division truncates, so 1999 ms gives 1 s.
		return currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
	}

	static boolean isIntOne(int value) {
		return value == 1;
	}

	/**
	 * One-way: the SHA-256 of the text, in hex.
	 */
	static String encrypt(String text) throws Exception {
		// The result is 64 lowercase hex characters.
		return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
	}

	/**
	 * The hash of the text with the key put before it.
	 */
	static String hashWithKeyPrefix(String key, String text) throws Exception {
		return encrypt(key + text);
	}

	static String signPayload(String secret, String payload) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
		// HMAC-SHA256 keyed with the secret's UTF-8 bytes; the result is also 64 hex characters.
		return hex(mac.doFinal(payload.getBytes("UTF-8")));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte is printed as its unsigned value, so -1 becomes "ff", and every byte
			// takes exactly two characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * The view's resource name, null for a view without one.
	 */
	static String getResourceName(int id, Context context) {
		try {
			// An id with no resource entry, such as View.NO_ID, throws here and gives null.
			return context.getResources().getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * The app's store page, null when no store app is installed.
	 */
	static Intent getMarketIntent() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context().getPackageName()));
		// Returns null rather than an intent that no activity could handle.
		return context().getPackageManager().queryIntentActivities(i, 0).isEmpty() ? null : i;
	}

	static double millisToHours(int millis) {
		// 5400000 ms gives 1.5.
		return millis / 3600000d;
	}

	static String getAppVersionName() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (Throwable t) {
			TRLogger.innerErrorLog(t);
			return null;
		}
	}

	static boolean isNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * A drawable name (no scheme) is an image on the server; a URL stays as it is.
	 */
	static byte[] getGraphicUrl(String url) {
		// "share_icon" becomes the server base followed by "graphics/share_icon", while anything
		// containing "://" passes as it is. The result is encoded in the platform charset.
		return (TextUtils.isEmpty(url) || url.contains("://") ? url : ApiRequest.getBaseUrl("mapi.sdk.example/") + "graphics/" + url).getBytes();
	}

	/**
	 * The share URL the server gave ("G"), empty when none.
	 */
	static String getShareAppUrl(NormeZoEventTypes type) {
		return SdkCore.getInstance().getConfiguration().getShareAppUrl();
	}

	/**
	 * A link through the server carrying the payload, the icon mask and the channel.
	 */
	static String buildTrackingUrl(String payload, byte mask, NormeZoEventTypes type) throws Exception {
		return ApiRequest.getBaseUrl("mapi.sdk.example/") + "s/?d="
				+ Base64.encodeToString(payload.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP) + "&m=" + mask + "&c=" + type.getId();
	}

	static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	static String replaceAppName(String text) {
		// Every occurrence is replaced.
		return text.replace("[app_name]", SdkCore.getInstance().getConfiguration().getAppName());
	}

	/**
	 * A text without the "[url]" placeholder gets the URL at its end.
	 */
	static String replaceUrlPlaceholder(String text, String url, boolean isDefaultText) {
		// With url "u", "Get [url] now" gives "Get u now" and "Get it" gives "Get it u".
		return text.contains("[url]") ? text.replace("[url]", url) : text + " " + url;
	}

	/**
	 * The image, downloaded once into the cache (external, so the share target can read it);
	 * null when it cannot be had.
	 */
	static String getCachedShareImagePath(String url, long id) {
		// Prefers the external cache and falls back to the internal one when external storage is
		// absent.
		File dir = context().getExternalCacheDir() != null ? context().getExternalCacheDir() : context().getCacheDir();
		// Named by id alone, so a later call with the same id returns the cached file without
		// downloading, whatever url it passes.
		File file = new File(dir, "normezo_share_" + id);
		try {
			if (!file.exists()) {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Throwable t) {
			// A partial download is removed so that the next call fetches again instead of reusing
			// a cut file.
			file.delete();
			TRLogger.innerErrorLog(url, t);
			return null;
		}
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB", the "#" optional; 0 (unset) when empty or not a color.
	 */
	static int parseColorOrDefault(String color) {
		try {
			// "FF0000" gets its "#" and parses as opaque red; "zz" throws and yields 0.
			return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	static boolean isTrueString(String value) {
		// Case is ignored only for "true"; null gives false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * True when the package has an activity that takes shared text.
	 */
	static boolean canShareToPackage(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
		return !context.getPackageManager().queryIntentActivities(i, 0).isEmpty();
	}

	static boolean hasPermission(String permission, Context context) {
		// Checks the permission held by this app's own package.
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	static String toCommaList(long[] values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (long v : values) {
			// A comma goes before every value but the first, so {3, 5} gives "3,5" and an empty
			// array gives "".
			sb.append(sb.length() == 0 ? "" : ",").append(v);
		}
		return sb.toString();
	}

	static long[] parseLongArray(String commaList) {
		// Empty text gives null, so an empty array saved by toCommaList reads back as null. A part
		// that is not a number, such as the gap in "3,,5", throws NumberFormatException.
		if (TextUtils.isEmpty(commaList)) {
			return null;
		}
		String[] parts = commaList.split(",");
		long[] values = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Long.parseLong(parts[i]);
		}
		return values;
	}

	/**
	 * The class name without its package.
	 */
	static String stripPrefix(String className) {
		// lastIndexOf gives -1 for a name without dots, so the whole name is returned.
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
