// Stand-in for the Crashlytics core kit (not served here): builds a kit that reports nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {

	public static class Builder {
		/**
		 * The flag is ignored here; in Crashlytics it turns crash reporting off.
		 */
		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
