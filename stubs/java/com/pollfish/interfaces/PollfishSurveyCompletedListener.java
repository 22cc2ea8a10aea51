// Stand-in for the Pollfish SDK's survey completed listener: not the real SDK.
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(boolean b, int i);
}
