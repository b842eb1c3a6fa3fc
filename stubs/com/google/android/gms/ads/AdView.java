// Stand-in for the Google ads SDK's banner AdView, which no registry here serves. There is no ad
// server: the banner is a plain grey box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Does nothing here; the SDK's AdView fetches a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
