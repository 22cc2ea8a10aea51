// Stand-in for the AppLovin SDK's rewarded video ad: not the real SDK; no ad is fetched or
// played, a preload makes an ad ready at once and a show plays out its listeners in order.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.c.a_2;
import com.applovin.c.b_2;
import com.applovin.c.d;
import com.applovin.c.e;
import com.applovin.c.j;

import java.util.HashMap;
import java.util.Map;

public class c {
    private static final String REWARD_CURRENCY = "coins";
    private static final String REWARD_AMOUNT = "1";

    private String zoneId;
    private a_2 ad;

    public static c a(Activity activity) {
        return new c();
    }

    public void a(String zoneId) {
        this.zoneId = zoneId;
    }

    // Preloads: an ad for the zone is ready at once and reported to the listener.
    public synchronized void a(d loadListener) {
        ad = new a_2(zoneId);
        if (loadListener != null) {
            loadListener.a(ad);
        }
    }

    public synchronized boolean a() {
        return ad != null;
    }

    // Shows the ready ad, if any; it is used up at once, and the listeners are told on the
    // activity's UI thread as a fully watched showing goes. The click listener is not told,
    // as nobody clicks.
    public synchronized void a(Activity activity, final e rewardListener, final j videoListener,
                  final com.applovin.c.c displayListener, b_2 clickListener) {
        final a_2 shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.b(shown);
                }
                if (videoListener != null) {
                    videoListener.c(shown);
                    videoListener.a(shown, 100.0, true);
                }
                if (rewardListener != null) {
                    Map<String, String> reward = new HashMap<>();
                    reward.put("currency", REWARD_CURRENCY);
                    reward.put("amount", REWARD_AMOUNT);
                    rewardListener.a(shown, reward);
                }
                if (displayListener != null) {
                    displayListener.a_(shown);
                }
            }
        });
    }
}
