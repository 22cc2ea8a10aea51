/*
 * Walks six ad network slots in shuffled order on a timer and shows a rewarded video from the
 * first slot that reports one ready. Only index 1 is backed by RewardedAdManager, so every other
 * index always reports nothing. startRotation sends message 10 to the handler, then ticks every 3
 * seconds; a successful tick stops the timer, which sends message 11, logs the task with that
 * slot's name and shows the ad. A static last-call time makes startRotation do nothing within 2
 * seconds of the previous call.
 */
package com.sybetro.loan.cash.f;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.sybetro.loan.cash.R;
import com.sybetro.loan.cash.api.Api;
import com.sybetro.loan.cash.web.WebAppInterface;
import com.sybetro.loan.cash.utils.ToastUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdNetworkRotator {

    private final String adUnitId;
    String[] networkNames;
    private Activity activity;
    Handler handler;
    public CountDownTimer countdownTimer;
    /**
     * Static, so every instance shares it; it starts at 0, so the first call always sees an
     * elapsed time far above 2000 and is allowed.
     */
    private static long lastClickTime;

    private RewardedAdManager rewardedAdManager;
    private String lastValue = "";
    private final String userId = "";
    private final String sessionId = "";
    private final String deviceId = "";
    private final String channel = "";
    private final String state = "0";
    private final String reserved = "";

    public AdNetworkRotator(Activity activity, String zoneId, Handler handler) {
        this.adUnitId = "";
        this.activity = activity;
        this.handler = handler;
        this.rewardedAdManager = new RewardedAdManager(this.activity, zoneId);
        // Positions 0 to 5 match the shuffled indices in startRotation and only name the network
        // passed to Api.logTask.
        this.networkNames = new String[]{"VUNGLE", "APPLOVIN", "ADCOLONY", "CHARTBOOST", "UNITY", "AIRPUSH"};
        this.countdownTimer = null;
    }

    /**
     * For index 1 it returns true when rewardedAd.a() does; otherwise it calls loadAd, which
     * builds a new ad object, so each failed tick starts another load.
     */
    public Boolean tryShowRewardedAd(int i) {
        if (i == 1) {

            if (this.rewardedAdManager == null) {
                return false;
            }

            if (this.rewardedAdManager.rewardedAd.a()) {
                return true;
            }
            this.rewardedAdManager.loadAd();
            return false;
        }

        return false;
    }

    /**
     * Throws NullPointerException if no rotation has been started, or if this method already
     * cancelled the timer.
     */
    public void cancelTimer() {
        countdownTimer.cancel();
        countdownTimer = null;
    }



    public void startRotation() {
        if (!isActionAllowed())
            return;
        // Message 10 goes out before the timer starts, and message 11 when it ends, after 60
        // seconds or right after an ad is found.
        Message message = new Message();
        message.what = 10;
        handler.sendMessage(message);
        List<Integer> indices = Arrays.asList(0, 1, 2, 3, 4, 5);
        Collections.shuffle(indices);

        // CountDownTimer.cancel does not call onFinish, so a rotation replaced here sends no
        // message 11 of its own.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        // Checks the networks in random order every 3 seconds for up to a minute
        this.countdownTimer = new CountDownTimer(60000, 3000) {
            @Override
            public void onTick(long time) {
                Boolean canShow = false;
                int randomIndex = -1;
                // Example: with order [3, 1, 0, 5, 2, 4] and the ad ready, index 3 fails, index 1
                // succeeds, randomIndex becomes 1 and "APPLOVIN" is logged.
                for (int i = 0; i < indices.size(); i++) {
                    if (tryShowRewardedAd(indices.get(i))) {
                        randomIndex = indices.get(i);
                        canShow = true;
                        break;
                    }
                }
                if (canShow) {
                    // Cancels the timer and finishes it before showing the ad, so no further ticks
                    // try again and message 11 is sent.
                    this.cancel();
                    this.onFinish();

                    WebAppInterface.adInstall = "0";



                    Api.logTask(activity, "0", "video", networkNames[randomIndex], WebAppInterface.adStatus);

                    showAdForNetwork(randomIndex);
                }
            }

            @Override
            public void onFinish() {
                Message message = new Message();
                message.what = 11;
                handler.sendMessage(message);
            }
        };

        this.countdownTimer.start();
    }

    public void showAdForNetwork(int i) {
        if (i == 1) {
            this.rewardedAdManager.showAd();
        }
    }

    /**
     * Shows the ad only for index 1 when it is ready; a failed check also starts a reload before
     * the toast appears.
     */
    public void showAdOrToast(int i) {
        if (i != 1) {
            ToastUtil.show(activity, activity.getString(R.string.toast_isHaveAd));
        } else if (this.tryShowRewardedAd(i)) {
            rewardedAdManager.showAd();
        } else {
            ToastUtil.show(activity, activity.getString(R.string.toast_isHaveAd));
        }
    }

    /**
     * Example: last call at 10000 ms and this one at 11500 ms gives 1500, so it is refused; the
     * time is still updated, so calls every second keep being refused until a 2-second gap.
     */
    public static boolean isActionAllowed() {

        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;


        //设置点击事件的有效间隔为2秒
        boolean allowed = 2000 <= elapsedTime;
        lastClickTime = currentClickTime;
        return allowed;
    }

}
