/*
 * Connects a Unity game to Android services: in-app billing through IabHelper, Google account
 * sign-in and Play Games through two separate GoogleApiClient instances, GCM token handling, and
 * IgawCommon session and deep-link hooks. Every result goes back to Unity through
 * UnityPlayer.UnitySendMessage, addressed to a named game object and mostly carried as a JSON
 * string. Sign-in runs in order: the Auth client signs in first, and on success the Games client
 * connects; the stored sign-in JSON is sent only once both are connected. The billing calls share
 * mHelper and mPurchase: IAPInit creates the helper, buy or restore fills mPurchase, and consume
 * clears it. mGoogleSelectSignin tells onActivityResult which client a RC_SIGN_IN result belongs
 * to, and the static Instance set in onCreate is the context the billing calls use.
 */
package com.NORRETIX.LoA.wt.googleplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.NORRETIX.LoA.wt.googleplay.util.IabBroadcastReceiver;
import com.NORRETIX.LoA.wt.googleplay.util.IabHelper;
import com.NORRETIX.LoA.wt.googleplay.util.IabResult;
import com.NORRETIX.LoA.wt.googleplay.util.Inventory;
import com.NORRETIX.LoA.wt.googleplay.util.Purchase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.iid.InstanceID;
import com.igaworks.IgawCommon;
import com.igaworks.interfaces.DeferredLinkListener;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements 	IabBroadcastReceiver.IabBroadcastListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Unity game object that receives the results of sign-in, sign-out and revoke-access.
	 */
	private static final String UnityGOSign		= "GoogleOAuth";

	/**
	 * Unity object for billing results; it receives CallbackIAPInit, CallbackIAPBuy,
	 * CallbackIAPRestore and CallbackIAPConsume.
	 */
	private static String UnityGOIAP 		= "GoogleIAP";
	/**
	 * Unity object for achievement loading results (CallbackGPGLoadAchievements).
	 */
	private static String UnityGPG				= "GooglePG";
	private static String TAG_GCM					= "GCM";
	/**
	 * Unity object that receives the GCM token and the notice that it was deleted.
	 */
	private static String UnityGcmReceiver		= "GCMReceiver";

//////////////////////////////////////////////////////////////////////////////////
////								Variable
	public static final int REQUEST_ACHIEVEMENTS		= 1002;
	/**
	 * onActivityResult has branches for only two codes, RC_SIGN_IN and REQUEST_RESOLVE_ERROR, so
	 * results for the leaderboard and achievement screens go only to the billing helper check and
	 * to super.
	 */
	private static final int REQUEST_LEADERBOARD		= 1003;

	/**
	 * This one code serves both the Auth sign-in intent and the Play Games connection resolution;
	 * mGoogleSelectSignin decides how onActivityResult reads the result.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Used by the second resolution path in onConnectionFailed and by ErrorDialogFragment; its
	 * result reconnects whichever client is idle.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	/**
	 * Passed to the availability error dialog in checkPlayServices; onActivityResult has no branch
	 * of its own for it.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	static final String TAG_GPG = "GPG";
	static final String TAG_GIAP = "IAPPuglin";
	private static final String TAG_GSIGN = "GoogleSignIn";

	/**
	 * Bundle key that saves mResolvingError in onSaveInstanceState; onCreate reads it back.
	 */
	private static final String STATE_RESOLVING_ERROR = "resolving_error";
	/**
	 * Set while a REQUEST_RESOLVE_ERROR resolution or error dialog is open, so onConnectionFailed
	 * does not open a second one; cleared when the result returns or the dialog is dismissed.
	 */
	private boolean mResolvingError = false;
	/**
	 * Set while a Games sign-in resolution is running; onConnectionFailed returns at once while it
	 * is true. The PlayGames branch of onActivityResult clears it.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * True until the first connection failure enters the Games resolution path. After that, only
	 * mGPGSSignInClicked can route a failure there.
	 */
	private boolean mAutoStartSignInflow = true;
	/**
	 * Set when GPGSSignin builds the Games client, so that client's first failed connect goes
	 * through the Games resolution path.
	 */
	private boolean mGPGSSignInClicked = false;

	/**
	 * Intent for RegistrationIntentService, which onCreate starts once Play services are
	 * confirmed.
	 */
	private Intent mGCMintent;

	/**
	 * Assigned in onCreate. IAPInit, IAPRestore, IAPBuy and IAPConsume use it as their activity,
	 * so onCreate must have run before any of them is called.
	 */
	public static MainActivity Instance = null;
	/**
	 * Play Games client. GPGSSignin builds it, so it stays null until then, and every Games call
	 * checks for null first.
	 */
	private GoogleApiClient mGoogleApiClientGPGS;


