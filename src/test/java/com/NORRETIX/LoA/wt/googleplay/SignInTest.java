/*
 * Checks MainActivity's Google sign-in and Play Games calls: the replies it sends to Unity, the
 * screens it starts, and its dialogs on connection failures. The sign-in screen uses request code
 * 9001 and is finished with receiveResult. @Before signs out first so no account carries over from
 * an earlier test.
 */
package com.NORRETIX.LoA.wt.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends Launch {
	/**
	 * The reply expected after signing in with the email, name and id extras that signIn puts on
	 * the screen's result.
	 */
	private static final String ACCOUNT = "{\"resultcode\":0,\"email\":\"ann@example.com\",\"name\":\"Ann\",\"id\":\"42\"}";

	@Before
	public void signedOutDevice() {
		Auth.GoogleSignInApi.signOut(null);
	}

	// Finishes the sign-in screen with resultCode and data.
	private void signInScreen(int resultCode, Intent data) {
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9001, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
	}

	private void signIn() {
		// Counts the messages already sent, so the account reply is expected at that index.
		int sent = unity(0).size();
		activity.GoogleSignInInit();
		signInScreen(Activity.RESULT_OK, new Intent().putExtra("email", "ann@example.com").putExtra("name", "Ann").putExtra("id", "42"));
		assertEquals("GoogleOAuth.CallbackGoogleSignIn: " + ACCOUNT, unity(sent + 1).get(sent));
	}

	// The request codes of the screens started since the last call, in the order they started.
	private List<Integer> startedRequests() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ShadowActivity.IntentForResult s; (s = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			// Each screen taken from the queue is the newest one left, so inserting at the front
			// restores the order they started in.
			codes.add(0, s.requestCode);
		}
		return codes;
	}

	private PendingIntent resolution() {
		return PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
	}

	@Test
	public void signInSendsTheAccountOnceBothClientsConnect() {
		launch();
		signIn();

		// Only the token and the account arrive, so the account is sent once even though two
		// clients connect.
		assertEquals(2, unity(3).size());
	}

	@Test
	public void signInWithoutAnAccountSendsTheStatus() {
		launch();
		activity.GoogleSignInInit();
		signInScreen(Activity.RESULT_CANCELED, null);

		// A cancelled screen with no data sends only the status code 12501.
		assertEquals("GoogleOAuth.CallbackGoogleSignIn: {\"resultcode\":12501}", unity(2).get(1));
	}

	@Test
	public void signInRequiredShowsTheScreenAgain() {
		launch();
		activity.GoogleSignInInit();
		// SIGN_IN_REQUIRED starts the sign-in screen again, and Unity gets nothing beyond the
		// launch token.
		signInScreen(Activity.RESULT_OK, new Intent().putExtra("statusCode", CommonStatusCodes.SIGN_IN_REQUIRED));

		assertEquals(Arrays.asList(9001), startedRequests());
		assertEquals(1, unity(1).size());
	}

	@Test
	public void changeAccountWhenSignedInSendsOK() {
		launch();
		signIn();
		activity.GoogleChangeAccount();

		// GoogleChangeAccount while signed in answers "OK".
		assertEquals("GoogleOAuth.CallbackGoogleSignIn: OK", unity(3).get(2));
	}

	@Test
	public void signOutSendsTheStatusAndDisconnectsGames() {
		launch();
		signIn();
		activity.GoogleSignOut();

		assertEquals("GoogleOAuth.CallbackGoogleSignOut: 0", unity(3).get(2));
		// After signing out, loading achievements gives an empty reply, which shows that the games
		// client is disconnected.
		activity.GPGLoadAchievements();
		assertEquals("GooglePG.CallbackGPGLoadAchievements: ", unity(4).get(3));
	}

	@Test
	public void revokeAccessSendsEmpty() {
		launch();
		signIn();
		activity.GoogleRevokeAccess();

		assertEquals("GoogleOAuth.CallbackGoogleRevokeAccess: ", unity(3).get(2));
	}

	@Test
	public void leaderboardShowsTheBestScoreOnlyAfterSignIn() {
		launch();
		// Before sign-in, scores are not kept and the leaderboard starts no screen: the 500
		// submitted here never shows.
		activity.GPGSubmitScore("board1", 500);
		activity.GPGLeaderboard("board1");
		assertEquals(Arrays.asList(), startedRequests());

		signIn();
		activity.GPGSubmitScore("board1", 300);
		activity.GPGSubmitScore("board1", 100);
		// After sign-in the best score wins: 300 then 100 leaves 300 on the board, shown on screen
		// 1003.
		activity.GPGLeaderboard("board1");

		ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1003, board.requestCode);
		assertEquals("board1", board.intent.getStringExtra("leaderboardId"));
		assertEquals(300, board.intent.getLongExtra("score", 0));
	}

	@Test
	public void achievementsLoadAsUnlockedAfterSignIn() {
		launch();
		activity.GPGAchievement();
		assertEquals(Arrays.asList(), startedRequests());
		activity.GPGLoadAchievements();
		assertEquals("GooglePG.CallbackGPGLoadAchievements: ", unity(2).get(1));

		signIn();
		activity.GPGLoadAchievements();
		// Signed in with nothing unlocked gives {"rtn":1}; after unlocking ach1 the reply is rtn 0
		// with that achievement.
		assertEquals("GooglePG.CallbackGPGLoadAchievements: {\"rtn\":1}", unity(4).get(3));
		activity.GPGAchievementUnlock("ach1");
		activity.GPGLoadAchievements();
		assertEquals("GooglePG.CallbackGPGLoadAchievements: {\"rtn\":0,\"Datas\":[{\"Id\":\"ach1\",\"unlocked\":true}]}", unity(5).get(4));

		activity.GPGAchievement();
		// The achievements screen starts only after sign-in.
		assertEquals(Arrays.asList(MainActivity.REQUEST_ACHIEVEMENTS), startedRequests());
	}

	@Test
	public void connectionFailureWithAResolutionStartsItOnce() {
		launch();
		// A failure that carries a resolution starts the sign-in screen exactly once.
		activity.onConnectionFailed(new ConnectionResult(4, resolution()));

		assertEquals(Arrays.asList(9001), startedRequests());
	}

	@Test
	public void connectionFailureWithoutAResolutionShowsDialogsUntilDismissed() {
		launch();
		// A failure with no resolution shows the "dialog_error" fragment; while it shows, further
		// failures start nothing, and after it is dismissed a resolution starts screen 1001.
		activity.onConnectionFailed(new ConnectionResult(2, null));
		settle();
		DialogFragment error = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_error");
		assertTrue(error.getDialog().isShowing());

		activity.onConnectionFailed(new ConnectionResult(4, resolution()));
		assertEquals(Arrays.asList(), startedRequests());
		error.dismiss();
		settle();
		activity.onConnectionFailed(new ConnectionResult(4, resolution()));
		assertEquals(Arrays.asList(1001), startedRequests());
	}

	@Test
	public void resolvingErrorSurvivesRecreation() {
		launch();
		activity.onConnectionFailed(new ConnectionResult(2, null));
		Bundle saved = new Bundle();
		// The activity is rebuilt from this saved state, and a failure with a resolution must then
		// start screen 9001.
		controller.saveInstanceState(saved);

		activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		activity.onConnectionFailed(new ConnectionResult(4, resolution()));

		assertEquals(Arrays.asList(9001), startedRequests());
	}

	@Test
	public void gamesSignInErrorsShowTheirStrings() {
		launch();
		signIn();
		// Each of these result codes on request 9001 shows its own string in an alert;
		// RESULT_CANCELED shows no new alert.
		int[] codes = {10002, 10003, 10004};
		int[] strings = {R.string.sign_in_failed, R.string.license_failed, R.string.app_misconfigured};
		for (int i = 0; i < codes.length; i++) {
			activity.onActivityResult(9001, codes[i], null);
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(strings[i]), shadowOf(shown).getMessage().toString());
		}

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void missingPlayServicesShowsTheErrorOrFinishes() {
		try {
			// sServicesState is static, so it is reset in finally to keep other tests at 0. State
			// 2 shows a dialog and sends nothing to Unity, not even the token; state 9 finishes
			// the activity.
			GoogleApiAvailability.sServicesState = 2;
			launch();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(unity(0).isEmpty());

			GoogleApiAvailability.sServicesState = 9;
			launch();
			assertTrue(activity.isFinishing());
		} finally {
			GoogleApiAvailability.sServicesState = 0;
		}
	}
}
