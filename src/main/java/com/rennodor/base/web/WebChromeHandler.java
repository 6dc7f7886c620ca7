/*
 * One instance serves each WebView: the main page's, and one for every window a page opens. All
 * instances share the progress bar, the container and the handlers list, so a window stays stacked
 * in the container and listed in handlers until the page closes it. File choosers start through
 * startActivityForResult on the activity, which answers filePathCallback (code 1) or the upload
 * message (code 2). cameraPhotoPath holds the content Uri prepared for a camera shot.
 */
package com.rennodor.base.web;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Progress, page title, full-screen views and windows that the page opens, shown in container, and
 * the file choosers (requestCode 1, or 2 for the legacy one). A window's handler joins handlers
 * while the window is open; the last one is the window in front.
 */
public class WebChromeHandler extends WebChromeClient {
    private Activity activity;
    private ProgressBar progressBar;
    private FrameLayout container;
    private ArrayList<WebChromeHandler> handlers;
    private WebCallback callback;
    private String pageTitle;
    /**
     * A Boolean rather than a boolean: onCreateWindow sets it to true on a window's handler, and
     * any handler built another way starts with null.
     */
    private Boolean childOpen;
    private WebView childWebView;
    private CustomViewCallback customViewCallback;
    private ValueCallback<Uri> uploadMessage;
    public View customView;
    public ValueCallback<Uri[]> filePathCallback;
    public String cameraPhotoPath;

    public WebChromeHandler(Activity activity, ProgressBar progressBar, FrameLayout container,
                            ArrayList<WebChromeHandler> handlers, WebCallback callback) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.container = container;
        this.handlers = handlers;
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        pageTitle = title;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {
        // Only one full-screen view is kept at a time; a second request is refused at once by
        // telling the page that its view is hidden.
        if (customView != null) {
            viewCallback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = viewCallback;
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) return;
        container.removeView(customView);
        // The container also holds windows, so it is hidden only when nothing else is left in it.
        if (container.getChildCount() == 0) container.setVisibility(View.GONE);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new WebView gets its own handler and page client, sharing this one's progress bar,
        // container, list and callback, so a window can open further windows the same way.
        WebView child = new WebView(activity);
        WebSettings settings = child.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebChromeHandler handler = new WebChromeHandler(activity, progressBar, container, handlers, callback);
        handler.childWebView = child;
        handler.childOpen = true;
        child.setWebViewClient(new WebPageClient(activity, progressBar, callback, true));
        child.setWebChromeClient(handler);
        container.addView(child);
        container.setVisibility(View.VISIBLE);
        handlers.add(handler);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(child);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        container.removeView(window);
        if (container.getChildCount() == 0) container.setVisibility(View.GONE);
        // This runs on the window's own handler, so it removes the entry that onCreateWindow
        // added.
        handlers.remove(this);
        window.destroy();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // Only one chooser is kept pending: answering the old callback with null cancels it before
        // the new one replaces it.
        if (this.filePathCallback != null) this.filePathCallback.onReceiveValue(null);
        this.filePathCallback = filePathCallback;
        Intent chooser = Intent.createChooser(params.createIntent(), null);
        try {
            // Reserves an empty image entry for the camera to write into. If the insert fails or
            // returns null, the camera option is dropped and cameraPhotoPath is null.
            Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            cameraPhotoPath = photo.toString();
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photo);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        } catch (Exception e) {
            cameraPhotoPath = null;
        }
        // Returning true means this handler must answer filePathCallback later, with null if the
        // pick is cancelled.
        activity.startActivityForResult(chooser, 1);
        return true;
    }

    /** The chooser of WebViews before Android 5, which call it by name. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), 2);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public Boolean getChildOpen() {
        return childOpen;
    }

    public void setChildOpen(Boolean childOpen) {
        this.childOpen = childOpen;
    }

    public WebView getChildWebView() {
        return childWebView;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }
}
