/*
 * Plays Android and Unity for MainActivity from standard input. After each line the main looper is
 * settled and every screen the activity started is drained: screens started for a result are
 * remembered for the next "result" line, and plain ones are printed with their action, data and
 * extras.
 */
package com.NORRETIX.LoA.wt.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.igaworks.IgawCommon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Android and Unity for MainActivity. Each line of standard input is a call of a
 * public MainActivity method ("IAPBuy gem100 payload"), "result CODE key=value ..." for the
 * screen started last, or "deeplink URL" for IGAWorks.
 */
public class Host extends Launch {
	/**
	 * The screen that the next "result" line finishes; it stays null until some screen has been
	 * started for a result.
	 */
	private ShadowActivity.IntentForResult mLastScreen;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		launch();
		showStarted();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			// A blank line trims and splits to a single empty word, so it is skipped.
			if (words[0].isEmpty()) continue;
			System.out.println("> " + line.trim());
			try {
				if (words[0].equals("result")) {
					finishScreen(words);
				} else if (words[0].equals("deeplink")) {
					IgawCommon.deferredLinkListener.onReceiveDeeplink(words[1]);
				} else {
					call(words);
				}
			} catch (Exception e) {
				// Any failure in one line is printed and the loop goes on to the next line.
				System.out.println("error: " + e);
			}
			// Settling first lets posted callbacks and background replies run before the started
			// screens are listed.
			settle();
			showStarted();
		}
	}

	private void call(String[] words) throws Exception {
		// Takes the first public method with this name and argument count; int parameters are
		// parsed and all others get the word as a String, so "GPGSubmitScore board1 500" passes
		// "board1" and 500.
		for (Method m : MainActivity.class.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (m.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
				}
				m.invoke(activity, args);
				return;
			}
		}
		System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	private void finishScreen(String[] words) {
		Intent data = new Intent();
		for (int i = 2; i < words.length; i++) {
			// The limit of 2 lets a value contain "="; a word without "=" has no second part and
			// throws, which the caller prints.
			String[] pair = words[i].split("=", 2);
			// Up to nine digits, with an optional minus sign, always fits in an int:
			// "RESPONSE_CODE=7" becomes the int 7, while longer numbers stay strings.
			if (pair[1].matches("-?\\d{1,9}")) data.putExtra(pair[0], Integer.parseInt(pair[1]));
			else data.putExtra(pair[0], pair[1]);
		}
		// The result code is the word after "result"; before any screen has started, mLastScreen
		// is null and this throws, which the caller prints.
		shadowOf(activity).receiveResult(mLastScreen.intent, Integer.parseInt(words[1]), data);
	}

	private void showStarted() {
		ShadowActivity screens = shadowOf(activity);
		// Drains the queue so each screen is taken once; mLastScreen keeps the one taken last.
		for (ShadowActivity.IntentForResult s; (s = screens.getNextStartedActivityForResult()) != null; ) {
			mLastScreen = s;
		}
		for (Intent i; (i = screens.getNextStartedActivity()) != null; ) {
			StringBuilder text = new StringBuilder("started: ").append(i.getAction());
			if (i.getData() != null) text.append(' ').append(i.getData());
			Bundle extras = i.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) text.append(' ').append(key).append('=').append(extras.get(key));
			}
			System.out.println(text);
		}
	}
}
