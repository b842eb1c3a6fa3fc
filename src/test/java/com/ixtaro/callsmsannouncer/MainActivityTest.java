/*
 * Exercises MainActivity end to end under Robolectric. Each test starts it through start, which
 * idles the main looper so posted work such as the interstitial load has run, and then clicks its
 * views and dialogs. Dialogs are reached through ShadowDialog.getLatestDialog, started activities
 * and results through the activity's shadow, and toasts through ShadowToast. Shown interstitials
 * are counted as log lines under the "Ads" tag, preferences are checked through MyPreference, and
 * receiver switching through the PackageManager's component state.
 */
package com.ixtaro.callsmsannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its dialogs and toggles, and the privacy policy screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MyPreference prefs = new MyPreference(app);

	private MainActivity start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs posted work, including the interstitial's load, whose completion is what
		// lets an ad be shown.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Reads a TextView in a dialog's own view tree; the id must name a TextView there, or the cast
	 * fails.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsSavedTogglesAndAdsThenChecksVoiceData() {
		// Saved toggles are read at start: the SMS toggle is off, while the unset caller setting
		// is expected to show as checked.
		prefs.setActiveSmsSpeaker(false);
		// Cleared so that the later non-null check proves that a passing voice-data result creates
		// the engine.
		MainActivity.abc_myTTS = null;
		MainActivity main = start();
		assertTrue(((ToggleButton) main.findViewById(R.id.activator_caller)).isChecked());
		assertFalse(((ToggleButton) main.findViewById(R.id.activator_sms)).isChecked());
		// Exactly one "Ads" log line means one interstitial was shown at start.
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
		Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// receiveResult feeds the result of the ACTION_CHECK_TTS_DATA request back into
		// onActivityResult.
		shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertNotNull(MainActivity.abc_myTTS);
	}

	@Test
	public void missingVoiceDataOpensTheInstallScreen() {
		MainActivity main = start();
		Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
		// A failing voice-data check is expected to send the user to the engine's install screen.
		shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void policyAcceptedForGoodOnlyWithDontShowAgainTicked() {
		start();
		Dialog policy = ShadowDialog.getLatestDialog();
		policy.findViewById(R.id.acceptPolicy).performClick();
		assertFalse(policy.isShowing());
		// Accepting without the box ticked only closes the dialog, so the next start shows it
		// again.
		assertFalse(prefs.isPolicyRead());

		start();
		policy = ShadowDialog.getLatestDialog();
		assertTrue(policy.isShowing());
		((CheckBox) policy.findViewById(R.id.dontshowagainpolicy)).setChecked(true);
		policy.findViewById(R.id.acceptPolicy).performClick();
		assertTrue(prefs.isPolicyRead());

		// Clears ShadowDialog's record, so the null below proves that no dialog was shown on the
		// third start.
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void policyDeclineClosesTheApp() {
		MainActivity main = start();
		ShadowDialog.getLatestDialog().findViewById(R.id.declinePolicy).performClick();
		// Declining finishes the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void policyLinkOpensThePolicyScreenWhichShowsTheText() {
		MainActivity main = start();
		TextView policyText = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.policy_tv);
		Spanned spanned = (Spanned) policyText.getText();
		// The policy text carries a ClickableSpan, and the first one is expected to cover exactly
		// the words "Privacy policy".
		ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
		assertEquals("Privacy policy", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
		link.onClick(policyText);
		// Following the link finishes the main screen as well as opening PrivacyPolicyActivity.
		assertTrue(main.isFinishing());
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), open.getComponent().getClassName());

		// Builds the policy screen from the recorded intent, as Android would on startActivity.
		PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, open).setup().get();
		// The first child of the content frame is the ScrollView given to setContentView, and its
		// first child holds the text.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.privacy_policy), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void callerToggleSwitchesTheCallReceiver() {
		MainActivity main = start();
		ComponentName receiver = new ComponentName(app, Abc_CallBroadCastReciever.class);
		View toggle = main.findViewById(R.id.activator_caller);
		// Turning the toggle off disables the call receiver in the package manager, so phone-state
		// broadcasts no longer reach it, and saves the choice.
		toggle.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertFalse(prefs.isActiveCallSpeaker());
		assertEquals("Speaking Caller speaker name Deativated", ShadowToast.getTextOfLatestToast());

		toggle.performClick();
		// Idling lets the pending interstitial load finish; after that, the "Ads" count is
		// expected to reach two following the reactivation.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertTrue(prefs.isActiveCallSpeaker());
		assertEquals("Caller name speaker Activated", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void smsToggleSwitchesTheSmsReceiver() {
		MainActivity main = start();
		// The SMS toggle starts on here, so one click turns it off.
		main.findViewById(R.id.activator_sms).performClick();
		ComponentName receiver = new ComponentName(app, Abc_SmsBroadCastReciever.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		assertFalse(prefs.isActiveSmsSpeaker());
		assertEquals("SMS speaker Deativated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAndAboutShowTheirDialogs() {
		MainActivity main = start();
		main.findViewById(R.id.help_bt).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("Help", text(help, R.id.my_dialog_title));
		assertTrue(text(help, R.id.my_dialog_msg).startsWith("This app speaks caller name"));
		// The help dialog's OK button dismisses it.
		help.findViewById(R.id.my_dialog_ok_bt).performClick();
		assertFalse(help.isShowing());

		main.findViewById(R.id.about_bt).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("About", text(about, R.id.my_dialog_title));
		assertTrue(text(about, R.id.my_dialog_msg).startsWith("App name: Call SMS Announcer\nVersion: 1.0"));
	}

	@Test
	public void backAsksBeforeExiting() {
		MainActivity main = start();
		// Back is expected to open an exit dialog instead of finishing.
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("Call SMS Announcer", text(exit, R.id.my_exit_title));
		assertEquals("Do you want to exit?", text(exit, R.id.my_exit_msg));
		// "No" closes the dialog and keeps the app open.
		exit.findViewById(R.id.my_exit_no_bt).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// The more-apps button opens the store page with ACTION_VIEW.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_exit_moreapp_bt).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store", store.getDataString());

		main.onBackPressed();
		// "Yes" finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.my_exit_yes_bt).performClick();
		assertTrue(main.isFinishing());
	}
}
