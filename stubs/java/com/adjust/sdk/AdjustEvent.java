// Stand-in for the Adjust SDK's event: not the real SDK; it only carries its event token.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
