/*
 * Checks that UserInfoActivity shows the name and id stored in "UserInfo", the id prefixed with
 * "ID:", and that its start-earning button leads to MainActivity.
 */
package com.sybetro.loan.cash;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class UserInfoActivityTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void showsTheStoredUserAndStartsEarning() {
        // The values are committed before the activity is built, so they are in place when it
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putString("userid", "u42").putString("username", "Ann").commit();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("Ann", info.<TextView>findViewById(R.id.txt_username).getText().toString());
        assertEquals("ID:u42", info.<TextView>findViewById(R.id.txt_userid).getText().toString());
        // Device.follow is expected to find MainActivity among the activities this click started.
        info.findViewById(R.id.btn_startearning).performClick();
        Device.follow(info, MainActivity.class);
    }
}
