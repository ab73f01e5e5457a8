/*
 * Builds a default ad request for the banner views in ExitDialog and MainActivity.
 */
package com.evdatec.emumy.fighterking;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

}
