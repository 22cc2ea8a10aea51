// Stand-in for the Pollfish survey SDK: not the real SDK; no survey is fetched or shown,
// initWith makes one survey present and show() takes it at once.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public class PollFish {
    private static Activity activity;
    private static boolean present;

    public static class ParamsBuilder {
        private final String apiKey;
        private int indicatorPadding;
        private boolean releaseMode;
        private String requestUUID;
        /**
         * Stored but never called here; the real SDK reports missing surveys and ineligible users
         * through these.
         */
        private PollfishSurveyNotAvailableListener surveyNotAvailableListener;
        private PollfishUserNotEligibleListener userNotEligibleListener;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder indicatorPadding(int padding) {
            this.indicatorPadding = padding;
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public ParamsBuilder requestUUID(String uuid) {
            this.requestUUID = uuid;
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            this.surveyNotAvailableListener = listener;
            return this;
        }

        public ParamsBuilder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            this.userNotEligibleListener = listener;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }

    // A survey is present from now on; the activity is told on its UI thread.
    public static synchronized void initWith(final Activity activity, ParamsBuilder params) {
        PollFish.activity = activity;
        present = true;
        // Always reports false and 0, where the real SDK passes values of the received survey.
        if (activity instanceof PollfishSurveyReceivedListener) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PollfishSurveyReceivedListener) activity).onPollfishSurveyReceived(false, 0);
                }
            });
        }
    }

    // Takes the present survey, if any: it is no longer present, and the activity is told on
    // its UI thread that it was opened, completed and closed.
    public static synchronized void show() {
        final Activity shownOn = activity;
        if (!present || shownOn == null) {
            return;
        }
        present = false;
        shownOn.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shownOn instanceof PollfishOpenedListener) {
                    ((PollfishOpenedListener) shownOn).onPollfishOpened();
                }
                if (shownOn instanceof PollfishSurveyCompletedListener) {
                    ((PollfishSurveyCompletedListener) shownOn).onPollfishSurveyCompleted(false, 0);
                }
                if (shownOn instanceof PollfishClosedListener) {
                    ((PollfishClosedListener) shownOn).onPollfishClosed();
                }
            }
        });
    }

    // There is no survey panel here, so there is nothing to hide.
    public static void hide() {
    }

    public static synchronized boolean isPollfishPresent() {
        return present;
    }
}
