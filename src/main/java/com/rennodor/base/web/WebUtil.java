/*
 * Static helpers for the web screen: a long-press handler that copies link and image addresses,
 * and a thin wrapper over evaluateJavascript.
 */
package com.rennodor.base.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.food.hottv6.R;

public class WebUtil {
    /** Copies the address of the pressed link or image to the clipboard. */
    public static void handleLongClick(Activity activity, WebView webView) {
        WebView.HitTestResult result = webView.getHitTestResult();
        // Other hit types, such as text or editable fields, and hits without an address fall
        // through and do nothing.
        if (result == null || result.getExtra() == null) return;
        switch (result.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("url", result.getExtra()));
                Toast.makeText(activity, activity.getResources().getString(R.string.toast_clipboard), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public static void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {
        // Runs the script in the current page; the callback receives the result as a JSON-encoded
        // string on the main thread.
        webView.evaluateJavascript(script, callback);
    }
}
