/*
 * Base class for Robolectric SDK tests. Before each test it replaces the SDK's static singletons
 * through reflection and points the SDK at a local address where no server listens. After each
 * test it shuts down the SDK's executors so that no thread outlives the test. Static helpers let
 * other tests share device setup, polling and io draining, and restart() builds new SDK objects
 * over the same storage.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each test gets a fresh SDK (its singletons are kept in statics) and no server unless it starts one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestBase {

	@Before
	public void freshSdk() throws Exception {
		resetSdk();
	}

	public static void resetSdk() throws Exception {
		System.setProperty("normezo.server", "http://127.0.0.1:9/");
		// A new SdkCore replaces the static instance, and TaskScheduler's instance is set to null.
		field(SdkCore.class, "instance").set(null, new SdkCore());
		field(TaskScheduler.class, "instance").set(null, null);
		AdTracker.reset();
	}

	@After
	public void stopThreads() throws Exception {
		stopSdkThreads();
	}

	public static void stopSdkThreads() throws Exception {
		// Each executor is read by its private field name. get returns null for a null owner, so a
		// missing syncer or scheduler is skipped; shutdownNow interrupts running tasks.
		for (Object executor : new Object[] { get(core(), "ioExecutor"), get(core(), "scheduler"),
				get(get(core(), "syncer"), "writer"), get(TaskScheduler.getInstance(), "executor") }) {
			if (executor != null) {
				((ExecutorService) executor).shutdownNow();
			}
		}
	}

	static void init() {
		NormeZo.init("test-app-id", "test-app-key", new WeakReference<Context>(RuntimeEnvironment.getApplication()), "Movesum");
	}

	/** The app started again: new SDK objects on the same storage. */
	void restart() throws Exception {
		stopThreads();
		// The server URL is saved because freshSdk overwrites the property, and it is restored
		// before init.
		String server = System.getProperty("normezo.server");
		freshSdk();
		System.setProperty("normezo.server", server);
		init();
	}

	static SdkCore core() {
		return SdkCore.getInstance();
	}

	static String deviceId() {
		return core().getDeviceIds().getId();
	}

	/**
	 * Opens a private field declared directly on the class; getDeclaredField does not find
	 * inherited fields and throws for an unknown name.
	 */
	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(Object target, String name) throws Exception {
		// Uses the target's runtime class, so the field must be declared on that exact class.
		return target == null ? null : field(target.getClass(), name).get(target);
	}

	/**
	 * Polls up to 200 times at 50 ms (about 10 s), then checks once more so a timeout fails as an
	 * assertion.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	/** An app on the device that takes the intent. */
	public static void installApp(Intent takes, String packageName) {
		// A ResolveInfo naming the package and an activity called package + ".Main" is enough for
		// the package manager shadow to resolve the intent.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = packageName + ".Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(takes, app);
	}

	/** Robolectric's default network is a mobile one of unknown speed, over which only the basic reports go. */
	public static void onWifi() {
		// Replaces the active network with a connected Wi-Fi network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Returns once the SDK's io thread has run what was queued before. */
	static void drainIo() throws Exception {
		// get() blocks until the empty task has finished; anything queued ahead of it on the same
		// thread has run by then.
		core().submitTask(new Runnable() {
			public void run() {
			}
		}).get();
	}
}
