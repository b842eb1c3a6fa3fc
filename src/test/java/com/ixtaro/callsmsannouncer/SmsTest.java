/*
 * Tests the SMS path in two halves. receive registers a fresh ContactsProvider, sends the
 * SMS_RECEIVED broadcast with raw PDUs, and returns the activity the app's receiver started, so
 * the sender and text passed to Abc_SmsSpeakerActivity can be checked. readAloud and the later
 * tests start the reader directly with those extras, advance the main looper past the engine's
 * delayed creation and fire the init listener. They then check the dialog, the spoken text, the
 * stream volumes and the reaction to an incoming call.
 */
package com.ixtaro.callsmsannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import java.io.Serializable;
import java.math.BigInteger;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** An incoming SMS opens the reader, which shows it and reads it aloud. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	/** A GSM SMS-DELIVER PDU from +15551234 with the body "hellohello". */
	private static final String PDU = "07915155550500F0040891515521430000421051214365000AE8329BFD4697D9EC37";
	/** The two parts of a long SMS from the same sender, "hello" and " world", in UCS-2. */
	private static final String PART1 = "07915155550500F0440891515521430008421051214365001005000301020100680065006C006C006F";
	private static final String PART2 = "07915155550500F0440891515521430008421051214365001205000301020200200077006F0072006C0064";
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent receive(String contactName, String... pdus) {
		// A new provider instance is registered on each call, so contacts from an earlier receive
		// do not carry over.
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		if (contactName != null) {
			ContentValues contact = new ContentValues();
			// Stored without a country code; the provider's PhoneNumberUtils.compare is what
			// matches it to the sender's number.
			contact.put(PhoneLookup.NUMBER, "5551234");
			contact.put(PhoneLookup.DISPLAY_NAME, contactName);
			contacts.insert(ContactsContract.Contacts.CONTENT_URI, contact);
		}
		Object[] pdusObj = new Object[pdus.length];
		// BigInteger.toByteArray gives big-endian bytes but drops leading zero bytes and adds one
		// when the first byte's top bit is set, so this conversion holds only for hex whose first
		// byte lies between 01 and 7F.
		for (int i = 0; i < pdus.length; i++)
			pdusObj[i] = new BigInteger(pdus[i], 16).toByteArray();
		// The PDUs travel as a Serializable Object[] of byte[] under "pdus", as SMS_RECEIVED
		// carries them.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Serializable) pdusObj));
		shadowOf(Looper.getMainLooper()).idle();
		// Null when no reader was started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void smsFromAContactOpensTheReaderUnlessOnACall() {
		Intent reader = receive("Bob", PDU);
		assertEquals(Abc_SmsSpeakerActivity.class.getName(), reader.getComponent().getClassName());
		// The extra named "number" carries the contact's name when one matches.
		assertEquals("Bob", reader.getStringExtra("number"));
		assertEquals("hellohello", reader.getStringExtra("message"));

		// While the phone is off-hook, the receiver is expected to start no reader.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(receive("Bob", PDU));
	}

	@Test
	public void senderInNoContactKeepsTheNumber() {
		assertEquals("+15551234", receive(null, PDU).getStringExtra("number"));
	}

	@Test
	public void longSmsInPartsOpensOneReaderWithTheWholeText() {
		assertEquals("hello world", receive(null, PART1, PART2).getStringExtra("message"));
		// Only one reader is started for the two parts.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private Abc_SmsSpeakerActivity readAloud() {
		Intent in = new Intent(app, Abc_SmsSpeakerActivity.class).putExtra("number", "Bob").putExtra("message", "hellohello");
		Abc_SmsSpeakerActivity reader = Robolectric.buildActivity(Abc_SmsSpeakerActivity.class, in).setup().get();
		TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// At 2.9 s no new engine exists yet; the extra 100 ms reaches 3 s, when the reader is
		// expected to create it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The shadow engine needs its init callback fired by hand before anything is spoken.
		shadowOf(Abc_SmsSpeakerActivity.abc_myTTS).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return reader;
	}

	@Test
	public void readerShowsTheSmsAndReadsItAloud() {
		// Language index 4 is expected to select Japanese, which is made available to the shadow
		// engine here.
		new MyPreference(app).setLanguage(4);
		ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The ring volume is set to 3 so that an unchanged value can be checked after the reading.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		Abc_SmsSpeakerActivity reader = readAloud();
		// The engine speaks on the music stream: that one is raised, and the ringer is left as it was.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("From : ", ((TextView) dialog.findViewById(R.id.dialog_from)).getText().toString());
		assertEquals("Bob", ((TextView) dialog.findViewById(R.id.textDialog_num)).getText().toString());
		assertEquals("hellohello", ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
		TextToSpeech tts = Abc_SmsSpeakerActivity.abc_myTTS;
		assertEquals(Locale.JAPANESE, shadowOf(tts).getCurrentLanguage());
		// One utterance is expected, joining the heading, the sender and the body.
		assertEquals(Arrays.asList("Message from: Bob   hellohello"), shadowOf(tts).getSpokenTextList());

		dialog.findViewById(R.id.speak_again_bt).performClick();
		// "Speak again" adds a second utterance.
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());
		dialog.findViewById(R.id.declineButton).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void closingBeforeTheReadingStartsLeavesNothingRunning() {
		Abc_SmsSpeakerActivity.abc_myTTS = null; // as in a new process
		TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Built with no extras, so there is neither sender nor message.
		ActivityController<Abc_SmsSpeakerActivity> reader = Robolectric.buildActivity(Abc_SmsSpeakerActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.speak_again_bt).performClick();
		dialog.findViewById(R.id.declineButton).performClick();
		// The clicks and the destroy all come before the 3 s delay, and idling past it must create
		// no engine.
		reader.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
		// No call-state listener may remain after destroy.
		assertFalse(callStateListeners().iterator().hasNext());
	}

	private Iterable<?> callStateListeners() {
		// getListenersForFlags is not public on the shadow, hence the reflective call.
		return ReflectionHelpers.callInstanceMethod(shadowOf(app.getSystemService(TelephonyManager.class)), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
	}

	@Test
	public void ringingCallStopsTheReading() {
		readAloud();
		// The shadow delivers the ringing state to the reader's listener at once, and the reader
		// is expected to stop the engine and shut it down.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(shadowOf(Abc_SmsSpeakerActivity.abc_myTTS).isStopped());
		assertTrue(shadowOf(Abc_SmsSpeakerActivity.abc_myTTS).isShutdown());
	}
}
