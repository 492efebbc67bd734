/*
 * Tests smart share flows against a configuration of two channels of which only the first
 * channel's app is installed. The dialog activity and the bar list only installed channels, and
 * picking one starts a send intent aimed at that app. The bar's last item opens the dialog, and a
 * cached image is attached through a content uri. Each flow is checked through the state rows
 * recorded for the session, read back in order by states(). Setup installs the app, initialises
 * the SDK, sets the configuration, then registers an activity and drains the io thread so a
 * session key exists.
 */
package com.normezo.sdk;

import static com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState.CHANNEL_CHOSEN;
import static com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState.DISPLAYED;
import static com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState.NONE;
import static com.normezo.sdk.NormeZoGeneralCons.NormeZoSmartShareState.VIEW_ALL_CHANNELS_CLICKED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.view.smartshare.bar.NormeZoSmartShareBar;
import com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity;
import com.normezo.view.util.NormeZoUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class SmartShareTest extends SdkTestBase {

	// WhatsApp and Facebook are asked for; only WhatsApp is installed
	private static final String CONF = "{A: [{A: 6, B: 1, E: ['com.whatsapp']}, {A: 5, B: 2, E: ['com.facebook.katana']}],"
			+ " B: {G: 'Walk with me: [url]'}}";

	private Activity activity;

	@Before
	public void startSession() throws Exception {
		// Registering a handler for text/plain sends in com.whatsapp is what makes the first
		// channel count as installed.
		installApp(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), "com.whatsapp");
		init();
		core().getConfiguration().setSmartShareConfiguration(new JSONObject(CONF));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		NormeZo.register(activity);
		drainIo(); // the session key is made on the io thread
	}

	/**
	 * Drains the io thread first so every state row is written. Then reads rows 0 to 10 of the
	 * current session in the order they were recorded.
	 */
	private static NormeZoGeneralCons.NormeZoSmartShareState[] states() throws Exception {
		drainIo();
		NormeZoSmartShareControlState[] rows = NormeZoSmartShareControlState.onAnalyticsLoadForSession(core().getSessionKey(), 0, 10);
		NormeZoGeneralCons.NormeZoSmartShareState[] states = new NormeZoGeneralCons.NormeZoSmartShareState[rows.length];
		for (int i = 0; i < rows.length; i++) {
			states[i] = rows[i].getState();
		}
		return states;
	}

	@Test
	public void theDialogListsTheInstalledChannelsAndAPickSharesThroughThatApp() throws Exception {
		// The dialog is requested as an activity start. Its intent is taken from the shadow and
		// the activity is built by hand, since nothing else starts it.
		String id = NormeZo.showSmartShareDialog("invite", activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		NormeZoSmartShareDialogActivity dialog = Robolectric.buildActivity(NormeZoSmartShareDialogActivity.class, started).setup().get();
		GridView grid = (GridView) dialog.findViewById(R.id.normeZoSmartShareDialogChannelsGrid);
		// Two channels are configured but only one is installed, so the grid holds one item.
		assertEquals(1, grid.getAdapter().getCount());
		View whatsapp = grid.getAdapter().getView(0, null, grid);
		assertEquals("Whatsapp", ((TextView) whatsapp.findViewById(R.id.smartShareDialogItemLabel)).getText().toString());

		// Clicking the item should start the share intent, finish the dialog and record
		// CHANNEL_CHOSEN.
		grid.performItemClick(whatsapp, 0, 0);
		Intent share = shadowOf(dialog).getNextStartedActivity();
		assertEquals("com.whatsapp", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Walk with me: http://127.0.0.1:9/s/?d="));
		assertTrue(dialog.isFinishing());
		assertArrayEquals(new Object[] { NONE, DISPLAYED, CHANNEL_CHOSEN }, states());
		// The third row carries the id that showSmartShareDialog returned, which ties the choice
		// to that call.
		assertEquals(id, NormeZoSmartShareControlState.onAnalyticsLoadForSession(core().getSessionKey(), 0, 10)[2].getInternalId());
	}

	@Test
	public void theBarShowsTheChannelsThatFitAndItsLastIconOpensTheDialog() throws Exception {
		NormeZoSmartShareBar bar = new NormeZoSmartShareBar(activity);
		// The bar is measured at exactly three icons wide.
		int icon = activity.getResources().getDimensionPixelSize(R.dimen.tap_reason_smart_share_bar_item_img_width);
		bar.measure(MeasureSpec.makeMeasureSpec(icon * 3, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		// one installed channel, then "all"
		assertEquals(2, bar.getChildCount());
		bar.getChildAt(0).performClick();
		assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
		// The last child is the all-channels item, which starts the dialog activity instead of
		// sharing.
		bar.getChildAt(1).performClick();
		assertEquals(NormeZoSmartShareDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Each use of the bar adds its own rows. The direct pick ends in CHANNEL_CHOSEN and the
		// all-channels item ends in VIEW_ALL_CHANNELS_CLICKED.
		assertArrayEquals(new Object[] { NONE, DISPLAYED, CHANNEL_CHOSEN, NONE, VIEW_ALL_CHANNELS_CLICKED }, states());
	}

	@Test
	public void aCachedShareImageGoesWithTheShareAsAUriTheOtherAppCanFind() throws Exception {
		// getExternalCacheDir gives no directory unless external storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = new File(activity.getExternalCacheDir(), "normezo_share_7");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		Intent share = new Intent(Intent.ACTION_SEND);
		// The image path is turned into a uri on the intent.
		NormeZoUtils.addShareImageIntentParams(share, image.getAbsolutePath(), activity);
		// the receiving app finds the file through the uri
		Cursor file = activity.getContentResolver().query((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null);
		assertTrue(file.moveToFirst());
		assertEquals("normezo_share_7", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		// Size 3 matches the three bytes written above.
		assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		// The receiving app must be granted read access to the uri along with the intent.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}
}
