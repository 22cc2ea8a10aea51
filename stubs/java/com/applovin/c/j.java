// Stand-in for the AppLovin SDK's video playback listener: not the real SDK;
// c(ad) is told when the video starts, a(ad, percentViewed, fullyWatched) when it ends.
package com.applovin.c;

public interface j {
    void c(a_2 ad);

    void a(a_2 ad, double percentViewed, boolean fullyWatched);
}
