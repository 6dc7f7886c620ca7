/*
 * Receives the final address from LinkPreviewTask on the main thread; it is never called with
 * null.
 */
package com.rennodor.base.util;

public interface LinkPreviewCallback {
    /** The address the link ends at, after its redirects. */
    void onResult(String url);
}
