/*
 * Drives Abc_CallerSpeakerService the way the phone would, through Robolectric. A ContactsProvider
 * registered before each test holds one contact. callState sets the shadow call state and
 * broadcasts the phone-state change, and the test then builds and runs the service that the app's
 * receiver started. announce adds the engine's side by firing the TextToSpeech init listener,
 * after which the spoken text, language and parameters are read from the shadow engine. Settings
 * are written through MyPreference before the service is created.
 */
package com.ixtaro.callsmsannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A ringing call is announced, and stops being announced once answered or ended. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MyPreference prefs = new MyPreference(app);
	/**
	 * Shadow of the app's TelephonyManager, used both to set the call state and to inspect the
	 * listeners registered on it.
	 */
	private final ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));

	@Before
	public void contacts() {
		// Registers the provider under the contacts authority before each test, so the app's
		// number lookups resolve against it.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentValues alice = new ContentValues();
		// Stored with spaces and a country code, so a lookup of "5551234" depends on the
		// provider's PhoneNumberUtils.compare match rather than on string equality.
		alice.put(PhoneLookup.NUMBER, "+1 555 1234");
		alice.put(PhoneLookup.DISPLAY_NAME, "Alice");
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, alice);
	}

	private Intent callState(int state, String number) {
		telephony.setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Runs the broadcast's delivery; without idling, the receiver has not run and no service
		// would be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the receiver started no service, which the on-call test relies on.
		return shadowOf(app).getNextStartedService();
	}

	/** Runs the service as started for a ringing call and plays the engine's part; returns the engine. */
	private TextToSpeech announce(String number) {
		Intent start = callState(TelephonyManager.CALL_STATE_RINGING, number);
		// The receiver passes the raw number to the service as callerName, so the contact lookup
		// happens later, in the service.
		assertEquals(new ComponentName(app, Abc_CallerSpeakerService.class), start.getComponent());
		assertEquals(number, start.getStringExtra("callerName"));
		Robolectric.buildService(Abc_CallerSpeakerService.class, start).create().startCommand(0, 0);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine never reports readiness by itself, so SUCCESS is delivered here before
		// the spoken text is checked.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void ringingCallIsAnnouncedByNameSevenTimes() {
		prefs.setMsgB4Name("Hey");
		prefs.setLanguage(1);
		prefs.setPitch(2);
		prefs.setRate(0);
		// Language index 1 is expected to select UK English, and the shadow reports a locale as
		// available only once it has been added here.
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		TextToSpeech tts = announce("5551234");
		// Seven identical utterances are expected; the double space is part of the expected join
		// of the name with the default after-name words.
		assertEquals(Collections.nCopies(7, "Hey Alice  calling"), shadowOf(tts).getSpokenTextList());
		assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
		// TextToSpeech keeps setPitch and setSpeechRate values in its private mParams as ints of
		// the float times 100, so pitch index 2 is expected to reach the engine as 1.5 and rate
		// index 0 as 0.5.
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
	}

	@Test
	public void answeredCallStopsTheServiceAndSilencesASecondCall() {
		ServiceController<Abc_CallerSpeakerService> service = Robolectric.buildService(Abc_CallerSpeakerService.class,
				callState(TelephonyManager.CALL_STATE_RINGING, "5551234"));
		service.create().startCommand(0, 0);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

		// The listener that the service registers reacts to the call being answered.
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The off-hook change took effect without any idle, because the shadow calls the service's
		// listener directly; that listener is expected to record the call and ask the service to
		// stop.
		assertTrue(prefs.isOnCall());
		assertEquals(Abc_CallerSpeakerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records stopService; destroy runs onDestroy, which must stop the engine
		// and unregister the call-state listener.
		service.destroy();
		assertTrue(shadowOf(tts).isStopped());
		// getListenersForFlags is not public on the shadow, hence the reflective call.
		assertFalse(((Iterable<?>) ReflectionHelpers.callInstanceMethod(telephony, "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE))).iterator().hasNext());

		// While the on-call flag is set, a further ringing broadcast starts no service.
		assertNull(callState(TelephonyManager.CALL_STATE_RINGING, "5559999"));
		// Idle clears the flag and stops the service again, after which a ringing call starts it
		// anew.
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		assertFalse(prefs.isOnCall());
		assertEquals(Abc_CallerSpeakerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(new ComponentName(app, Abc_CallerSpeakerService.class), callState(TelephonyManager.CALL_STATE_RINGING, "5559999").getComponent());
	}

	@Test
	public void serviceRestartedWithoutItsIntentStartsNoEngine() {
		Abc_MyTTS.myTts = null; // the process was killed
		// A null intent is how Android redelivers a sticky service restarted after its process
		// died, and with no caller to announce no engine may be created.
		Robolectric.buildService(Abc_CallerSpeakerService.class).create().get().onStartCommand(null, 0, 1);
		assertNull(Abc_MyTTS.myTts);
	}

	@Test
	public void numberInNoContactIsSpokenDigitByDigit() {
		// "555 999" matches no contact, so the digits of the number are expected to be spoken one
		// by one.
		assertEquals("  5 5 5 9 9 9  calling", shadowOf(announce("555 999")).getLastSpokenText());
	}

	@Test
	public void silentRingerSpeaksNothing() {
		// With the ringer silent, nothing is expected to be spoken, even after the engine reports
		// ready.
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(shadowOf(announce("5551234")).getSpokenTextList().isEmpty());
	}

	@Test
	public void unavailableLanguageFallsBackToUs() {
		// Index 2 is left unavailable and only US English is added, so the service is expected to
		// fall back to it.
		prefs.setLanguage(2);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		assertEquals(Locale.US, shadowOf(announce("5551234")).getCurrentLanguage());
	}
}
