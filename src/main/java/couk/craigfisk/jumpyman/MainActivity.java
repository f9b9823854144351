/*
 * Runs an HTML/JavaScript game from the app's assets inside a WebView, alongside a banner ad and
 * Google Play Games sign-in, leaderboards and achievements. The page calls the inner bridge
 * object, registered as "Android", to submit scores, unlock achievements, sign in or out, show or
 * hide the ad and open leaderboards. The activity answers the page by loading javascript: URLs,
 * mostly gameServicesBtn('in') or gameServicesBtn('out') depending on whether the API client is
 * connected. The sign-in flags are shared by the bridge, onConnectionFailed and onActivityResult,
 * and the client built in onCreate must exist before any bridge call arrives.
 */
package couk.craigfisk.jumpyman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

/**
 * Acts as its own connection listener, so every connect attempt ends in onConnected or
 * onConnectionFailed here.
 */
public class MainActivity extends Activity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/*
	 * Exposed to the page's JavaScript as "Android"
	 */
	public class WebAppInterface {
		/**
		 * Holds the activity passed in onCreate; showLeaderboard casts it back to Activity to
		 * build its dialog.
		 */
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Bridge methods are called on a WebView background thread rather than the UI thread; a
		 * score sent while disconnected is dropped, not queued.
		 */
		@JavascriptInterface
		public void submitScore(int newScore) {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.mainLeaderboard), newScore);
			}
		}
		
		/**
		 * The achievement ID comes straight from the page and is passed on unchanged; nothing is
		 * sent while disconnected.
		 */
		@JavascriptInterface
		public void unlockAchievement(String achievement){
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				Games.Achievements.unlock(mGoogleApiClient,
					achievement);
			}
		}

		/**
		 * The flag is set before connecting, so that a failed connect is treated as user-requested
		 * in onConnectionFailed and starts resolution instead of only updating the button.
		 */
		@JavascriptInterface
		public void gPlusSignIn() {
			mSignInClicked = true;
			mGoogleApiClient.connect();
		}
		
		@JavascriptInterface
		public void hideAdvert() {
			// View changes must happen on the UI thread, and this call arrives on a bridge thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdView.setVisibility(View.GONE);
				}
			});
		}
		
		@JavascriptInterface
		public void showAdvert() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each call makes the ad visible again and requests a new ad rather than
					// reusing the last one.
					mAdView.setVisibility(View.VISIBLE);
					AdRequest.Builder adBuilder = new AdRequest.Builder();
					// test device ID
					adBuilder.addTestDevice("63265D0AD898D30EA4F6931CF6AF3EA8");
					AdRequest adRequest = adBuilder.build();
					mAdView.loadAd(adRequest);
				}
			});
		}

		@JavascriptInterface
		public void gPlusSignOut() {
			// Clearing the flag keeps a later connection failure from opening the sign-in
			// resolution.
			mSignInClicked = false;
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			// loadUrl must run on the WebView's thread, so the page callback is queued with post.
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('in')");
				}
			});
		}

		/**
		 * The page learns the state through the asynchronous gameServicesBtn callback, not through
		 * a return value.
		 */
		@JavascriptInterface
		public void connectionCheck() {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				myWebView.post(new Runnable() {
					@Override
					public void run() {
						myWebView.loadUrl("javascript:gameServicesBtn('out')");
					}
				});
			} else {
				myWebView.post(new Runnable() {
					@Override
					public void run() {
						myWebView.loadUrl("javascript:gameServicesBtn('in')");
					}
				});
			}
		}

		@JavascriptInterface
		public void showLeaderboard() {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				// onActivityResult only handles RC_SIGN_IN, so the result of this screen is
				// ignored.
				startActivityForResult(
						Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
						RC_UNUSED);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseGameUtils
								.makeSimpleDialog((Activity) mContext,
										getString(R.string.leaderboards_not_available))
								.show();
					}
				});
			}
		}
	}

	// Boolean variables to maintain a Google Play Game Services connection
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Starts true, so the first failed connect resolves even without a click; onConnectionFailed
	 * clears it on first use.
	 */
	private boolean mAutoStartSignInflow = true;
	private boolean mSignInClicked = false;
	boolean mExplicitSignOut = false;
	boolean mInSignInFlow = false;

	/**
	 * onActivityResult matches this code to know the sign-in resolution screen has returned.
	 */
	private static int RC_SIGN_IN = 9001; // request code for sign-in

	private WebView myWebView; // WebView reference
	private GoogleApiClient mGoogleApiClient; // Google play game services
												// reference
	private AdView mAdView; // Admob reference
	private View popupView;
	private PopupWindow pwindo;

	private static final int RC_UNUSED = 5001;

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Stops a second resolution while one is pending; onActivityResult or a failed resolve
		// clears the flag.
		if (mResolvingConnectionFailure) {
			return;
		}

		// Only a user-requested or first automatic failure gets a resolution; both flags are
		// cleared, so later failures just refresh the button.
		if (mSignInClicked || mAutoStartSignInflow) {
			mAutoStartSignInflow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			if (!BaseGameUtils
					.resolveConnectionFailure(this, mGoogleApiClient, result,
							RC_SIGN_IN, getString(R.string.signin_other_error))) {
				// A false result means no resolution is pending, so the flag is reset to allow a
				// later attempt.
				mResolvingConnectionFailure = false;
			}
		}

		// 'out' tells the page the player is signed in and should see a sign-out button; 'in' the
		// reverse.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('out')");
				}
			});
		} else {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('in')");
				}
			});
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// connect is asynchronous, so the check just after it is usually false and the button
		// shows 'in' until onConnected posts 'out'.
		mGoogleApiClient.connect();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('out')");
				}
			});
		} else {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('in')");
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the activity also halts the game loop through the page's window.stop.
		myWebView.loadUrl("javascript:window.stop()");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resize the game views
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		ViewGroup.LayoutParams mainParams = mainLayout.getLayoutParams();
		// Forces the root layout to fill the screen after coming back to the foreground.
		mainParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mainParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mainLayout.setLayoutParams(mainParams);

		ViewGroup.LayoutParams webparams = myWebView.getLayoutParams();
		webparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		webparams.height = ViewGroup.LayoutParams.MATCH_PARENT;

		// Restart the game script
		myWebView.loadUrl("javascript:window.start()");

		// Update the size
		myWebView.loadUrl("javascript:window.updateSize()");

		// Checks google auth is still connected
		myWebView.loadUrl("javascript:window.checkSignOut()");

		// Refreshes the button since the connection may have changed while the activity was
		// hidden.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('out')");
				}
			});
		} else {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('in')");
				}
			});

		}
	}

	@Override
	public void onRestart() {
		// Runs before onStart on return from stop, so start and updateSize are sent here and again
		// in onStart and onResume.
		super.onRestart();
		// Restart the game script
		myWebView.loadUrl("javascript:window.start()");
		myWebView.loadUrl("javascript:window.updateSize()");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('out')");
				}
			});
		} else {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('in')");
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can return the WebView and ad views below.
		setContentView(R.layout.activity_main);

		// Initialise the game view
		myWebView = (WebView) findViewById(R.id.webview);

		// This 'adds' the Android java code to the Javascript code.
		myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

		// Create the Google Api Client with access to Games
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

		// Load adverts
		mAdView = (AdView) findViewById(R.id.adView);
		// The test device entry marks that device so it receives test ads.
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		// test device ID
		adBuilder.addTestDevice("63265D0AD898D30EA4F6931CF6AF3EA8");
		AdRequest adRequest = adBuilder.build();
		mAdView.loadAd(adRequest);

		// Enable JavaScript features in the Web Controller
		WebSettings webSettings = myWebView.getSettings();
		// JavaScript must be on for both the game and the "Android" bridge to work.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(true);

		// Rendering priority and cache mode
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Loads resources fresh each time instead of from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Finally load the file that contains the game resources
		myWebView.loadUrl("file:///android_asset/index.html");

		// sets the immersive mode using the following flags
		int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// Hides the status and navigation bars at launch; onWindowFocusChanged reapplies the
		// flags.
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied each time the window regains focus, for example after a dialog or the sign-in
		// screen closes.
		if (hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The page is restarted and resized each time the activity becomes visible.
		myWebView.loadUrl("javascript:window.start()");
		myWebView.loadUrl("javascript:window.updateSize()");

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('out')");
				}
			});
		} else {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('in')");
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Nothing in onStart reconnects, so after a stop the button shows 'in' until the page
		// calls gPlusSignIn.
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The client is connected when this runs, so this branch normally posts 'out'.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('out')");
				}
			});
		} else {
			myWebView.post(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl("javascript:gameServicesBtn('in')");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Only the sign-in resolution result is handled; other request codes fall through
		// untouched.
		if (request == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			// On success the client reconnects, which ends in onConnected; otherwise an error
			// dialog with the signin_failure text appears.
			if (response == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this, request, response,
						R.string.signin_failure);
			}
		}
	}
}
