/*
 * Holds the file name and keys under which RateAppPrompt stores its launch count, first-launch
 * time and don't-show flag; the class cannot be instantiated.
 */
package com.norsazo.cooper.rate;

public final class RateAppPromptPreferences {

	public static final String SHARED_PREFS_NAME = "rate_app_prefs";
	
	public static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
	
	public static final String PREF_LAUNCH_COUNT = "launch_count";
	
	public static final String PREF_DATE_FIRST_LAUNCH = "date_first_launch";
	
	private RateAppPromptPreferences() {
		// No-op
	}
}
