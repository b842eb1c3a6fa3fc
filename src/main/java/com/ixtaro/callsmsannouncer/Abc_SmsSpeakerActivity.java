/*
 * Shows a received SMS in a dialog and reads it aloud. onCreate registers a call-state listener,
 * shows the dialog with the sender and body from the intent extras, and creates the text-to-speech
 * engine after a three-second delay. onInit then applies the stored language, pitch and rate, and
 * speaks the message once if the ringer is in normal mode. The dialog's speak-again button repeats
 * the message, and its close button finishes the activity. A ringing or answered call shuts the
 * engine down, and onDestroy unregisters the listener and shuts the engine down.
 */
package com.ixtaro.callsmsannouncer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class Abc_SmsSpeakerActivity extends Activity implements TextToSpeech.OnInitListener {
	/**
	 * Static, so it outlives the activity instance; it is null until the delayed creation runs.
	 */
	static TextToSpeech abc_myTTS;
	
	
	String msgBody="";
	String msgFrm="";
	 Bundle abc_extras;
	 Locale[] lanuageLocal = {Locale.US, Locale.UK, Locale.FRENCH, Locale.ITALIAN, Locale.JAPANESE, Locale.CHINESE, Locale.GERMAN};
	 float defaultValue =1.0F;
	 MyPreference myPrefs;
	 TeleListener abc_teleListener = new TeleListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	     
		// Registered before the delay so that a call arriving while waiting or speaking stops the
		// engine.
		TelephonyManager telephonyManager=(TelephonyManager)
			     getSystemService(Context.TELEPHONY_SERVICE);
			   telephonyManager.listen(abc_teleListener,
			     PhoneStateListener.LISTEN_CALL_STATE);
		
		setContentView(R.layout.activity_sms_speaker);
		// The handler posts to this thread's looper, so the runnable runs on the main thread only
		// after onCreate has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// A dialog closed within the delay has finished the activity: no engine for it.
				if(!isFinishing())
				abc_myTTS = new TextToSpeech(getApplicationContext(), Abc_SmsSpeakerActivity.this);
		
			}
		}, 3000);

		
		// Because the delayed runnable runs after onCreate returns, myPrefs and the message fields
		// are already set when onInit reads them.
		myPrefs=new MyPreference(this);
		abc_extras = getIntent().getExtras();
		// Without extras, the sender and body stay empty strings.
		if (abc_extras != null) {
			
			msgBody = abc_extras.getString("message");
			msgFrm = abc_extras.getString("number");
		}
		
		abc_alertMessage();
	
	}

	void abc_alertMessage() {
		final Dialog dialog = new Dialog(this);			
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alert_dialog_sms_reader);
        // Touches outside the dialog do not close it; the close button finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        

        TextView tv=(TextView) dialog.findViewById(R.id.dialog_from);
        tv.setText("From : ");

        TextView msgFrmTv=(TextView) dialog.findViewById(R.id.textDialog_num);
        msgFrmTv.setText(msgFrm);
                

        TextView text = (TextView) dialog.findViewById(R.id.textDialog);
        text.setText(msgBody);

        ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
        image.setImageResource(R.mipmap.smile);

        dialog.show();

    	Window window =dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

        Button clsButton = (Button) dialog.findViewById(R.id.declineButton);
        clsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
				// Finishing leads to onDestroy, which releases the engine and the call listener.
				finish();
            }
        });
        Button speakAgain = (Button) dialog.findViewById(R.id.speak_again_bt);
        speakAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the delayed engine exists there is nothing to speak with.
                if(abc_myTTS!=null)
                speakSMS("Message from: " +msgFrm + "   "+ msgBody); 
            }
        });

		

		
		
		
		
	}
	
		
	@Override
	public void onInit(int initStatus) {
		if (initStatus == TextToSpeech.SUCCESS) {
			System.out.println("dbg here1"+lanuageLocal[myPrefs.getLanguage()]);
			// Uses the stored locale if the engine supports it, otherwise US English, otherwise
			// the engine's default.
			if(abc_myTTS.isLanguageAvailable(lanuageLocal[myPrefs.getLanguage()])>=TextToSpeech.LANG_AVAILABLE)
			{
				abc_myTTS.setLanguage(lanuageLocal[myPrefs.getLanguage()]);
				System.out.println("dbg here2");
			}
			else if(abc_myTTS.isLanguageAvailable(Locale.US)>=TextToSpeech.LANG_AVAILABLE)
			{
				abc_myTTS.setLanguage(Locale.US);
				System.out.println("dbg here3");
			}
			// Stored level 0, 1 or 2 becomes 0.5, 1.0 or 1.5; for example, 1 gives 1*0.5+0.5 =
			// 1.0, the engine's normal pitch. The rate uses the same mapping.
			float pitch=myPrefs.getPitch()*0.5F+0.5F;
			System.out.println("dbg here"+pitch);
			float rate=myPrefs.getRate()*0.5F+0.5F;
			abc_myTTS.setPitch(pitch);
			abc_myTTS.setSpeechRate(rate);
			
			
		} else if (initStatus == TextToSpeech.ERROR) {
			Toast.makeText(this, "Sorry! Text To Speech failed...",
					Toast.LENGTH_LONG).show();
		} 
		

		 
		 AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		 // In silent or vibrate mode, the dialog is shown but nothing is read automatically.
		 if(am.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
			 speakSMS("Message from: "+msgFrm+"   "+msgBody);
		 
	}
	
	 /**
	  * Raises the music stream, which the engine speaks on, to full volume and flushes the queue,
	  * so each call replaces any reading in progress.
	  */
	 public void speakSMS(String sms)
	    {
		 AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	       int amStreamMusicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	       am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol, 0);		
		 abc_myTTS.speak(sms,TextToSpeech.QUEUE_FLUSH, null);
	    }
	 
	 @Override
		protected void onDestroy() {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(abc_teleListener, PhoneStateListener.LISTEN_NONE);
			if(abc_myTTS!=null){
				abc_myTTS.stop();
				abc_myTTS.shutdown();
			}
			super.onDestroy();
		}
	 /**
	  * Stops and shuts down the engine when a call rings or is answered, so a message is not read
	  * over the call; the idle state is ignored.
	  */
	 class TeleListener extends PhoneStateListener 
	 {

		

		@Override
		public void onCallStateChanged(int state,String incomingNumber)
		{    
			super.onCallStateChanged(state, incomingNumber);
		    switch(state){
		    case TelephonyManager.CALL_STATE_RINGING:
		    	if(abc_myTTS!=null){
		    		abc_myTTS.stop();
					abc_myTTS.shutdown();
				}
		    	
		        break;
		    case TelephonyManager.CALL_STATE_OFFHOOK:
		    	if(abc_myTTS!=null){
		    		abc_myTTS.stop();
					abc_myTTS.shutdown();
				}
		        break;
		    
		}

	}
		

	 
	 }

}
