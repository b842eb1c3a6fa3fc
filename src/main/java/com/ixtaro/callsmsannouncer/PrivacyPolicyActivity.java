/*
 * Builds its screen in code: the privacy_policy string resource in one padded TextView, wrapped in
 * a ScrollView, with no state kept between creations.
 */
package com.ixtaro.callsmsannouncer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the privacy policy text. MainActivity opens it from the link in its policy dialog.
 */
public class PrivacyPolicyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView policy=new TextView(this);
		policy.setPadding(32, 32, 32, 32);
		policy.setText(R.string.privacy_policy);
		// The ScrollView lets a policy longer than the screen be read to its end.
		ScrollView scroll=new ScrollView(this);
		scroll.addView(policy);
		setContentView(scroll);
	}
}
