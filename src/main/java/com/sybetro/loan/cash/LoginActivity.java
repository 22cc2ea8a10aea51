package com.sybetro.loan.cash;

import android.app.Activity;

public class LoginActivity extends Activity {
}
