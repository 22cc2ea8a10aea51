// Stand-in for the Pollfish SDK's survey closed listener: not the real SDK.
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
