// Stand-in for the Fabric SDK (not served here): starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
