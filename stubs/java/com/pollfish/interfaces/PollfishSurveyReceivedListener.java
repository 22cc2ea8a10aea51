// Stand-in for the Pollfish SDK's survey received listener: not the real SDK.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean b, int i);
}