//-------------------------------------------------------------//
//////////////			IAP
	enum EGoogleSignin
	{
		/**
		 * Auth means the next RC_SIGN_IN result comes from the account picker; PlayGames means it
		 * comes from a Games connection resolution.
		 */
		Auth,
		PlayGames
	}
	/**
	 * Set to PlayGames by GPGSSignin and back to Auth whenever GoogleSignInInit starts Auth
	 * sign-in.
	 */
	private EGoogleSignin mGoogleSelectSignin = EGoogleSignin.Auth;

	// The helper object
	IabHelper mHelper;
	// Provides purchase notification while this app is running
	IabBroadcastReceiver mBroadcastReceiver;

	/**
	 * Last purchase from a buy or restore. IAPConsume consumes this object, and the consume
	 * listener sets it back to null.
	 */
	Purchase mPurchase;

	// arbitrary request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * Set by GoogleChangeAccount. The next successful sign-in then sends Unity only "OK", skips
	 * building mJsonSignin and does not start Games sign-in.
	 */
	boolean m_bChangeAccount;

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Handles restore. Only the first owned "inapp" SKU is reported; when none are owned,
		// Unity gets an empty string instead of JSON.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(MainActivity.TAG_GIAP, "Query inventory finished.");
			// The helper is null after onDestroy or a failed setup, so a query that finishes late
			// does nothing.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				// On failure Unity gets no restore callback; the error is only logged and shown in
				// an alert.
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG_GIAP, "Query inventory was successful.");

			List<String> list = inventory.getAllOwnedSkus("inapp");

			if(list.size()==0)
			{
				// not space data
				try {
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPRestore", "");
				}
				catch (Exception e){
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
			}
			else
			{
				// Only the first SKU is taken. With two owned SKUs A and B, only A is reported and
				// held in mPurchase; B shows up in a later restore once A has been consumed.
				String rtn = list.get(0);
				Log.d(TAG_GIAP, "sku name: " + rtn);
				// Kept so that IAPConsume can consume a restored purchase as well as a newly
				// bought one.
				mPurchase = inventory.getPurchase(rtn);

//////////////////
				JSONObject json = new JSONObject();
				try
				{
					// Every billing callback uses the same five keys (OrderId, Response, Sku,
					// Payload, Token), so Unity can parse them all the same way.
					json.put("OrderId", mPurchase.getOrderId());
					json.put("Response", result.getResponse());
					json.put("Sku", mPurchase.getSku());
					json.put("Payload", mPurchase.getDeveloperPayload());
					json.put("Token", mPurchase.getToken());
				}
				catch (JSONException e)
				{
					Log.d(TAG_GIAP, e.getMessage());
				}

				try {
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPRestore", json.toString());
				}
				catch (Exception e){
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
//////////////////
			}

			Log.d(TAG_GIAP, "Initial inventory query finished");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			// On failure the same five keys are sent, with empty strings, and Response carries the
			// result code Unity can check.
			if (result.isFailure()) {
//////////////////
				JSONObject json = new JSONObject();
				try
				{
					json.put("OrderId", "");
					json.put("Response", result.getResponse());
					json.put("Sku", "");
					json.put("Payload", "");
					json.put("Token", "");
				}
				catch (JSONException e)
				{
					Log.e(TAG_GIAP, e.getMessage());
				}

				try {
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPBuy", json.toString());
				}
				catch (Exception e){
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
//////////////////

				return;
			}

			// Kept for IAPConsume; each new purchase replaces the previous reference.
			mPurchase = purchase;

//////////////////
			JSONObject json = new JSONObject();
			try
			{
				json.put("OrderId", purchase.getOrderId());
				json.put("Response", result.getResponse());
				json.put("Sku", purchase.getSku());
				json.put("Payload", purchase.getDeveloperPayload());
				json.put("Token", purchase.getToken());
			}
			catch (JSONException e)
			{
				Log.d(TAG_GIAP, e.getMessage());
			}

			try {
				UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPBuy", json.toString());
			}
			catch (Exception e){
				Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
			}
//////////////////
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null) return;

			// Cleared before the result is checked, so a failed consume also drops the purchase;
			// to retry, IAPRestore must load it again.
			mPurchase = null;

			// Both branches send identical JSON, so Unity tells success from failure only by the
			// Response value.
			if (result.isSuccess()) {
//////////////////
				JSONObject json = new JSONObject();
				try
				{
					json.put("OrderId", purchase.getOrderId());
					json.put("Response", result.getResponse());
					json.put("Sku", purchase.getSku());
					json.put("Payload", purchase.getDeveloperPayload());
					json.put("Token", purchase.getToken());
				}
				catch (JSONException e)
				{
					Log.d(TAG_GIAP, e.getMessage());
				}

				try {
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPConsume", json.toString());
				}
				catch (Exception e){
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
//////////////////
			} else {
//////////////////
				JSONObject json = new JSONObject();
				try
				{
					json.put("OrderId", purchase.getOrderId());
					json.put("Response", result.getResponse());
					json.put("Sku", purchase.getSku());
					json.put("Payload", purchase.getDeveloperPayload());
					json.put("Token", purchase.getToken());
				}
				catch (JSONException e)
				{
					Log.d(TAG_GIAP, e.getMessage());
				}

				try {
					UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPConsume", json.toString());
				}
				catch (Exception e){
					Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
				}
			}

			Log.d(TAG_GIAP, "End consumption flow.");
		}
	};
//-------------------------------------------------------------//


	////////////////////////////////
	// Play Services
	private GoogleApiClient mGoogleApiClient;

	// Android Application
	private View	decorView;
	/**
	 * Bit mask of system UI flags, built in onCreate and applied in onWindowFocusChanged.
	 */
	private int		uiOption;
//-------------------------------------------------------------//

	private static final String DIALOG_ERROR = "dialog_error";


//////////////////////////////////////////////////////////////////////////////////
////////										Resume Pause
//////////////////////////////////////////////////////////////////////////////////
	@Override
		protected void onPause() {
			super.onPause();

			// Ends the IgawCommon session on pause; onResume starts it again.
			IgawCommon.endSession();
		}

		@Override
		protected void onStop() {
			super.onStop();

			// Both clients are disconnected on stop, but onResume reconnects only the Auth client.
			// The Games client reconnects through GPGSSignin, GoogleSignInInit or
			// onConnectionSuspended.
			if(mGoogleApiClientGPGS != null)
				mGoogleApiClientGPGS.disconnect();

			if (mGoogleApiClient != null) {
				Log.d(TAG_GSIGN,"onStop... disconnect");

				if (mGoogleApiClient.isConnected()) {
					mGoogleApiClient.disconnect();
				}
			}
		}

		@Override
		protected void onResume() {
			super.onResume();

			IgawCommon.startSession(this);

			// Stays null until GoogleSignInInit first runs, so a resume before sign-in starts does
			// nothing here.
			if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
				Log.d(TAG_GSIGN,"onResume... connect");

				mGoogleApiClient.connect();
			}
		}


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			//Call it for automation setting of Native Activity
			IgawCommon.startApplication(this);

			decorView = getWindow().getDecorView();
			uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			// The layout flags make content draw under the hidden bars. IMMERSIVE_STICKY lets a
			// swipe show the bars only for a moment.
			uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
			uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // hide navigation bar and status bar permanently

			// A deferred link URL is opened with a browsable VIEW intent. If startActivity throws,
			// for example ActivityNotFoundException when no app can handle the URL, the stack
			// trace is printed and the link is dropped.
			IgawCommon.setDeferredLinkListener(this, new DeferredLinkListener() {
				@Override
				public void onReceiveDeeplink(String url) {
					try {
						Log.i("IGAWORKS", "Facebook Deeplink: " + url);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			// Restoring the flag keeps an activity recreated during a resolution from starting a
			// second one.
			mResolvingError = savedInstanceState != null
					&& savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

			// Android Application Resolve - Screen
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Set before the Play services check. That check may call finish(), but Instance is
			// assigned either way.
			Instance = this;

			// Token registration starts only when Play services report SUCCESS. Otherwise
			// checkPlayServices has already shown a fix-up dialog or closed the activity.
			if (checkPlayServices()) {
				Log.d(TAG_GCM, "Start Play Service");

				mGCMintent= new Intent(this, RegistrationIntentService.class);
				startService(mGCMintent);
			} else {
				Log.d(TAG_GCM, "false == Play Service");
			}
		}

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			if (hasFocus) {
				// The flags are applied again 700 ms after each time focus returns, so the bars
				// are hidden again after dialogs or other windows showed them.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						decorView.setSystemUiVisibility(uiOption);
					}
				}, 700);
			}
		}




