// Stand-in for the Google consent SDK's ConsentInformation: keeps the status and under-age tag in SharedPreferences; no location is known.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private final SharedPreferences mPrefs;

    private ConsentInformation(Context context) {
        mPrefs = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Always true here; the SDK answers from its last consent-info update.
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        mPrefs.edit().putString("consent_status", status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(mPrefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setTagForUnderAgeOfConsent(boolean underAge) {
        mPrefs.edit().putBoolean("under_age", underAge).apply();
    }

    public boolean isTaggedForUnderAgeOfConsent() {
        return mPrefs.getBoolean("under_age", false);
    }
}
