/*
 * Sets up the Pollfish survey SDK for one activity, tagging requests with the given UUID, and
 * keeps its survey panel hidden until asked. The constructor builds release-mode parameters with
 * indicator padding 5, registers a listener that ignores an unavailable survey and one that toasts
 * when the user is not eligible, then initializes and hides. show() and isSurveyPresent() call
 * static PollFish methods, so they act on the SDK state from the most recent initialization rather
 * than on this instance.
 */
package com.sybetro.loan.cash.e;

import android.app.Activity;
import android.util.Log;

import com.sybetro.loan.cash.utils.ToastUtil;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

public class SurveyManager {
    Activity activity;
    String uuid;

    public SurveyManager(Activity activity, String uuid) {
        Log.d("Pollfish", "onResume() ");
        this.uuid = uuid;
        this.activity = activity;
        PollFish.ParamsBuilder builder = new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .indicatorPadding(5)
                .releaseMode(true)
                .requestUUID(uuid)
                .pollfishSurveyNotAvailableListener(new PollfishSurveyNotAvailableListener() {
                    @Override
                    public void onPollfishSurveyNotAvailable() {
                    }
                })
                .pollfishUserNotEligibleListener(new PollfishUserNotEligibleListener() {
                    @Override
                    public void onUserNotEligible() {
                        // Uses the outer activity field, which the constructor assigns before the
                        // builder is created.
                        ToastUtil.show(SurveyManager.this.activity, "NotEligible");
                    }
                })
                .build();
        // Hiding right after initWith keeps the survey out of sight until show() is called.
        PollFish.initWith(this.activity, builder);
        PollFish.hide();
    }

    public void show() {
        PollFish.show();
    }

    public boolean isSurveyPresent() {
        return PollFish.isPollfishPresent();
    }
}
