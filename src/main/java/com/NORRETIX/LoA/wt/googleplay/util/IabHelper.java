/*
 * Binds the Play Store's billing service in startSetup and reports isBillingSupported once it
 * connects; every other call goes through the mService binder that connection sets, so calls made
 * before it connects or after dispose throw on null and report IABHELPER_REMOTE_EXCEPTION. A
 * purchase runs in two halves: launchPurchaseFlow starts the store's screen and remembers
 * mRequestCode and mPurchaseListener, and handleActivityResult, given the activity's result,
 * checks the signature and answers that listener. queryInventoryAsync and consumeAsync make their
 * binder calls on a new thread and post the listener call to the main looper through mHandler.
 */
package com.NORRETIX.LoA.wt.googleplay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the Play Store's in-app billing service, version 3. Purchase data is accepted only
 * when its signature verifies with the app's base64 X.509 RSA public key.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes, negative so that Unity can tell them from the store's 0..8.
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Worker threads post their results here, so query and consume listeners always run on the
	 * main thread, whichever thread started them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Gates only logDebug; the Log.w and Log.e calls below always log.
	 */
	private boolean mDebugLog = false;

	/**
	 * Null until onServiceConnected runs, and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * Only one purchase can be pending: a second launchPurchaseFlow before the first result
	 * overwrites both fields, and the first listener is never answered.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the helper does not hold the caller's activity, and
		// bind and unbind use the same context.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Any exception, a RemoteException included, becomes -1001; the setup listener
					// is called only here or on the bind failure below.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The package makes the intent explicit, which bindService requires on Android 5.0 and
		// later.
		serviceIntent.setPackage("com.android.vending");
		// When nothing can be bound the listener is answered at once with code 3, and mServiceConn
		// is cleared so dispose does not unbind a connection that was never made.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device"));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only a connection that startSetup made; unbinding one that is not bound throws
		// IllegalArgumentException.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		int response;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the screen starts, so handleActivityResult can claim the result
				// that comes back with this request code.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				logDebug("Launching buy intent for " + sku);
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// The listener is answered later by handleActivityResult, not here.
				return;
			}
		} catch (IntentSender.SendIntentException e) {
			// The listener was already stored above; clearing it keeps a stray result with this
			// request code from being claimed.
			mPurchaseListener = null;
			response = IABHELPER_SEND_INTENT_FAILED;
		} catch (Exception e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		// Every path that does not start the screen ends here, including a non-zero RESPONSE_CODE
		// from getBuyIntent, which reaches the listener unchanged with a null purchase.
		listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
	}

	/**
	 * Answers the purchase flow's listener when requestCode is the one launchPurchaseFlow used.
	 * Returns false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The pending listener is cleared before it is answered, so a second result with the same
		// code returns false and the listener can start a new purchase from its callback.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		int response;
		// For example, RESULT_CANCELED gives -1005 whatever data holds; RESULT_OK with null data
		// gives -1002; and data without RESPONSE_CODE counts as 0.
		if (resultCode == Activity.RESULT_CANCELED) {
			response = IABHELPER_USER_CANCELLED;
		} else if (data == null) {
			response = IABHELPER_BAD_RESPONSE;
		} else {
			response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		}

		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			// data cannot be null here, since only the last branch above can leave the response at
			// 0.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// A missing purchase string or signature makes verifyPurchase throw internally and
			// return false, so such a result reports -1003.
			if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				response = IABHELPER_VERIFICATION_FAILED;
			} else {
				try {
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
			}
		}
		logDebug("Purchase finished: " + response);
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The inventory is handed to the listener even on failure, holding whatever
				// verified purchases were read before the error.
				final Inventory inv = new Inventory();
				int response;
				try {
					response = queryPurchases(inv);
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Inventory query");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) throws Exception {
		int response = BILLING_RESPONSE_RESULT_OK;
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int code = ownedItems.getInt("RESPONSE_CODE");
			// A page with an error code ends the query with that code; purchases added from
			// earlier pages stay in inv.
			if (code != BILLING_RESPONSE_RESULT_OK) return code;

			List<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are index-aligned: signature i belongs to purchase data i.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification failed.");
					// The loop keeps going after a failure: with three purchases where the second
					// fails, the inventory holds two and the query reports -1003.
					response = IABHELPER_VERIFICATION_FAILED;
				}
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return response;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// The store's response code is passed through unchanged; the call uses the
					// purchaseToken parsed into the Purchase.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	// True only when signature is a valid SHA1withRSA signature of signedData under the app's key.
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded again on every call; a key that is not valid base64 or not an
			// X.509 RSA key throws, so with such a key no purchase ever verifies.
			byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string, so the string must be
			// verified before anything reformats it.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
