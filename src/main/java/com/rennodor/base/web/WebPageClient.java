/*
 * Tracks, for each page, whether its main frame failed. onPageStarted clears the flag,
 * onReceivedError sets it only for main-frame requests, and onPageFinished hides the bar and
 * reports the flag. A failed subresource, such as an image, still counts as success.
 */
package com.rennodor.base.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the progress bar while a page loads and reports each finished page to the callback. child
 * is true for a window that the page opened.
 */
public class WebPageClient extends WebViewClient {
    private ProgressBar progressBar;
    private WebCallback callback;
    private boolean failed;

    public WebPageClient(Context context, ProgressBar progressBar, WebCallback callback, boolean child) {
        this.progressBar = progressBar;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The flag is reset here because one client serves every page this WebView loads; without
        // the reset, a past failure would mark later pages as failed.
        failed = false;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) failed = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        callback.onPageLoaded(!failed, url);
    }
}
