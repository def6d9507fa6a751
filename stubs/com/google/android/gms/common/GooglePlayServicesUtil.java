// Stand-in for Google Play services' GooglePlayServicesUtil (not served here). Google Play services
// is not on this host, so the check answers SERVICE_MISSING; the app only logs the answer.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * Always SERVICE_MISSING whatever the context; the real check looks at the device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
