/*
 * Main screen that lets the user switch spoken announcements for incoming calls and SMS on or off.
 * Each toggle does two things: it saves a flag in MyPreference, and it enables or disables the
 * matching broadcast receiver component through PackageManager. On creation it shows the policy
 * dialog unless it was accepted earlier with "don't show again" ticked. It also asks the
 * text-to-speech engine to check its voice data and loads an interstitial ad and a banner ad.
 * Help, settings, about and back-press each open their own dialog or screen.
 */
package com.ixtaro.callsmsannouncer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener {
	
	ToggleButton abc_activatorCaller,abc_activatorSms;
	Button abc_helpBt,abc_settingBt,abc_aboutBt;
	AdRequest abc_add_Request;
	/**
	 * Stays null until onActivityResult sees a passing voice-data check, which is why onDestroy
	 * tests it for null.
	 */
	static TextToSpeech abc_myTTS;
	/**
	 * Request code that ties the TTS data-check result back to onActivityResult.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	private static final String ABC_ADD_ID="ca-app-pub-0000000000000000/0000000000";
	/**
	 * Kept as a field so the accept and decline handlers and MyClickableSpan can all dismiss the
	 * same policy dialog.
	 */
	Dialog myDialog;
	MyPreference myPrefs;
	
    private InterstitialAd abc_full_page_add;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be created before initComponents and the policy check, because both read stored
		// flags through it.
		myPrefs=new MyPreference(getApplicationContext());
		initComponents();
		if(!myPrefs.isPolicyRead())
			policyAlert();
		// Runs after initComponents, which assigns the button fields these listeners are attached
		// to.
		abc_addListners();
		 
		// The engine's answer comes back to onActivityResult with MY_DATA_CHECK_CODE.
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
		
		// The interstitial is loaded at startup, and FullPageAddListener shows it as soon as
		// loading finishes.
		abc_full_page_add = new InterstitialAd(this);
	    abc_full_page_add.setAdUnitId(ABC_ADD_ID);
	  	abc_add_Request = new AdRequest.Builder().build();
	  	abc_full_page_add.loadAd(abc_add_Request);
	  	FullPageAddListener();
	  	
	  	AdView mAdView = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
			
	}
	private void policyAlert()
	{
		myDialog = new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.policy_dialog);
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Declared final so the accept handler can read its checked state later.
		final CheckBox doNotShowAgain=(CheckBox) myDialog.findViewById(R.id.dontshowagainpolicy);
		TextView policyRead=(TextView) myDialog.findViewById(R.id.policy_tv); 		
		String stringPrivacy="When you click on advertisements delivered by Sample Studio, you will be directed to a third party's webpage and we may pass certain of your information to the third parties operating or hosting these pages, including your email address, phone number and a list of the apps on your device. This policy will tell you what data we collect and how we use it for our games and apps. For more information on how we collect, use and share your data please read Privacy policy. If you do not wish to receive these ads delivered by Sample Studio you can delete the apps any time."; 
		// Make the "Privacy policy" phrase a bold italic link
		int start=stringPrivacy.indexOf("Privacy policy");
		SpannableString spannable = new SpannableString(stringPrivacy);
		// The span length of 14 is the length of "Privacy policy", so the link, italic and bold
		// spans all cover exactly that phrase.
		spannable.setSpan(new MyClickableSpan(), start, start+14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, start+14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start+14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		policyRead.setText(spannable);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		policyRead.setMovementMethod(LinkMovementMethod.getInstance());
		
		Button accept=(Button) myDialog.findViewById(R.id.acceptPolicy);
		accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				// The flag is saved only when the box is ticked; otherwise the dialog appears
				// again on the next onCreate.
				if(doNotShowAgain.isChecked())
					myPrefs.setPolicyRead(true);
				
			}
		});
		Button decline=(Button) myDialog.findViewById(R.id.declinePolicy);
		decline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			myDialog.dismiss();
			// Declining closes the main screen.
			finish();
			}
		});
	}
	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a pass, the engine is created with this activity as its init listener; otherwise the
		// system installer for voice data is launched, and abc_myTTS stays null for this run.
		if (requestCode == MY_DATA_CHECK_CODE) {
			// TTS data present: create the engine, otherwise ask to install it
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				abc_myTTS = new TextToSpeech(this, this);
	        }
	        else {
				Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
   	        }
	    }	
		
	 }
	
	private void initComponents() {
		abc_activatorCaller=(ToggleButton) findViewById(R.id.activator_caller);
		abc_activatorSms=(ToggleButton) findViewById(R.id.activator_sms);
		abc_helpBt=(Button) findViewById(R.id.help_bt);
		abc_settingBt=(Button) findViewById(R.id.setting_bt);
		abc_aboutBt=(Button) findViewById(R.id.about_bt);
		// Toggles start from the stored flags, and both default to on when nothing has been saved.
		abc_activatorCaller.setChecked(myPrefs.isActiveCallSpeaker());
		abc_activatorSms.setChecked(myPrefs.isActiveSmsSpeaker());
		
	}
	private void abc_addListners() {
		abc_activatorCaller.setOnClickListener(this);
		abc_activatorSms.setOnClickListener(this);
		abc_helpBt.setOnClickListener(this);
		abc_settingBt.setOnClickListener(this);
		abc_aboutBt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activator_caller:
			// Disabling the receiver component stops it from getting broadcasts. DONT_KILL_APP
			// keeps the app's process running while the setting changes.
			ComponentName comp=new ComponentName(this, Abc_CallBroadCastReciever.class);
			PackageManager pm=getPackageManager();
			if(abc_activatorCaller.isChecked()){
				// Turning a speaker on reloads the interstitial; the listener is set again so the
				// ad shows when the load finishes.
				abc_full_page_add.loadAd(abc_add_Request);
				FullPageAddListener();
				myPrefs.setActiveCallSpeaker(true);
				pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				Toast.makeText(this, "Caller name speaker Activated", Toast.LENGTH_SHORT).show();
			} 
			else{
				myPrefs.setActiveCallSpeaker(false);
				pm.setComponentEnabledSetting(comp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				Toast.makeText(this, "Speaking Caller speaker name Deativated", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.activator_sms:
			ComponentName comp2=new ComponentName(this, Abc_SmsBroadCastReciever.class);
			PackageManager pm2=getPackageManager();
			if(abc_activatorSms.isChecked()){
				abc_full_page_add.loadAd(abc_add_Request);
				FullPageAddListener();
				myPrefs.setActiveSmsSpeaker(true);
				pm2.setComponentEnabledSetting(comp2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				Toast.makeText(this, "SMS speaker Activated", Toast.LENGTH_SHORT).show();
			} else{
				myPrefs.setActiveSmsSpeaker(false);
				pm2.setComponentEnabledSetting(comp2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				Toast.makeText(this, "SMS speaker Deativated", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_bt:
			Intent iSet=new Intent(getApplicationContext(),Abc_SettingActivity.class);
			startActivity(iSet);
			break;
		case R.id.help_bt:
			String help="This app speaks caller name(or number) and message with sender name(or number), so that you don't need to bother who is calling or sent message while you are doing some important task (like driving etc).\n"+
					" it has few customizations that include:\na. Speech pitch\nb. Speech rate\nc. Speech language";
			showDialog("Help", help);
			break;
		case R.id.about_bt:
			String about="App name: "+getResources().getString(R.string.app_name)+"\nVersion: 1.0\nDeveloped by: Sample Studio";
			showDialog("About", about);
			break;
		
		}
	}

	@Override
	public void onInit(int initStatus) {
		
	}

	/**
	 * The engine is stopped and shut down here so it is released together with the activity.
	 */
	@Override
	protected void onDestroy() {
		
		if (abc_myTTS != null) {
			abc_myTTS.stop();
			abc_myTTS.shutdown();
        }
		super.onDestroy();
	}
	
	/**
	 * Back goes through the exit confirmation dialog instead of closing the activity straight
	 * away.
	 */
	@Override
	public void onBackPressed() {
		alertExit(getResources().getString(R.string.app_name), "Do you want to exit?");
	}

	
	/**
	 * Link span for the policy text. A tap closes the dialog, opens PrivacyPolicyActivity and
	 * finishes this activity, and the link is drawn blue and underlined.
	 */
	private class MyClickableSpan extends ClickableSpan
	{
		public void onClick(View textView) 
		{
			myDialog.dismiss();
			Intent iPolicy=new Intent(getApplicationContext(),PrivacyPolicyActivity.class);
			startActivity(iPolicy);
			finish();
		}
		public void updateDrawState(TextPaint ds) 
		{
			 ds.setColor(Color.BLUE);
		     ds.setUnderlineText(true);
		   	
		}
	}
	/**
	 * Exit confirmation dialog. Yes finishes the activity, No only dismisses, and the third button
	 * opens a store page through ACTION_VIEW.
	 */
	private void alertExit(String tittle,String msg){
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.my_exit_dialog);
		TextView title=(TextView) dialog.findViewById(R.id.my_exit_title);
		TextView message=(TextView) dialog.findViewById(R.id.my_exit_msg);
		message.setText(msg);
		title.setText(tittle);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final Button yes=(Button) dialog.findViewById(R.id.my_exit_yes_bt);
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		Button no=(Button) dialog.findViewById(R.id.my_exit_no_bt);
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button more=(Button) dialog.findViewById(R.id.my_exit_moreapp_bt);
		more.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
				Intent iMore = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store"));
				startActivity(iMore);
			}
		});
	}
	/**
	 * Generic title-and-message dialog with a single OK button that dismisses it; used for Help
	 * and About.
	 */
	public void showDialog(String tittle,String msg){
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.my_dialog_layout);
		TextView title=(TextView) dialog.findViewById(R.id.my_dialog_title);
		TextView message=(TextView) dialog.findViewById(R.id.my_dialog_msg);
		message.setText(msg);
		title.setText(tittle);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button ok=(Button) dialog.findViewById(R.id.my_dialog_ok_bt);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				}
		});
	}
	// Shows the interstitial as soon as it has loaded
	private void FullPageAddListener()
	{
		// setAdListener replaces any earlier listener, so calling this again on each toggle does
		// not pile up listeners.
		abc_full_page_add.setAdListener(new AdListener() 
		{
		
			@Override
			public void onAdFailedToLoad(int errorCode) 
			{
				
				
			}

			@Override
			public void onAdLoaded() 
			{
				// Checks isLoaded before show so the ad is only shown once it is ready.
				if(abc_full_page_add.isLoaded())
					abc_full_page_add.show();
				
				
			}
	
			
			
		});
		
		

	}
}
