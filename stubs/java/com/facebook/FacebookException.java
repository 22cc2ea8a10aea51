// Stand-in for the Facebook SDK's error type: not the real SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
}
