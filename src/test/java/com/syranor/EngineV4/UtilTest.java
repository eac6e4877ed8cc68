/*
 * Exercises GaUtil and GaSoundManager against the platform services of a started t build. It
 * covers sound players loaded from packed files and assets, telephony, locale, network and storage
 * queries, and contacts through a content provider defined here. It also covers the web view popup
 * and its page bridge, vibration and the root checks. Several calls post to the main looper, so
 * tests idle it before reading results.
 */
package com.syranor.EngineV4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syranor.iCrimsonHeart.iCrimsonHeart_t;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/** The phone's contacts: names and numbers, in the order that the query asks for. */
	public static class Contacts extends ContentProvider {
		/**
		 * Rows are {name, number}. Tests set this before querying, and every query shares it.
		 */
		static String[][] people = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Sorting a copy leaves the order the tests wrote into people untouched.
			String[][] rows = people.clone();
			// Rows come back sorted by name only when the caller asks for that sort order, so the
			// sorted result in the contacts test shows that GaUtil requests it. String comparison
			// puts 김 (U+AE40) before 박 (U+BC15) before 최 (U+CD5C).
			if (Phone.DISPLAY_NAME.equals(sortOrder)) Arrays.sort(rows, (a, b) -> a[0].compareTo(b[0]));
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
			for (String[] row : rows) cursor.addRow(row);
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	static MediaPlayer player(String name) {
		// Reads one of GaSoundManager's static players by name; it is null once that player has
		// been released.
		return ReflectionHelpers.getStaticField(GaSoundManager.class, name);
	}

	@Test
	public void soundLoadsFromAssetsAndFilesAndPlays() throws Exception {
		Context context = StoreHost.start(iCrimsonHeart_t.class).get();
		// media info for Robolectric's MediaPlayer; a source is named by its 8 bytes at the offset
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A file-descriptor source is named by the 8 bytes at its offset, so the expected name
		// shows which slice of which file a player opened.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			ByteBuffer bytes = ByteBuffer.allocate(8);
			try {
				new FileInputStream(fd).getChannel().read(bytes, offset);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return new String(bytes.array(), StandardCharsets.US_ASCII);
		});
		try (FileOutputStream pack = new FileOutputStream(new File(context.getFilesDir(), "bgm.pak"))) {
			// Sixteen bytes: an 8-byte head followed by the 8-byte body BGMDATA!.
			pack.write("PACKHEADBGMDATA!".getBytes(StandardCharsets.US_ASCII));
		}

		// Offset 8 and length 8 select bytes 8 to 15 of bgm.pak, the body, so the player's source
		// is named BGMDATA!.
		GaSoundManager.loadMedia("bgm.pak", 8, 8);
		ShadowMediaPlayer bgm = Shadow.extract(player("mMediaPlayer_BGM"));
		assertEquals(DataSource.toDataSource("BGMDATA!"), bgm.getDataSource());
		// With offset and length 0, the sound comes from the asset bgm.ogg. The shadow taken
		// earlier sees the new source, so the same player object is reused.
		GaSoundManager.loadMedia("bgm.ogg", 0, 0);
		assertEquals(DataSource.toDataSource("ASSETBGM"), bgm.getDataSource());
		assertEquals(State.PREPARED, bgm.getState());

		GaSoundManager.playBGM(true, 0.5f);
		assertEquals(State.STARTED, bgm.getState());
		assertTrue(player("mMediaPlayer_BGM").isLooping());
		GaSoundManager.pauseBGM();
		assertEquals(State.PAUSED, bgm.getState());
		GaSoundManager.resumeBGM();
		assertEquals(State.STARTED, bgm.getState());
		GaSoundManager.stopBGM();
		// Stopping ends and releases the player and clears its field.
		assertEquals(State.END, bgm.getState());
		assertNull(player("mMediaPlayer_BGM"));

		GaSoundManager.loadSound("fx.ogg");
		ShadowMediaPlayer fx = Shadow.extract(player("mMediaPlayer_FX"));
		assertEquals(DataSource.toDataSource("ASSETFX!"), fx.getDataSource());
		GaSoundManager.playSound(0, 1f);
		assertEquals(State.STARTED, fx.getState());
		GaSoundManager.stopSound(0);
		assertNull(player("mMediaPlayer_FX"));
		GaSoundManager.loadSound("fx.ogg");
		// cleanup also releases a loaded effect player and clears its field.
		GaSoundManager.cleanup();
		assertNull(player("mMediaPlayer_FX"));
	}

	@Test
	public void deviceInfoReadsThePhone() {
		Context context = StoreHost.start(iCrimsonHeart_t.class).get();
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("01012345678");
		shadowOf(phone).setSimCountryIso("kr");
		shadowOf(phone).setDeviceId("350000000000001");
		// This operator name is reported as a fixed different name, while other names pass through
		// unchanged.
		shadowOf(phone).setNetworkOperatorName("로밍 표시기 사용 안함");
		assertEquals("01012345678", GaUtil.getPhoneNo());
		assertEquals("kr", GaUtil.getCountry());
		assertEquals("350000000000001", GaUtil.getDeviceID());
		assertEquals("LG U+", GaUtil.getNetworkOperator());
		shadowOf(phone).setNetworkOperatorName("olleh");
		assertEquals("olleh", GaUtil.getNetworkOperator());

		Locale before = Locale.getDefault();
		try {
			// The default locale is JVM-wide, so it is restored in finally. Korean gives 1 and US
			// English gives 0 from both calls.
			Locale.setDefault(Locale.KOREA);
			assertEquals(1, GaUtil.getLocale());
			assertEquals(1, GaUtil.getDisplayLanguage());
			Locale.setDefault(Locale.US);
			assertEquals(0, GaUtil.getLocale());
			assertEquals(0, GaUtil.getDisplayLanguage());
		} finally {
			Locale.setDefault(before);
		}

		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", GaUtil.getAndroidID());
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertFalse(GaUtil.isWifiEnable());
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(GaUtil.is3GEnable());
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(GaUtil.is3GEnable());
		// 100 blocks in all, 20 free and 10 available. The free size is 10 blocks, so it counts
		// only the available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, GaUtil.getFreeSpaceSize());
	}

	@Test
	public void contactsComeAsNameNumberPairsSortedByName() {
		StoreHost.start(iCrimsonHeart_t.class);
		// Registers the Contacts provider under the contacts data authority, so GaUtil's query
		// reaches it.
		Robolectric.setupContentProvider(Contacts.class, Phone.CONTENT_URI.getAuthority());
		Contacts.people = new String[][] {{"최민수", "010-3333-3333"}, {"김철수", "010-1111-1111"}, {"박영희", "010-2222-2222"}};
		assertEquals(3, GaUtil.getPhoneNoListNum());
		// The list is flat: each contact's name, then number, in name order.
		assertArrayEquals(new String[] {"김철수", "010-1111-1111", "박영희", "010-2222-2222", "최민수", "010-3333-3333"},
				GaUtil.getPhoneNoList());

		Contacts.people = new String[][] {};
		assertEquals(0, GaUtil.getPhoneNoListNum());
		// No contacts give a count of 0 and a null list rather than an empty array.
		assertNull(GaUtil.getPhoneNoList());
	}

	@Test
	public void webViewPopupPostsShowsAndCloses() {
		iCrimsonHeart_t activity = StoreHost.start(iCrimsonHeart_t.class).get();
		GaUtil.openWebViewPopupWithPostParam("http://localhost/notice", "a+b=c", 300, 200);
		StoreHost.idle();
		WebView page = GaUtil.webView;
		ShadowPostingWebView shadow = Shadow.extract(page);
		assertEquals("http://localhost/notice", shadow.postedUrl);
		// The post body carries the parameter with + turned into !, followed by encoding_type=0.
		assertEquals("data=a!b=c&encoding_type=0", new String(shadow.postedData));
		assertTrue(GaUtil.IsActiveWebViewPopup());
		// The popup is active once the page starts loading but shows only after onPageFinished.
		assertFalse(GaUtil.IsShowWebViewPopup());

		shadow.getWebViewClient().onPageFinished(page, "http://localhost/notice");
		StoreHost.idle();
		assertTrue(GaUtil.IsShowWebViewPopup());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) page.getLayoutParams();
		// Shown at the requested 300 by 200 size, centred in its frame.
		assertEquals(Arrays.asList(300, 200, Gravity.CENTER), Arrays.asList(params.width, params.height, params.gravity));

		// the page's bridge: a link opens in the browser, close hides the popup
		GaUtil.WebViewBridge bridge = (GaUtil.WebViewBridge) shadow.getJavascriptInterface("webview");
		// The bridge is registered under the name webview; openURL starts an ACTION_VIEW activity
		// for the link.
		bridge.openURL("http://localhost/event");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList(Intent.ACTION_VIEW, "http://localhost/event"), Arrays.asList(browse.getAction(), browse.getDataString()));
		bridge.close();
		StoreHost.idle();
		// close hides the view and clears both the active and the shown flag.
		assertEquals(View.GONE, page.getVisibility());
		assertFalse(GaUtil.IsActiveWebViewPopup());
		assertFalse(GaUtil.IsShowWebViewPopup());

		// closed before the page finished: it never shows
		GaUtil.openWebViewPopup("http://localhost/notice", 300, 200);
		StoreHost.idle();
		WebView late = GaUtil.webView;
		GaUtil.closeWebViewPopup();
		// A page that finishes after closeWebViewPopup must not show the popup, and the closed
		// view is already detached.
		shadowOf(late).getWebViewClient().onPageFinished(late, "http://localhost/notice");
		StoreHost.idle();
		assertFalse(GaUtil.IsShowWebViewPopup());
		assertNull(late.getParent());

		GaUtil.activityFinish();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void vibrationPlaysAndStops() {
		Context context = StoreHost.start(iCrimsonHeart_t.class).get();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		GaUtil.playVib(300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		GaUtil.stopVib();
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	@Test
	public void rootChecksFindNoRootHere() {
		StoreHost.start(iCrimsonHeart_t.class);
		// Neither root check finds anything in the test environment.
		assertFalse(GaUtil.IsRooted());
		assertFalse(GaUtil.CheckHProcess());
	}
}
