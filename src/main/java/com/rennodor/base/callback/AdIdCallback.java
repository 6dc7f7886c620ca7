/*
 * Receives the advertising id from AdIdTask on the main thread, or "" on failure.
 */
package com.rennodor.base.callback;

public interface AdIdCallback {
    void onAdIdReceived(String id);
}