//////////////////////////////////////////////////////////////////////////////////
////////										GCM
//////////////////////////////////////////////////////////////////////////////////
		public String GetGCMSenderID()
		{
			// The sender ID comes from the app_id string resource.
			return getString(R.string.app_id);
		}

		/**
		 * Sends the raw token to GCMReceiver.GCMToken, unwrapped and not JSON.
		 */
		public void SendUnityGCMToken(String GcmToken)
		{
			try {
				UnityPlayer.UnitySendMessage(UnityGcmReceiver, "GCMToken", GcmToken);
			}
			catch (Exception e){
				Log.e(TAG_GCM, "UnitySendMessage failed" + e.getMessage());
			}
		}

		/**
		 * InstanceID.deleteToken does blocking network I/O, so it runs in an AsyncTask's
		 * background method. Unity is told only on success; after an IOException, Unity gets no
		 * callback.
		 */
		public void DeleteGCMToken()
		{
			// deleteToken
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
						// Uses the sender ID from GetGCMSenderID with the GCM scope.
						instanceID.deleteToken(GetGCMSenderID(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);

						SendUnityGCMDeleteToken();
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}

					return msg;
				}
			}.execute(null, null, null);
		}

		public void SendUnityGCMDeleteToken()
		{
			try {
				UnityPlayer.UnitySendMessage(UnityGcmReceiver, "callBackGCMDeleteToken", "");
			}
			catch (Exception e){
				Log.e(TAG_GCM, "UnitySendMessage failed" + e.getMessage());
			}
		}

		/**
		 * Returns true only on ConnectionResult.SUCCESS. A user-fixable error shows the Play
		 * services dialog; any other error closes the activity. Both failure cases return false.
		 */
		private boolean checkPlayServices() {
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(this);
			if (result != ConnectionResult.SUCCESS)
			{
				if(googleAPI.isUserResolvableError(result))
				{
					googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
				else
				{
					Log.i(TAG_GCM, "This device is not supported.");
					finish();
				}
				return false;
			}
			return true;
		}

//////////////////////////////////////////////////////////////////////////////////
////////										IAP in-app-purchase
//////////////////////////////////////////////////////////////////////////////////
		@Override
		protected void onDestroy()
		{
			// The receiver is unregistered and the helper disposed. Setting mHelper to null makes
			// the billing listeners return early if a callback arrives later.
			super.onDestroy();
			// very important:
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}
			// very important:
			Log.d(TAG_GIAP, "Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		}

		/**
		 * Called by IabBroadcastReceiver when purchases change. The receiver is registered only
		 * after helper setup succeeds, and the result reaches Unity as CallbackIAPRestore.
		 */
		public void receivedBroadcast()
		{
			// Received a broadcast notification that the inventory of items has changed
			Log.d(TAG_GIAP, "Received broadcast notification. Querying inventory.");
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A RC_SIGN_IN result is read according to the flow most recently selected in
		// mGoogleSelectSignin.
		if (requestCode == RC_SIGN_IN) {
			switch(mGoogleSelectSignin)
			{
				case Auth:
				{
					// Auth flow: the intent carries the GoogleSignInResult from the account
					// picker.
					GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

					handleSignInResult(result);
				}
				break;
				case PlayGames:
				{
					// Clearing both flags lets later failures start resolution again. RESULT_OK
					// reconnects the Games client, a cancel is silent, and any other code shows an
					// error dialog.
					mGPGSSignInClicked = false;
					mResolvingConnectionFailure = false;
					if (resultCode == RESULT_OK) {
						mGoogleApiClientGPGS.connect();
					}
					else
					{
						if(resultCode != RESULT_CANCELED)
						{
							showActivityResultError(this, requestCode, resultCode, R.string.signin_failure);
						}
					}
				}
				break;
			}
		}
		else if(requestCode == REQUEST_RESOLVE_ERROR){
			// Reconnects the first client that is neither connecting nor connected, checking Auth
			// before Games, so at most one reconnects per result.
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				if ((!mGoogleApiClient.isConnecting()) && (!mGoogleApiClient.isConnected())) {
					Log.d(TAG_GSIGN, "REQUEST_RESOLVE_ERROR... RESULT_OK. connect");
					mGoogleApiClient.connect();
				}
				else if ((!mGoogleApiClientGPGS.isConnecting()) && (!mGoogleApiClientGPGS.isConnected())) {
					Log.d(TAG_GSIGN, "REQUEST_RESOLVE_ERROR... RESULT_OK. connect");
					mGoogleApiClientGPGS.connect();
				}
			}
		}

		// very important:
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Every request code, including the sign-in ones, is also offered to the billing
			// helper; super runs only when no helper exists or the helper declines it.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG_GIAP, "onActivityResult handled by IABUtil.");
		}
	}

	//	----------------------------------------------------------------------------
