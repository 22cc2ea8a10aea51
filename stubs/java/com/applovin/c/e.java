// Stand-in for the AppLovin SDK's rewarded ad reward listener: not the real SDK;
// a(ad, map) is told when the reward is verified, the others when verification does not succeed.
package com.applovin.c;

import java.util.Map;

public interface e {
    void a(a_2 ad, Map map);

    void b(a_2 ad, Map map);

    void c(a_2 ad, Map map);

    void a(a_2 ad, int errorCode);

    void b_(a_2 ad);
}
