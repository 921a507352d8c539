/*
 * Shows the advanced settings screen from the advanced_preferences resource. When the screen is
 * created, it sets the summaries of the FPS and quality list entries to their selected labels. No
 * change listener is registered, so those summaries are not updated while the screen stays open.
 */
package com.belnotro.cms3;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class CMSPreferences extends PreferenceActivity {
	
	private ListPreference mFPSPreference;
    private ListPreference mQualityPreference;
    
    
    // Option names
    public static final String KEY_QUALITY = "quality_preference";
    public static final String KEY_FPS = "fps_preference";
    
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.advanced_preferences);
		
       // The casts expect these keys to be list preferences in the XML. A missing key makes
       // findPreference return null, which the checks below allow.
       mFPSPreference = (ListPreference) getPreferenceScreen().findPreference(KEY_FPS);
       mQualityPreference = (ListPreference) getPreferenceScreen().findPreference(KEY_QUALITY);
        
      //set summaries to be equal to the name of the selected preference setting
       if (mFPSPreference != null)
             mFPSPreference.setSummary(mFPSPreference.getEntry());
       if (mQualityPreference != null)
             mQualityPreference.setSummary(mQualityPreference.getEntry());
	}
	
	
	
	public CMSPreferences() {
		super();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
		
}
