// Stand-in for the AppLovin SDK's ad display listener: not the real SDK;
// b(ad) is told when the ad is displayed, a_(ad) when it is dismissed.
package com.applovin.c;

public interface c {
    void b(a_2 ad);

    void a_(a_2 ad);
}
