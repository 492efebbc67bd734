package com.normezo.sdk;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Opens the SDK's database helper once, from init().
 */
final class Database {

	static void init(WeakReference<Context> contextRef) {
		DatabaseHelper.instance = new DatabaseHelper(contextRef.get());
	}
}
