// Stand-in for the Pollfish SDK's survey not available listener: not the real SDK.
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
