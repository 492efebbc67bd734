/*
 * Holds the fixed set of default package names for the channels whose share targets also receive
 * an image, built once when the class loads.
 */
package com.normezo.sdk;

import com.normezo.sdk.NormeZoGeneralCons.NormeZoAppType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The share channels whose apps take an image along with the shared text.
 */
final class ShareConstants {

	/**
	 * A HashSet makes checking a package name a constant-time contains call.
	 */
	static final Set<String> imageSharePackages = new HashSet<String>(Arrays.asList(
			NormeZoAppType.TWITTER.getDefaultPackage(), NormeZoAppType.FACEBOOK.getDefaultPackage(),
			NormeZoAppType.WHATSAPP.getDefaultPackage(), NormeZoAppType.WECHAT.getDefaultPackage(),
			NormeZoAppType.VK.getDefaultPackage(), NormeZoAppType.LINE.getDefaultPackage(),
			NormeZoAppType.VIBER.getDefaultPackage(), NormeZoAppType.HANGOUTS.getDefaultPackage()));
}
