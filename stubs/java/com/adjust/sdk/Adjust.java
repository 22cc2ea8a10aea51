// Stand-in for the Adjust SDK's tracker: not the real SDK; nothing is sent or kept,
// each tracked event's token is only logged.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "Tracked event " + event.eventToken);
    }
}
