/*
 * Takes the activity but keeps nothing, and exposes no methods to pages.
 */
package com.rennodor.base.web;

import android.app.Activity;

/**
 * The object pages see as "android". It offers no methods yet.
 */
public class JsBridge {
    public JsBridge(Activity activity) {
    }
}
