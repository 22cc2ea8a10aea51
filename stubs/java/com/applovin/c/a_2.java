// Stand-in for the AppLovin SDK's loaded ad object: not the real SDK; it only
// records which zone the ad was loaded for.
package com.applovin.c;

public class a_2 {
    private final String zoneId;

    public a_2(String zoneId) {
        this.zoneId = zoneId;
    }
}