//public api
	public void IAPInit(final String Key)
	{
		// Only the first call, or the first after a failed setup, creates the helper. Later calls,
		// even with a different key, do nothing. Unity receives "0" from CallbackIAPInit on success
		// and "1" on failure.
		if (mHelper == null)
		{
			Log.d(TAG_GIAP, "Creating IAB helper.");
			// The key is passed to the helper unchanged; IAPInit does not check it.
			mHelper = new IabHelper(Instance, Key);

			// enable debug logging (for a production application, you should set this to false).
			mHelper.enableDebugLogging(false);

			// Setup is posted to the UI thread with runOnUiThread; its listener runs later, so
			// IAPInit returns before Unity gets CallbackIAPInit.
			Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG_GIAP, "Starting setup.");
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							// After a failure the helper is disposed and set to null, so a later
							// IAPInit call can retry. Unity gets "1".
							if (!result.isSuccess())
							{
								complain("Problem setting up in-app billing: " + result);
								mHelper.dispose();
								mHelper = null;
								try
								{
									UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPInit", "1");
								}
								catch (Exception e){
									Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
								}
								return;
							}
							else
							{
								// Have we been disposed of in the meantime? If so, quit.
								if (mHelper == null) return;

								// Dynamically register for broadcast messages about updated purchases.
								// The receiver must be registered after IabHelper is setup.
								if (mBroadcastReceiver != null)
									unregisterReceiver(mBroadcastReceiver);

								// Registered only after setup succeeds. Any earlier receiver is
								// unregistered first so that two are never registered at once.
								mBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
								IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
								registerReceiver(mBroadcastReceiver, broadcastFilter);

								try {
									UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPInit", "0");
								}
								catch (Exception e){
									Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
								}

							}

						}
					});
				}
			});
		}
	}
	/**
	 * Results arrive through mGotInventoryListener. If IAPInit has not succeeded, the call only
	 * logs, and Unity gets no callback.
	 */
	public void IAPRestore()
	{
		Log.d(TAG_GIAP, "IAPRestore... Querying inventory.");

		if (mHelper != null)
		{
			Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}

	/**
	 * With no helper, Unity gets an empty string (not JSON) on CallbackIAPBuy. Otherwise the
	 * purchase flow starts with RC_REQUEST; its result returns through onActivityResult to the
	 * helper and then to mPurchaseFinishedListener.
	 */
	public void 	IAPBuy (final String sku, final String payload)
	{
		if (mHelper == null) {
			Log.d(TAG_GIAP, "mHelper is null");

			try
			{
				UnityPlayer.UnitySendMessage(UnityGOIAP, "CallbackIAPBuy", "");
			}
			catch (Exception e){
				Log.e(TAG_GIAP, "UnitySendMessage failed" + e.getMessage());
			}
			return;
		}
		mHelper.launchPurchaseFlow(Instance, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	/**
	 * Consumes whatever mPurchase holds from the last buy or restore. With none, it only logs, and
	 * Unity gets no callback.
	 */
	public void 	IAPConsume()
	{
		if(mPurchase != null)
		{
			Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				}
			});
		}
		else
		{
			Log.e(TAG_GIAP, "mPurchase == null" );
		}
	}



