/*
 * Drives MainActivity's in-app billing methods on an activity from Launch and checks the messages
 * it sends to Unity, read from the "Unity" log tag. The store's screen is finished with
 * receiveResult, which delivers the result to the activity. Message 0 is always the GCM token sent
 * during launch, so the billing replies are read from index 1 onward.
 */
package com.NORRETIX.LoA.wt.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.NORRETIX.LoA.wt.googleplay.util.IabHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends Launch {
	// Not the app's key: no purchase verifies with it.
	private static final String KEY = "abc";

	private void init() {
		launch();
		activity.IAPInit(KEY);
		// Index 1 holds the reply because index 0 holds the token sent during launch.
		assertEquals("GoogleIAP.CallbackIAPInit: 0", unity(2).get(1));
	}

	// Buys sku, finishes the store's screen with resultCode and data, and returns CallbackIAPBuy's Response.
	private int buy(String sku, int resultCode, Intent data, int message) throws Exception {
		// message is the index at which the CallbackIAPBuy reply is expected, so unity waits until
		// message + 1 entries exist.
		activity.IAPBuy(sku, "payload");
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.RC_REQUEST, screen.requestCode);
		assertEquals(sku, screen.intent.getStringExtra("sku"));
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		String sent = unity(message + 1).get(message);
		assertTrue(sent, sent.startsWith("GoogleIAP.CallbackIAPBuy: "));
		// The reply's JSON starts at its first brace, after the "GameObject.Method: " prefix.
		return new JSONObject(sent.substring(sent.indexOf('{'))).getInt("Response");
	}

	@Test
	public void iapInitAnswersZero() {
		init();
	}

	@Test
	public void iapInitWithoutBillingServiceAnswersOneAndAlertsEachTime() {
		// With binding refused for the billing action, IAPInit answers 1 and shows an alert on
		// every attempt, and a later IAPBuy sends an empty reply.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		launch();
		activity.IAPInit(KEY);

		assertEquals("GoogleIAP.CallbackIAPInit: 1", unity(2).get(1));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		activity.IAPInit(KEY);
		assertEquals("GoogleIAP.CallbackIAPInit: 1", unity(3).get(2));
		activity.IAPBuy("gem100", "payload");
		assertEquals("GoogleIAP.CallbackIAPBuy: ", unity(4).get(3));
	}

	@Test
	public void purchasesUpdatedBroadcastRunsARestore() {
		init();
		// The update broadcast leads to a restore, and the restore reply is empty because nothing
		// is owned.
		activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));

		assertEquals("GoogleIAP.CallbackIAPRestore: ", unity(3).get(2));
	}

	@Test
	public void restoreWithNothingOwnedSendsEmpty() {
		init();
		activity.IAPRestore();

		assertEquals("GoogleIAP.CallbackIAPRestore: ", unity(3).get(2));
	}

	@Test
	public void buyBeforeInitSendsEmpty() {
		launch();
		activity.IAPBuy("gem100", "payload");

		assertEquals("GoogleIAP.CallbackIAPBuy: ", unity(2).get(1));
	}

	@Test
	public void cancelledPurchaseScreenSendsUserCancelled() throws Exception {
		init();

		// RESULT_CANCELED with null data reaches Unity as -1005.
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, buy("gem100", Activity.RESULT_CANCELED, null, 2));
	}

	@Test
	public void purchaseWhoseSignatureFailsIsNotKeptForConsume() throws Exception {
		init();
		// The store reports code 0, but the signature does not verify under KEY, so the reply is
		// -1003 and no purchase is kept.
		Intent claimed = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"o1\",\"productId\":\"gem100\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");

		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, buy("gem100", Activity.RESULT_OK, claimed, 2));

		activity.IAPConsume();
		// Still three messages (token, init and buy), so IAPConsume sent nothing; it only logs the
		// message checked below.
		assertEquals(3, unity(4).size());
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(MainActivity.TAG_GIAP);
		assertEquals("mPurchase == null", log.get(log.size() - 1).msg);
	}

	@Test
	public void storeErrorsOnThePurchaseScreenReachUnityAsTheirCodes() throws Exception {
		init();

		// A store code of 7 passes through unchanged; the second buy's reply is at index 3, and
		// RESULT_OK with null data gives -1002.
		assertEquals(7, buy("gem100", Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7), 2));
		assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, buy("gem100", Activity.RESULT_OK, null, 3));
	}
}
