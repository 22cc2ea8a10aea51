// Stand-in for the Pollfish SDK's survey opened listener: not the real SDK.
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