// Helpers
	void complain(String message) {
		// Logs the message and also shows it in a modal alert with one OK button.
		Log.e(TAG_GIAP, "**** IAP Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG_GIAP, "Showing alert dialog: " + message);
		bld.create().show();
	}


//////////////////////////////////////////////////////////////////////////////////
////////										Google Sign
//////////////////////////////////////////////////////////////////////////////////
	public void GoogleChangeAccount() {
		// The flag makes the next successful sign-in report a plain "OK" instead of the account
		// JSON.
		m_bChangeAccount = true;

		GoogleSignInInit();
	}
	/**
	 * On the first call this builds the Auth client with the email scope and runs start(true).
	 * Later, a connected client with a pending mJsonSignin goes on to Play Games. Otherwise sign-in
	 * restarts with start(false).
	 */
	public void GoogleSignInInit() {
		Log.d(TAG_GSIGN, "signIn Init");

		if (mGoogleApiClient == null) //초기 값
		{
			mGoogleSelectSignin = EGoogleSignin.Auth;
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail()
					.build();

			// The activity is the callback for both clients, so onConnected and onConnectionFailed
			// cannot tell which client fired and check both clients' state.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.build();

			start(true);
		}
		else
		{
			// A non-null mJsonSignin means Auth sign-in succeeded but has not yet been reported to
			// Unity.
			if(mGoogleApiClient.isConnected() && (mJsonSignin != null))
			{
				if(mGoogleApiClientGPGS != null)
				{
					mGoogleApiClientGPGS.connect();
				}
				else
				{
					Log.d(TAG_GSIGN, "mGoogleApiClientGPGS == null");
					GPGSSignin();
				}
			}
			else
			{
				// Falls back to Auth sign-in when the client is not connected or no sign-in is
				// waiting to be reported.
				mGoogleSelectSignin = EGoogleSignin.Auth;

				start(false);
			}
		}
	}

	/**
	 * Tries silent sign-in first. Cached credentials are handled at once. Otherwise the
	 * interactive picker always launches, and when Init is true the pending silent result is also
	 * delivered to handleSignInResult through a callback.
	 */
	void start(boolean Init)
	{
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
		if (opr.isDone()) {
			// If the user's cached credentials are valid, the OptionalPendingResult will be "done"
			// and the GoogleSignInResult will be available instantly.
			Log.d(TAG_GSIGN, "Got cached sign-in");
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		} else {
			Log.d(TAG_GSIGN, "pass.. start & Start -> sign-in");
			if(Init)
			{
				// If the user has not previously signed in on this device or the sign-in has expired,
				// this asynchronous branch will attempt to sign in the user silently.  Cross-device
				// single sign-on will occur in this branch.
				opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
					@Override
					public void onResult(GoogleSignInResult googleSignInResult) {
						Log.d(TAG_GSIGN, "calll... googleSignInResult");
						handleSignInResult(googleSignInResult);
					}
				});
			}
			GoogleSignIn();
		}
	}

	/**
	 * The picker result returns to onActivityResult under RC_SIGN_IN and is read according to
	 * mGoogleSelectSignin at that time.
	 */
	void GoogleSignIn()
	{
		Log.d(TAG_GSIGN, "signIn");

		if (mGoogleApiClient != null) {
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}

	/**
	 * Play Games is signed out before Auth. Clearing mJsonSignin drops any unreported sign-in.
	 * Unity receives the sign-out status code as a string.
	 */
	public void GoogleSignOut()
	{
		// Games is signed out and disconnected only if it is connected; a Games client that is not
		// connected is left as it is.
		if(mGoogleApiClientGPGS != null)
		{
			if(mGoogleApiClientGPGS.isConnected())
			{
				mGPGSSignInClicked = false;
				Games.signOut(mGoogleApiClientGPGS);
				mGoogleApiClientGPGS.disconnect();
			}
		}

		if(mGoogleApiClient != null)
		{
			mJsonSignin = null;

			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							try
							{
								// Unity receives the numeric status code as a string, for example
								// "0" for success.
								UnityPlayer.UnitySendMessage(UnityGOSign, "CallbackGoogleSignOut", String.valueOf(status.getStatusCode()));
							}
							catch (Exception e){
								Log.e(TAG_GSIGN,"SignOut UnitySendMessage failed" + e.getMessage());
							}
						}
					});
		}
	}

	/**
	 * Unlike sign-out, this leaves mJsonSignin as it is and sends Unity an empty string.
	 */
	public void GoogleRevokeAccess() {

		if(mGoogleApiClientGPGS != null)
		{
			if(mGoogleApiClientGPGS.isConnected())
			{
				mGPGSSignInClicked = false;
				Games.signOut(mGoogleApiClientGPGS);
				mGoogleApiClientGPGS.disconnect();
			}
		}

		if(mGoogleApiClient != null)
		{
			// Unity receives an empty string whatever the status, so it cannot tell whether revoke
			// succeeded.
			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							try
							{
								UnityPlayer.UnitySendMessage(UnityGOSign, "CallbackGoogleRevokeAccess", "");
							}
							catch (Exception e){
								Log.e(TAG_GSIGN,"revokeAccess UnitySendMessage failed" + e.getMessage());
							}
						}
					});
		}
	}

	/**
	 * Shows the Play services error dialog for the code stored under DIALOG_ERROR. The dialog's
	 * own result comes back as REQUEST_RESOLVE_ERROR, and dismissing it clears mResolvingError
	 * through onDialogDismissed. Fragments need a public no-argument constructor so the framework
	 * can recreate them.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		public ErrorDialogFragment()
		{}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);

			return GoogleApiAvailability.getInstance().getErrorDialog(
					this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			((MainActivity) getActivity()).onDialogDismissed();
		}
	}

	/**
	 * Sign-in JSON waiting to be reported. It is set on Auth success and cleared once sent from
	 * onConnected or GPGSSignin, or on sign-out.
	 */
	JSONObject mJsonSignin = null;
	/**
	 * On success, builds mJsonSignin (unless changing account) and starts Games sign-in. On
	 * failure, either reopens the picker or reports the status code to Unity.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			if(m_bChangeAccount)
			{
				m_bChangeAccount = false;
				try
				{
					UnityPlayer.UnitySendMessage(UnityGOSign, "CallbackGoogleSignIn", "OK");
				}
				catch (Exception e){
					Log.e(TAG_GSIGN,"handleSignInResult.. isSuccess UnitySendMessage failed" + e.getMessage());
				}
			}
			else
			{
				mJsonSignin = new JSONObject();
				GoogleSignInAccount acct = result.getSignInAccount();

				try
				{
					// Unity receives resultcode, email, name and id; resultcode is always
					// CommonStatusCodes.SUCCESS on this path.
					mJsonSignin.put("resultcode", CommonStatusCodes.SUCCESS);
					mJsonSignin.put("email", acct.getEmail());
					mJsonSignin.put("name", acct.getDisplayName());
					mJsonSignin.put("id", acct.getId());
				}
				catch (JSONException e)
				{
					Log.e(TAG_GSIGN, e.getMessage());
				}

				// The JSON is not sent here. GPGSSignin or onConnected sends it only when the
				// Games and Auth clients are both connected.
				GPGSSignin();
			}

			// onConnected forwards mJsonSignin only when this client is connected.
			if (!mGoogleApiClient.isConnected()) {
				Log.d(TAG_GSIGN, "mGoogleApiClient: connect");

				mGoogleApiClient.connect();
			}
		} else {
			JSONObject json = new JSONObject();

			// SIGN_IN_REQUIRED reopens the picker without telling Unity. Every other status,
			// INVALID_ACCOUNT included, sends {"resultcode": code}.
			switch (result.getStatus().getStatusCode()) {
				case CommonStatusCodes.SIGN_IN_REQUIRED:
					GoogleSignIn();
					return;
				case CommonStatusCodes.INVALID_ACCOUNT:
					try {
						json.put("resultcode", result.getStatus().getStatusCode());
					} catch (JSONException e) {
						Log.e(TAG_GSIGN, e.getMessage());
					}
					break;
				default:
					try {
						json.put("resultcode", result.getStatus().getStatusCode());
					} catch (JSONException e) {
						Log.e(TAG_GSIGN, e.getMessage());
					}
					break;
			}
			try
			{
				UnityPlayer.UnitySendMessage(UnityGOSign, "CallbackGoogleSignIn", json.toString());
			}
			catch (Exception e){
				Log.e(TAG_GSIGN,"handleSignInResult.. UnitySendMessage failed" + e.getMessage());
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// A Games resolution is already showing, so further failures are ignored until its result
		// clears the flag.
		if (mResolvingConnectionFailure)
		{
			return;
		}

		// This resolution always goes through the Games client with RC_SIGN_IN, whichever client
		// failed. Once it has started, the mResolvingError block below is skipped.
		if (mGPGSSignInClicked || mAutoStartSignInflow) {
			mAutoStartSignInflow = false;
			mGPGSSignInClicked = false;
			mResolvingConnectionFailure = true;
			if (!resolveConnectionFailure(this,
					mGoogleApiClientGPGS, result,
					RC_SIGN_IN,
					getString(R.string.signin_other_error))) {
				mResolvingConnectionFailure = false;
			} else {
				return;
			}

		}

		// The second path uses REQUEST_RESOLVE_ERROR and opens at most one resolution or error
		// dialog at a time.
		if (!mResolvingError)
		{
			if (result.hasResolution()) {
				try {
					mResolvingError = true;
					result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// The resolution intent could not be sent, so the Auth client tries to connect
					// again directly.
					mGoogleApiClient.connect();
				}
			} else {
				// No resolution exists, so the error fragment is shown; the flag stays set until
				// the dialog is dismissed.
				showErrorDialog(result.getErrorCode());
				mResolvingError = true;
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		// Runs for either client. The JSON is sent only when both clients are connected and one is
		// pending, so whichever client connects second delivers it.
		if(mGoogleApiClient != null)
		{
			if(mGoogleApiClient.isConnected())
			{
				if(mGoogleApiClientGPGS != null)
				{
					if(mGoogleApiClientGPGS.isConnected())
					{
						if(mJsonSignin != null)
						{
							try {
								UnityPlayer.UnitySendMessage(UnityGOSign, "CallbackGoogleSignIn", mJsonSignin.toString());
							} catch (Exception e) {
								Log.e(TAG_GSIGN, "handleSignInResult.. isSuccess UnitySendMessage failed" + e.getMessage());
							} finally {
								// Cleared in finally, so the JSON is delivered at most once even
								// if the send throws.
								mJsonSignin = null;
							}
						}
					}
				}
			}
			else {
				Log.d(TAG_GSIGN, "mGoogleApiClient == null or isConnected() == false");
			}
		}
		else {
			Log.d(TAG_GSIGN, "mGoogleApiClient == null or isConnected() == false");
		}
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// Reconnects both clients, even though only one may have been suspended.
		if(mGoogleApiClient != null)
			mGoogleApiClient.reconnect();
		if(mGoogleApiClientGPGS != null)
			mGoogleApiClientGPGS.connect();
	}

	private void showErrorDialog(int errorCode) {
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		// Same tag as the DIALOG_ERROR key. ErrorDialogFragment reads the code from its arguments,
		// not from the tag.
		dialogFragment.show(getFragmentManager(), "dialog_error");
	}
	// Called from ErrorDialogFragment when the dialog is dismissed.
	public void onDialogDismissed() {
		mResolvingError = false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore it and avoid a second resolution after recreation.
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
	}



//////////////////////////////////////////////////////////////////////////////////
////////										Google Play Games
//////////////////////////////////////////////////////////////////////////////////

	void GPGSSignin()
	{
		Log.d(TAG_GSIGN, "GPGSSignin");

		// From here on, a RC_SIGN_IN result is read as a Games resolution result.
		mGoogleSelectSignin = EGoogleSignin.PlayGames;
		if(mGoogleApiClientGPGS == null)
		{
			// The first call builds the Games client with the games scope and connects it. Setting
			// the flag routes its first failed connect to the Games resolution path.
			mGPGSSignInClicked = true;
			mGoogleApiClientGPGS = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES)
					.build();

			mGoogleApiClientGPGS.connect();
		}
		else
		{
			// Already connected: the pending JSON is sent at once. Not connected: it connects only
			// if something is waiting to be reported.
			if(mGoogleApiClientGPGS.isConnected())
			{
				mGPGSSignInClicked = false;

				if(mJsonSignin != null)
				{
					try
					{
						UnityPlayer.UnitySendMessage(UnityGOSign, "CallbackGoogleSignIn", mJsonSignin.toString());
					}
					catch (Exception e){
						Log.e(TAG_GSIGN,"handleSignInResult.. isSuccess UnitySendMessage failed" + e.getMessage());
					}
					finally
					{
						mJsonSignin = null;
					}
				}
				else
				{
					Log.d(TAG_GSIGN,"GPGS isConnected == true mJsonSignin == null");
				}
			}
			else
			{
				if(mJsonSignin != null)
				{
					mGoogleApiClientGPGS.connect();
				}
				else
				{
					Log.d(TAG_GSIGN,"GPGS isConnected == false mJsonSignin == null");
				}
			}
		}
	}

	/**
	 * If there is no client or it is not connected, the score is dropped and Unity is not told.
	 */
	public void GPGSubmitScore(String leaderboard_id, int score)
	{
		if(mGoogleApiClientGPGS == null)
		{
			Log.d(TAG_GSIGN,"GPGSubmitScore mGoogleApiClientGPGS == null");
		}
		else
		{
			if (mGoogleApiClientGPGS.isConnected())
			{
				Games.Leaderboards.submitScore(mGoogleApiClientGPGS, leaderboard_id, score);
			}
			else
			{
				Log.d(TAG_GSIGN,"GPGSubmitScore mGoogleApiClient isConnected == false");
			}
		}
	}

	public void GPGLeaderboard(String leaderboard_id)
	{
		if(mGoogleApiClientGPGS == null)
		{
			Log.d(TAG_GSIGN, "GPGLeaderboard mGoogleApiClientGPGS == null");
		}
		else
		{
			if (mGoogleApiClientGPGS.isConnected())
			{
				// The leaderboard screen opens only with a connected Games client; otherwise the
				// call only logs.
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClientGPGS, leaderboard_id), REQUEST_LEADERBOARD);
			}
			else
			{
				Log.d(TAG_GSIGN,"GPGLeaderboard mGoogleApiClientGPGS isConnected == false");
			}
		}
	}

	public void GPGAchievementUnlock(String idx)
	{
		if(mGoogleApiClientGPGS != null)
		{
			if (mGoogleApiClientGPGS.isConnected()) {
				// Unlock is fire-and-forget; nothing reports the outcome to Unity.
				Games.Achievements.unlock(mGoogleApiClientGPGS, idx);
			}
		}
	}

	public void GPGAchievement()
	{
		if (mGoogleApiClientGPGS != null && mGoogleApiClientGPGS.isConnected()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClientGPGS), REQUEST_ACHIEVEMENTS);
		}
	}
	/**
	 * Unity gets an empty string when there is no Games client; otherwise the reply comes later
	 * through extractAchievements.
	 */
	public void   	GPGLoadAchievements ()
	{
		if (mGoogleApiClientGPGS == null)
		{
			Log.d(TAG_GPG, "GPGLoadAchievements mGoogleApiClient == null");

			try
			{
				UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", "");
			}
			catch (Exception e){
				Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
			}
		}
		else
		{
			// forceReload true asks the server for fresh data instead of a cached copy.
			PendingResult<Achievements.LoadAchievementsResult> p = Games.Achievements.load(mGoogleApiClientGPGS, true);
			p.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				@Override
				public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult)
				{
					extractAchievements(loadAchievementsResult);
				}
			});
		}
	}

	/**
	 * A failed status gives an empty string; no achievements gives {"rtn":1}; otherwise
	 * {"rtn":0,"Datas":[...]}. For example, achievement a unlocked and b locked gives
	 * {"rtn":0,"Datas":[{"Id":"a","unlocked":true},{"Id":"b","unlocked":false}]}.
	 */
	void extractAchievements(Achievements.LoadAchievementsResult loadAchievementsResult)
	{
		int rtnCode = loadAchievementsResult.getStatus().getStatusCode();

		if (rtnCode != GamesStatusCodes.STATUS_OK)
		{
			try
			{
				UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", "");
			}
			catch (Exception e){
				Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
			}
		}
		else
		{
			JSONObject json = new JSONObject();
			AchievementBuffer buf = loadAchievementsResult.getAchievements();
			int bufSize = buf.getCount();

			if(bufSize == 0)
			{
				// The buffer is closed on both success paths once it has been read, because its
				// entries are backed by it.
				buf.close();
				try
				{
					json.put("rtn", 1);
				}
				catch (JSONException e)
				{
					Log.d(TAG_GPG, e.getMessage());
				}
				try
				{
					UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", json.toString());
				}
				catch (Exception e){
					Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
				}
			}
			else
			{
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < bufSize; i++)
				{
					Achievement ach = buf.get(i);

					String id = ach.getAchievementId();
					// Only STATE_UNLOCKED counts; revealed and hidden achievements are both sent
					// as false.
					boolean unlocked = (ach.getState() == Achievement.STATE_UNLOCKED);

					JSONObject jsonData = new JSONObject();

					try
					{
						jsonData.put("Id", id);
						jsonData.put("unlocked", unlocked);
					}
					catch (JSONException e)
					{
						Log.d(TAG_GPG, e.getMessage());
						// An entry that fails to serialize is left out, so Datas may have fewer
						// items than the buffer.
						continue;
					}

					jsonArray.put(jsonData);
				}

				buf.close();

				try
				{
					json.put("rtn", 0);
					json.put("Datas", jsonArray);
				}
				catch (JSONException e)
				{
					Log.d(TAG_GPG, e.getMessage());
				}

				try
				{
					UnityPlayer.UnitySendMessage(UnityGPG, "CallbackGPGLoadAchievements", json.toString());
				}
				catch (Exception e){
					Log.e(TAG_GPG, "UnitySendMessage failed" + e.getMessage());
				}

			}
		}
	}

