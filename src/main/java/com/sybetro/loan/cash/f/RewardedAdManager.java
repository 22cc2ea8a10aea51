/*
 * Wraps an AppLovin rewarded ad for one zone. loadAd creates a new ad object for the activity,
 * sets the zone and starts a load whose callback only logs the result. showAd shows it when its
 * a() check passes and attaches the four listener fields, which mostly log; the declined-to-view
 * callback also clears stored ad fields in the "UserInfo" preferences. The constructor loads at
 * once so an ad can be ready before the first show.
 */
package com.sybetro.loan.cash.f;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.applovin.c.a_2;
import com.applovin.c.b_2;
import com.applovin.c.c;
import com.applovin.c.d;
import com.applovin.c.e;
import com.applovin.c.j;

import java.util.Map;

public class RewardedAdManager {
    private Activity activity;
    /**
     * Public so AdNetworkRotator can call its a() check; each loadAd call replaces it with a new
     * object.
     */
    public com.applovin.adview.c rewardedAd;
    private String zoneId;

    public RewardedAdManager(Activity activity, String zoneId) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.loadAd();
    }

    public void loadAd() {
        this.rewardedAd = com.applovin.adview.c.a(this.activity);
        this.rewardedAd.a(zoneId);

        // The load callback only logs, so callers learn about a finished load only by polling
        // rewardedAd.a().
        this.rewardedAd.a(new d() {

            @Override
            public void a(a_2 ad) {
                Log.i("ApplovinManager", "Rewarded video loaded.");
            }

            @Override
            public void a(int errorCode) {
                Log.i("ApplovinManager", "Rewarded video failed to load with error code " + errorCode);
            }
        });

    }

    /**
     * Map values are cast to String, so a value of any other type would throw ClassCastException
     * here.
     */
    e rewardListener = new e() {
        @Override
        public void a(a_2 ad, Map map) {
            String currency = (String) map.get("currency");
            String amount = (String) map.get("amount");

            Log.i("ApplovinManager", "Rewarded " + amount + " " + currency);

        }

        @Override
        public void b(a_2 ad, Map map) {
            Log.i("ApplovinManager", "Reward validation request exceeded quota with response: " + map);
        }

        @Override
        public void c(a_2 ad, Map map) {
            Log.i("ApplovinManager", "Reward validation request was rejected with response: " + map);

        }

        @Override
        public void a(a_2 ad, int errorCode) {
            Log.i("ApplovinManager", "Reward validation request failed with error code: " + errorCode);
        }

        @Override
        public void b_(a_2 ad) {
            Log.i("ApplovinManager", "User declined to view ad");

            // Resets adUUID and adType to empty, appCount to 0 and isInstall to "0"; commit writes
            // synchronously on the calling thread.
            SharedPreferences userPreferences = activity.getSharedPreferences("UserInfo",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor userPrefsEditor = userPreferences.edit();
            userPrefsEditor.putString("adUUID", "");
            userPrefsEditor.putString("adType", "");
            userPrefsEditor.putInt("appCount", 0);
            userPrefsEditor.putString("isInstall", "0");
            userPrefsEditor.commit();
        }
    };

    j videoListener = new j() {
        @Override
        public void c(a_2 ad) {
            Log.i("ApplovinManager", "Video Started");
        }

        @Override
        public void a(a_2 ad, double percentViewed, boolean fullyWatched) {
            Log.i("ApplovinManager", "Video Ended");
        }
    };


    c adDisplayListener = new c() {
        @Override
        public void b(a_2 ad) {
            Log.i("ApplovinManager", "Ad Displayed");
        }

        @Override
        public void a_(a_2 ad) {
            Log.i("ApplovinManager", "Ad Dismissed");
        }
    };

    b_2 clickListener = new b_2() {
        @Override
        public void a(a_2 ad) {
            Log.i("ApplovinManager", "Ad Click");
        }
    };

    public void showAd() {
        Log.i("ApplovinManager", "showAd");
        // When the check fails nothing is shown and no reload starts;
        // AdNetworkRotator.tryShowRewardedAd is what reloads.
        if (this.rewardedAd.a()) {
            this.rewardedAd.a(activity, rewardListener, videoListener, adDisplayListener, clickListener);
        }

    }
}
