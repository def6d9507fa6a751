// Stand-in for the Crashlytics crash-reporting kit (not served here): builds a kit that reports
// nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

	public static class Builder {
		/**
		 * The core is ignored in this stub; Crashlytics itself builds its kit with it.
		 */
		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}
}
