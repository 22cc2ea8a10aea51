// Stand-in for the AppLovin SDK's ad click listener: not the real SDK.
package com.applovin.c;

public interface b_2 {
    void a(a_2 ad);
}
