package com.ixtaro.callsmsannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** J12 and J13: an incoming SMS opens the reader, which shows it and reads it aloud. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	/** A GSM SMS-DELIVER PDU from +15551234 with the body "hellohello". */
	private static final String PDU = "07915155550500F0040891515521430000421051214365000AE8329BFD4697D9EC37";
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent receive(String contactName) {
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		if (contactName != null) {
			ContentValues contact = new ContentValues();
			contact.put(PhoneLookup.NUMBER, "5551234");
			contact.put(PhoneLookup.DISPLAY_NAME, contactName);
			contacts.insert(ContactsContract.Contacts.CONTENT_URI, contact);
		}
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", (Serializable) new Object[] { new BigInteger(PDU, 16).toByteArray() }));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void smsFromAContactOpensTheReaderUnlessOnACall() {
		Intent reader = receive("Bob");
		assertEquals(Abc_SmsSpeakerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("Bob", reader.getStringExtra("number"));
		assertEquals("hellohello", reader.getStringExtra("message"));

		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(receive("Bob"));
	}

	@Test
	public void senderInNoContactKeepsTheNumber() {
		assertEquals("+15551234", receive(null).getStringExtra("number"));
	}

	private Abc_SmsSpeakerActivity readAloud() {
		Intent in = new Intent(app, Abc_SmsSpeakerActivity.class).putExtra("number", "Bob").putExtra("message", "hellohello");
		Abc_SmsSpeakerActivity reader = Robolectric.buildActivity(Abc_SmsSpeakerActivity.class, in).setup().get();
		TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(Abc_SmsSpeakerActivity.abc_myTTS).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return reader;
	}

	@Test
	public void readerShowsTheSmsAndReadsItAloud() {
		new MyPreference(app).setLanguage(4);
		ShadowTextToSpeech.addLanguageAvailability(Locale.JAPANESE);
		Abc_SmsSpeakerActivity reader = readAloud();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("From : ", ((TextView) dialog.findViewById(R.id.dialog_from)).getText().toString());
		assertEquals("Bob", ((TextView) dialog.findViewById(R.id.textDialog_num)).getText().toString());
		assertEquals("hellohello", ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
		TextToSpeech tts = Abc_SmsSpeakerActivity.abc_myTTS;
		assertEquals(Locale.JAPANESE, shadowOf(tts).getCurrentLanguage());
		assertEquals(Arrays.asList("Message from: Bob   hellohello"), shadowOf(tts).getSpokenTextList());

		dialog.findViewById(R.id.speak_again_bt).performClick();
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());
		dialog.findViewById(R.id.declineButton).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void ringingCallStopsTheReading() {
		readAloud();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(shadowOf(Abc_SmsSpeakerActivity.abc_myTTS).isStopped());
		assertTrue(shadowOf(Abc_SmsSpeakerActivity.abc_myTTS).isShutdown());
	}
}