//////////////////////////////////////////////////////////////////////////////////
////////										Games Utils
//////////////////////////////////////////////////////////////////////////////////
	public static void showAlert(Activity activity, String message)
	{
		new AlertDialog.Builder(activity).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}

	// Tries to resolve a connection failure; returns true if a resolution activity was started.
	boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, String fallbackErrorMessage)
	{
		// Returns true only when a resolution activity actually started. If sending fails, the
		// client reconnects; with no resolution, the standard dialog or the fallback alert is
		// shown. Both of those cases return false.
		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(activity, requestCode);
				return true;
			}
			catch (IntentSender.SendIntentException e)
			{
				// The intent was canceled before it was sent, try connecting again.
				client.connect();
				return false;
			}
		}
		else
		{
			int errorCode = result.getErrorCode();
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
			// getErrorDialog returns null when Play services has no dialog for the code, so the
			// plain text alert is used instead.
			if (dialog != null)
			{
				dialog.show();
			}
			else
			{
				// no built-in dialog: show the fallback error message
				showAlert(activity, fallbackErrorMessage);
			}
			return false;
		}
	}

	Dialog makeSimpleDialog(Activity activity, String text)
	{
		return new AlertDialog.Builder(activity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	/**
	 * Maps three Games result codes to their own string messages. Any other code shows the Play
	 * services availability dialog, or errorDescription when no such dialog exists.
	 */
	void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription)
	{
		Dialog errorDialog;

		switch (actResp)
		{
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				errorDialog = makeSimpleDialog(activity, activity.getString(R.string.sign_in_failed));
				break;
			case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
				errorDialog = makeSimpleDialog(activity, activity.getString(R.string.license_failed));
				break;
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
				errorDialog = makeSimpleDialog(activity, activity.getString(R.string.app_misconfigured));
				break;
			default:
				// No meaningful Games error code, so show a Play Services error dialog if available.
				errorDialog = GooglePlayServicesUtil.getErrorDialog(
						GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity),
						activity, requestCode, null);
				if (errorDialog == null)
				{
					Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
					errorDialog = makeSimpleDialog(activity, activity.getString(errorDescription));
				}
				break;
		}

		errorDialog.show();
	}

}
