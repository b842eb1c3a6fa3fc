/*
 * Checks Abc_SettingActivity's spinners and message rows under Robolectric. Values are saved
 * through MyPreference before start, the screen is built and idled, and selections or dialog edits
 * are read back from the same preferences. Shown ads are counted from the interstitial's "Ads" log
 * lines.
 */
package com.ixtaro.callsmsannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The speech settings and the words around the caller's name. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final MyPreference prefs = new MyPreference(RuntimeEnvironment.getApplication());

	private Abc_SettingActivity start() {
		Abc_SettingActivity settings = Robolectric.buildActivity(Abc_SettingActivity.class).setup().get();
		// Idling runs posted work such as the interstitial's load.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static void select(Abc_SettingActivity settings, int id, int position) {
		((Spinner) settings.findViewById(id)).setSelection(position);
		// Idling lets the selection listener run before the saved value is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spinnersShowTheSavedChoiceAndSaveANewOne() {
		// Saved indexes map to entries: rate 2 is expected to show "High", pitch 0 "Low" and
		// language 3 "Italian".
		prefs.setRate(2);
		prefs.setPitch(0);
		prefs.setLanguage(3);
		Abc_SettingActivity settings = start();
		assertEquals("High", ((Spinner) settings.findViewById(R.id.spinner_rate)).getSelectedItem());
		assertEquals("Low", ((Spinner) settings.findViewById(R.id.spinner_pitch)).getSelectedItem());
		assertEquals("Italian", ((Spinner) settings.findViewById(R.id.spinner_lang)).getSelectedItem());
		// One ad is expected to be shown at start.
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

		select(settings, R.id.spinner_pitch, 2);
		select(settings, R.id.spinner_lang, 5);
		select(settings, R.id.spinner_rate, 0);
		assertEquals(2, prefs.getPitch());
		assertEquals(5, prefs.getLanguage());
		assertEquals(0, prefs.getRate());
		// The three new choices are saved with no further "Ads" log line.
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

		// Robolectric's Spinner reports a selection twice, so the interstitial may show twice.
		select(settings, R.id.spinner_rate, 1);
		assertEquals(1, prefs.getRate());
		assertTrue(ShadowLog.getLogsForTag("Ads").size() > 1);
	}

	@Test
	public void rowsEditTheWordsBeforeAndAfterTheName() {
		prefs.setMsgB4Name("Call from");
		Abc_SettingActivity settings = start();
		settings.findViewById(R.id.ll_b4_msg).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		EditText text = (EditText) before.findViewById(R.id.set_msg);
		// The dialog opens with the saved text filled in.
		assertEquals("Call from", text.getText().toString());
		text.setText("Hello");
		before.findViewById(R.id.ok_bt).performClick();
		assertFalse(before.isShowing());
		assertEquals("Hello", prefs.getMsgB4Name());
		// Editing the before-name text leaves the after-name words at " calling".
		assertEquals(" calling", prefs.getMsgAftrName());

		settings.findViewById(R.id.ll_aftr_msg).performClick();
		Dialog after = ShadowDialog.getLatestDialog();
		text = (EditText) after.findViewById(R.id.set_msg);
		assertEquals(" calling", text.getText().toString());
		text.setText("is ringing");
		after.findViewById(R.id.ok_bt).performClick();
		assertEquals("is ringing", prefs.getMsgAftrName());
		assertEquals("Hello", prefs.getMsgB4Name());
	}
}
