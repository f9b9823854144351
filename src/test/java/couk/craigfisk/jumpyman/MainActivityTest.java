package couk.craigfisk.jumpyman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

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
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingWebView.class)
public class MainActivityTest {

	/** Keeps every URL that the activity loads, so that the test reads all it told the page. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		final List<String> urls = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void build() {
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
	}

	private List<String> urls() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((RecordingWebView) Shadow.extract(activity.findViewById(R.id.webview))).urls;
	}

	@Test
	public void start() throws Exception {
		controller.create();
		assertEquals(Arrays.asList("file:///android_asset/index.html"), urls());
		assertNotNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android"));
		assertNotNull(((AdView) activity.findViewById(R.id.adView)).loaded);
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				activity.getWindow().getDecorView().getSystemUiVisibility());
		assertTrue(Arrays.asList(activity.getAssets().list("")).contains("index.html"));
	}
}
