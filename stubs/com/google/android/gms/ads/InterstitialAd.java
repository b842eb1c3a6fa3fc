// Stand-in for the Google ads SDK's InterstitialAd, which no registry here serves. There is no
// ad server: a load finishes later on the main thread with onAdLoaded on the listener in place by
// then, and show() only logs the ad under the tag "Ads" and uses it up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always succeeds here; the SDK can fail.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only logs here; the SDK displays the ad full-screen.
	 */
	public void show() {
		loaded = false;
		Log.i("Ads", "interstitial shown: " + adUnitId);
	}
}
