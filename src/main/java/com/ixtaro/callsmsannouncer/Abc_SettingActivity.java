/*
 * Settings screen for the announcements. Three spinners choose speech rate, pitch and language,
 * and each choice is stored in MyPreference as its list position. Two rows open a dialog that
 * edits the text spoken before and after the caller's name. onCreate inflates the layout before
 * any view lookup, then builds adapters, restores the saved selections and attaches the listeners,
 * in that order. The screen also loads a banner ad and an interstitial, which its listener shows
 * as soon as it loads.
 */
package com.ixtaro.callsmsannouncer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Abc_SettingActivity extends Activity {

	MyPreference myPrefs;
	/**
	 * Positions 0 to 2 are stored as the level that the speaking code maps to 0.5, 1.0 or 1.5.
	 */
	String[] abc_rate={"Low","Medium","High"};
	String[] abc_pitch={"Low","Medium","High"};
	/**
	 * Must keep the order of the locale arrays in the service and the SMS activity, since only the
	 * index is stored.
	 */
	String[] abc_language={"US","UK","French","Italian","Japanese","Chinese","German"};
	Spinner abc_rateSpinner,abc_pitchSpinner,abc_langSpinner;
	private static final String ABC_ADD_ID = "ca-app-pub-0000000000000000/0000000000";
	AdRequest abc_add_Request;
	private InterstitialAd abc_full_page_add;
	LinearLayout abc_llMsgB4, abc_llMsgAfter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		myPrefs=new MyPreference(getApplicationContext());
		// Views must be found before adapters are set, and adapters must be set before saved
		// positions are applied in addListners.
		initComponents();
		setSpinners();
		addListners();
		// The interstitial is requested here and shown by the listener from FullPageAddListener
		// once it has loaded.
		abc_full_page_add = new InterstitialAd(this);
		abc_full_page_add.setAdUnitId(ABC_ADD_ID);
		abc_add_Request =new AdRequest.Builder().build();
		abc_full_page_add.loadAd(abc_add_Request);
		FullPageAddListener();
	
	

	   
	    AdView mAdView = (AdView) findViewById(R.id.adView1);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

 
	 
	}
	private void initComponents() {
		abc_llMsgB4=(LinearLayout) findViewById(R.id.ll_b4_msg);
		abc_llMsgAfter=(LinearLayout) findViewById(R.id.ll_aftr_msg);
		abc_rateSpinner = (Spinner) findViewById(R.id.spinner_rate); 
		abc_pitchSpinner = (Spinner) findViewById(R.id.spinner_pitch); 
		abc_langSpinner = (Spinner) findViewById(R.id.spinner_lang); 
		
	
	}
	private void setSpinners() {
		 ArrayAdapter<String> aRate = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, abc_rate); 
		 aRate.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		 abc_rateSpinner.setAdapter(aRate);

		 ArrayAdapter<String> aPitch = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, abc_pitch); 
		 aPitch.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		 abc_pitchSpinner.setAdapter(aPitch);

		 ArrayAdapter<String> aLang = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, abc_language); 
		 aLang.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		 abc_langSpinner.setAdapter(aLang);

		

	}
	private void addListners() {
		// Saved values are used directly as spinner positions, so they must lie in 0 to 2 for rate
		// and pitch and 0 to 6 for language.
		abc_rateSpinner.setSelection(myPrefs.getRate());
		abc_pitchSpinner.setSelection(myPrefs.getPitch());
		abc_langSpinner.setSelection(myPrefs.getLanguage());
		abc_rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {                
				// The selected position is stored as the preference value.
				int index=parent.getSelectedItemPosition();
				myPrefs.setRate(index);
				// Choosing the middle rate (position 1) requests the interstitial again and
				// reattaches the listener, so another full-page ad appears after it loads.
				if(index==1)
				{
					

					abc_full_page_add.loadAd(abc_add_Request);
					FullPageAddListener();
				}
				
			}



			@Override
			public void onNothingSelected(AdapterView<?> parent) {
								
			}
		});
		abc_pitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {                
				int index=parent.getSelectedItemPosition();
				myPrefs.setPitch(index);
				
				
			}



			@Override
			public void onNothingSelected(AdapterView<?> parent) {
								
			}
		});
		abc_langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {                
				int index=parent.getSelectedItemPosition();
				myPrefs.setLanguage(index);
				
				
			}



			@Override
			public void onNothingSelected(AdapterView<?> parent) {
								
			}
		});
		// Option 0 edits the text spoken before the name, and option 1 the text spoken after it.
		abc_llMsgB4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertMessage(myPrefs.getMsgB4Name(),0);
				
			}
		});
		abc_llMsgAfter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertMessage(myPrefs.getMsgAftrName(),1);
				
			}
		});
		
		
				
	}
	/**
	 * Opens a title-less dialog prefilled with the current text. Pressing OK saves the edit under
	 * the preference chosen by option (0 means before the name, any other value after it) and
	 * closes the dialog. Closing the dialog any other way saves nothing.
	 */
	protected void alertMessage(String msg, final int option) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        dialog.setContentView(R.layout.message_b4_aftr_name);
        final EditText setMsg=(EditText)dialog.findViewById(R.id.set_msg);
        setMsg.setText(msg);
                        
        
        dialog.show();

    	Window window =dialog.getWindow();
    	// The window is stretched to the screen width and given a transparent background so that
    	// only the layout's own drawing shows.
    	window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));                

        Button ok=(Button) dialog.findViewById(R.id.ok_bt);
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(option==0)
					myPrefs.setMsgB4Name(setMsg.getText().toString()); 
				else
					myPrefs.setMsgAftrName(setMsg.getText().toString());  
				dialog.dismiss();
													
						
			}
		});

		

		
		
		
		
	}
	/**
	 * Replaces any earlier listener on the interstitial; a loaded ad is shown at once, and load
	 * failures are ignored.
	 */
	private void FullPageAddListener() {
		abc_full_page_add.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        if (abc_full_page_add.isLoaded()) {
		        	abc_full_page_add.show();
		        }
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    }
		});
		
	}
}
