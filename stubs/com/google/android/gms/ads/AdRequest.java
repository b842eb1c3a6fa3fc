// Stand-in for the Google ads SDK's AdRequest, which no registry here serves. There is no ad
// server: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
