/*
 * Runs MainActivity under Robolectric with the Play services stubs and checks what it tells its
 * WebView page. The RecordingWebView shadow logs each loadUrl call, and the urls() and told()
 * helpers read that log back after idling the main looper so posted work has run. Each test calls
 * setup() to start the activity and take the "Android" bridge object, then drives it as the page
 * would. It asserts on the URLs sent, dialogs, started activities and the static stores in Games,
 * which build() empties first because they outlive a test.
 */
package couk.craigfisk.jumpyman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingWebView.class)
public class MainActivityTest {

	/** Keeps every URL that the activity loads, so that the test reads all it told the page. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * The list lives as long as the shadowed WebView; tests clear it through urls() to see
		 * only what a later step sends.
		 */
		final List<String> urls = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// Passing the call on keeps ShadowWebView's own record of the last URL.
			super.loadUrl(url);
		}
	}

	private static final String IN = "javascript:gameServicesBtn('in')";
	private static final String OUT = "javascript:gameServicesBtn('out')";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MainActivity.WebAppInterface page;

	@Before
	public void build() {
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		Games.Leaderboards.scores.clear();
		Games.Achievements.unlocked.clear();
	}

	/** Starts the activity as the launcher does, and takes the object that the page calls "Android". */
	private void setup() {
		controller.setup();
		// getJavascriptInterface gives the object the activity registered under the name
		// "Android", which is what the page's script calls.
		page = (MainActivity.WebAppInterface) shadowOf((WebView) activity.findViewById(R.id.webview))
				.getJavascriptInterface("Android");
	}

	private String told() {
		List<String> urls = urls();
		// Throws IndexOutOfBoundsException when nothing was loaded, so a test expecting a message
		// fails.
		return urls.get(urls.size() - 1);
	}

	private String dialogMessage() {
		// Idling runs work posted to the main thread, such as a dialog shown from another thread;
		// if no dialog was shown, getLatestAlertDialog is null and the test fails.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private List<String> urls() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((RecordingWebView) Shadow.extract(activity.findViewById(R.id.webview))).urls;
	}

	@Test
	public void start() throws Exception {
		controller.create();
		// Only create() has run, so exactly one URL, the bundled page, has been loaded.
		assertEquals(Arrays.asList("file:///android_asset/index.html"), urls());
		assertNotNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android"));
		// The stub AdView keeps the last request, so non-null means loadAd ran during create().
		assertNotNull(((AdView) activity.findViewById(R.id.adView)).loaded);
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				activity.getWindow().getDecorView().getSystemUiVisibility());
		assertTrue(Arrays.asList(activity.getAssets().list("")).contains("index.html"));
	}

	@Test
	public void lifecycleDrivesThePage() {
		setup();
		page.gPlusSignIn();
		// Drops the sign-in messages so the next assert sees only what pause sends.
		urls().clear();
		controller.pause();
		assertEquals(Arrays.asList("javascript:window.stop()"), urls());
		controller.stop();
		// The page gets IN here even though sign-in gave OUT, so after stop the client is no
		// longer connected.
		page.connectionCheck();
		assertEquals(IN, told());
		urls().clear();
		controller.restart();
		// The expected list fixes both the count and the order, so an extra or reordered message
		// from the lifecycle methods fails here.
		assertEquals(Arrays.asList("javascript:window.start()", "javascript:window.updateSize()",
				"javascript:window.start()", "javascript:window.updateSize()", IN, IN), urls());
		urls().clear();
		controller.resume();
		assertEquals(Arrays.asList("javascript:window.start()", "javascript:window.updateSize()",
				"javascript:window.checkSignOut()", IN), urls());
		// Focus must add LAYOUT_STABLE on top of the flags set in create().
		controller.windowFocusChanged(true);
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
				& View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0);
	}

	@Test
	public void signInTellsThePageOut() {
		setup();
		page.gPlusSignIn();
		// The stub client connects synchronously, so OUT has already been sent when gPlusSignIn
		// returns.
		assertEquals(OUT, told());
	}

	@Test
	public void signOutTellsThePageIn() {
		setup();
		page.gPlusSignIn();
		page.gPlusSignOut();
		assertEquals(IN, told());
		page.connectionCheck();
		// A later check also gives IN, so sign-out leaves the client not connected, not only the
		// page told.
		assertEquals(IN, told());
	}

	@Test
	public void connectionCheckTellsTheState() {
		setup();
		page.connectionCheck();
		assertEquals(IN, told());
		page.gPlusSignIn();
		urls().clear();
		page.connectionCheck();
		// Clearing first proves connectionCheck sends exactly one message.
		assertEquals(Arrays.asList(OUT), urls());
	}

	@Test
	public void failureWithResolutionStartsItOnceAndOkConnects() {
		setup();
		// A non-null Intent makes the stub report a resolution, so the activity starts that screen
		// for a result.
		ConnectionResult result = new ConnectionResult(new Intent("resolve"));
		activity.onConnectionFailed(result);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(9001, shadow.getNextStartedActivityForResult().requestCode);
		activity.onConnectionFailed(result);
		// A second failure while the first resolution is pending must not start another screen.
		assertNull(shadow.getNextStartedActivityForResult());
		// RESULT_OK for request 9001 makes the activity connect, and the stub connects at once, so
		// OUT follows.
		shadow.receiveResult(new Intent("resolve"), Activity.RESULT_OK, null);
		assertEquals(OUT, told());
	}

	@Test
	public void failuresWithoutRemedyShowTheirErrorsAndSuspensionReconnects() {
		setup();
		// A null Intent means no resolution, so the fallback message is shown and the page stays
		// IN.
		activity.onConnectionFailed(new ConnectionResult(null));
		assertEquals(activity.getString(R.string.signin_other_error), dialogMessage());
		assertEquals(IN, told());
		shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.signin_failure), dialogMessage());
		assertEquals(IN, told());
		// Suspension must reconnect; with the stub connecting at once, OUT follows.
		activity.onConnectionSuspended(1);
		assertEquals(OUT, told());
	}

	@Test
	public void scoreReachesTheLeaderboardOnlyWhileSignedIn() {
		setup();
		page.submitScore(3);
		// Before sign-in the score never reaches the static map.
		assertTrue(Games.Leaderboards.scores.isEmpty());
		page.gPlusSignIn();
		page.submitScore(7);
		// Scores are keyed by the id in the mainLeaderboard string resource.
		assertEquals(Long.valueOf(7), Games.Leaderboards.scores.get(activity.getString(R.string.mainLeaderboard)));
	}

	@Test
	public void achievementUnlocksOnlyWhileSignedIn() {
		setup();
		page.unlockAchievement("first");
		assertTrue(Games.Achievements.unlocked.isEmpty());
		page.gPlusSignIn();
		page.unlockAchievement("first");
		assertEquals(Arrays.asList("first"), new ArrayList<>(Games.Achievements.unlocked));
	}

	@Test
	public void leaderboardsShowWhileSignedInElseTheDialog() throws Exception {
		setup();
		// The page calls in on the bridge's own thread, which has no looper.
		Thread bridge = new Thread(page::showLeaderboard);
		// join waits for the call to end; dialogMessage then idles the main looper so a dialog
		// posted there is shown.
		bridge.start();
		bridge.join();
		assertEquals(activity.getString(R.string.leaderboards_not_available), dialogMessage());
		page.gPlusSignIn();
		page.showLeaderboard();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// 5001 is the leaderboard request code, distinct from sign-in's 9001.
		assertEquals(5001, started.requestCode);
		urls().clear();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// A cancelled leaderboard result must send the page nothing.
		assertTrue(urls().isEmpty());
		assertEquals(activity.getString(R.string.leaderboards_not_available), dialogMessage());
	}

	@Test
	public void advertHidesAndShowsWithAFreshRequest() {
		setup();
		AdView adView = activity.findViewById(R.id.adView);
		AdRequest first = adView.loaded;
		page.hideAdvert();
		assertEquals(View.GONE, adView.getVisibility());
		page.showAdvert();
		assertEquals(View.VISIBLE, adView.getVisibility());
		// assertNotSame shows showAdvert loaded a new AdRequest rather than the first one.
		assertNotSame(first, adView.loaded);
	}
}
