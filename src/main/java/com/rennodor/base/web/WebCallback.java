/*
 * The single sink WebPageClient reports to, once for each page that finishes.
 */
package com.rennodor.base.web;

public interface WebCallback {
    /** A page finished loading; success is false when its main frame failed. */
    void onPageLoaded(boolean success, String url);
}
