/*
 * Single-method callback that hands over a token string.
 */
package com.rennodor.base.callback;

public interface TokenCallback {
    void onTokenReceived(String token);
}
