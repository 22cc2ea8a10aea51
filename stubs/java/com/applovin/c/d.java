// Stand-in for the AppLovin SDK's ad load listener: not the real SDK;
// a(ad) is told when an ad is loaded, a(errorCode) when loading fails.
package com.applovin.c;

public interface d {
    void a(a_2 ad);

    void a(int errorCode);
}
