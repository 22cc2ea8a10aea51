// Stand-in for the Pollfish SDK's user not eligible listener: not the real SDK.
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
