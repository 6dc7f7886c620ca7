/*
 * Hosts a WebView that opens the URL and title passed in the launching intent, with a menu for
 * saving the post, reloading, copying, opening in a Custom Tab and sharing. A list of
 * WebChromeHandler objects is kept, and its last entry is always treated as the active one.
 * File-chooser results, back-key handling and reload are all routed through that entry. When a
 * page finishes loading, the WebCallback records its URL and title and removes the loading
 * overlay. In "simple" mode it first hides a fixed set of page elements with injected scripts.
 */
package com.rennodor.base.web;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.airbnb.lottie.LottieAnimationView;
import com.food.hottv6.R;
import com.rennodor.base.BaseActivity;
import com.rennodor.base.BusProvider;
import com.rennodor.base.PrefUtil;
import com.rennodor.base.response.Response_Bus;
import com.rennodor.base.response.Response_TVList;
import com.rennodor.base.ui.ShareActivity;

import java.util.ArrayList;

/**
 * Reads a "url", an HTML "title", a serializable "data" post and a "likes" flag from the launching
 * intent's extras.
 */
public class WebActivity extends BaseActivity {
    private WebView webView;
    /**
     * The chrome client created for the main WebView; it is also the first entry of
     * chromeHandlers.
     */
    private WebChromeHandler chromeHandler;
    /**
     * Passed to each WebChromeHandler, so the last element is the handler for the frontmost
     * window. A size above 1 is read as a child window being present. The main handler is added
     * before the first load, because page callbacks and the back key read the last entry.
     */
    private ArrayList<WebChromeHandler> chromeHandlers;
    /**
     * Created in onCreate and handed to both the page client and the chrome handler, so either can
     * report a finished load.
     */
    private WebCallback callback;

    private FrameLayout customViewContainer;
    private View toolbarView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Menu optionsMenu;
    private LottieAnimationView animationView;
    private LinearLayout loadingLayout;
    /**
     * currentUrl starts as the intent URL and is replaced by each successfully loaded page. It is
     * what the clipboard and Custom Tab actions use.
     */
    private String currentUrl, pageTitle;
    /**
     * Stays null if the "data" extra is absent; the likes action relies on it being set.
     */
    private Response_TVList.ListData postData;

    /**
     * Wraps the statements in an immediately invoked function and loads them as a javascript: URL.
     * For example, "a=1;" becomes "javascript:(function(){a=1;})()". Each call runs separately, so
     * one failing statement does not stop later calls.
     */
    private void runScript(String script) {
        script = "javascript:(function(){" + script + "})()";
        this.webView.loadUrl(script);
    }

    /**
     * Every exit path, including the home button, applies the closing animation that pairs with
     * the opening one set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 2 answers the single-Uri upload message of the active handler. A cancelled
        // pick or a missing intent passes null. The message is cleared afterwards so it is
        // answered only once.
        if (requestCode == 2) {
            if (chromeHandlers.get(chromeHandlers.size() - 1).getUploadMessage() == null) return;

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            chromeHandlers.get(chromeHandlers.size() - 1).getUploadMessage().onReceiveValue(result);
            chromeHandlers.get(chromeHandlers.size() - 1).setUploadMessage(null);
        } else if (requestCode == 1) {
            if (chromeHandlers.get(chromeHandlers.size() - 1).filePathCallback == null) return;

            Uri[] result = null;

            if (resultCode == RESULT_OK) {
                // With no data string in the result, the path recorded by the handler as
                // cameraPhotoPath is used, as when a photo was taken rather than a file chosen.
                if (intent == null || intent.getDataString() == null) {
                    if (chromeHandlers.get(chromeHandlers.size() - 1).cameraPhotoPath != null) result = new Uri[]{Uri.parse(chromeHandlers.get(chromeHandlers.size() - 1).cameraPhotoPath)};
                } else {
                    String str = intent.getDataString();
                    if (str != null) result = new Uri[]{Uri.parse(str)};
                }
            }

            // The callback is always answered and then cleared, even with null, so the WebView
            // does not stay waiting on the chooser.
            chromeHandlers.get(chromeHandlers.size() - 1).filePathCallback.onReceiveValue(result);
            chromeHandlers.get(chromeHandlers.size() - 1).filePathCallback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the opening transition; finish plays the matching closing one.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        setContentView(R.layout.activity_web);

        toolbarView = findViewById(R.id.toolbar_view);
        webView = findViewById(R.id.web_view);
        customViewContainer = findViewById(R.id.child_view);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        animationView = findViewById(R.id.animation_view);
        loadingLayout = findViewById(R.id.Loading_linear);

        // The title extra may hold HTML, so it is converted to plain text. If the extra is
        // missing, the exception is ignored and the default title stays.
        try {
            getSupportActionBar().setTitle(Html.fromHtml(getIntent().getExtras().getString("title")).toString());
        } catch (Exception e) {
        }

        // If the extras are missing, the exception leaves the freshly created empty ListData in
        // place. If only the "data" key is absent, postData becomes null.
        try {
            Bundle bundle = getIntent().getExtras();
            postData = new Response_TVList.ListData();
            postData = (Response_TVList.ListData) bundle.getSerializable("data");
        } catch (Exception e) {
        }

        // Runs only for successful loads; a failed load leaves the loading overlay visible.
        callback = new WebCallback() {
            @Override
            public void onPageLoaded(boolean success, String url) {
                if (success) {
                    currentUrl = url;
                    // Takes the title from the active handler, so a load inside a child window
                    // reports the child's title.
                    pageTitle = chromeHandlers.get(chromeHandlers.size() - 1).getPageTitle();
                    // Simple mode waits 200 ms for the page to settle, runs the hiding scripts,
                    // and then waits another 300 ms before removing the overlay. The overlay
                    // therefore goes about 500 ms after the load report. Each
                    // getElementsByClassName lookup picks a fixed index, and one element uses
                    // index 1.
                    if(PrefUtil.getString(WebActivity.this, "simple").equals("true")){
                        // Simple mode: hide the page's extra elements before removing the loading view
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runScript("document.getElementsByClassName('Ngnb gnb_bg_white')[0].style.display='none';");
                                runScript("document.getElementsByClassName('post_writer_wrap')[0].style.display='none';");
                                runScript("document.getElementsByClassName('section_w')[0].style.display='none';");
                                runScript("document.getElementsByClassName('post_tit_area')[0].style.display='none';");
                                runScript("document.getElementsByClassName('post_writer_wrap')[0].style.display='none';");
                                runScript("document.getElementsByClassName('se_component_wrap')[0].style.display='none';");
                                runScript("document.getElementsByClassName('lst_t17')[1].style.display='none';");
                                runScript("document.getElementsByClassName('section_powerlink')[0].style.display='none';");
                                runScript("document.getElementsByClassName('lst_t17 lst_m _relatedCategoryPostListArea')[0].style.display='none';");
                                runScript("document.getElementsByClassName('btn_top')[0].style.display='none';");
                                runScript("document.getElementsByClassName('btm_banner')[0].style.display='none';");
                                runScript("document.getElementsByClassName('btn_area')[0].style.display='none';");
                                runScript("document.getElementsByClassName('floating_menu')[0].style.display='none';");
                                runScript("document.getElementsByClassName('section_t1')[0].style.display='none';");
                                runScript("document.getElementsByClassName('btn_pcver_area')[0].style.display='none';");
                                runScript("document.getElementsByClassName('write_by_smarteditor3')[0].style.display='none';");

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                        animationView.clearAnimation();
                                    }
                                }, 300);
                            }
                        }, 200);
                    }else{
                        // Without simple mode, the overlay is removed as soon as the load is
                        // reported.
                        loadingLayout.setVisibility(View.GONE);
                        animationView.clearAnimation();
                    }
                }
            }
        };

        WebSettings webSettings = webView.getSettings();

        // Every load skips the cache, so reloads always fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Multiple windows and script-opened windows are enabled, which lets pages open windows
        // that the chrome handler can track as child entries.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // File access is allowed for the WebView, but file: URLs may not read other files or other
        // origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        chromeHandlers = new ArrayList<>();

        StringBuffer buffer = new StringBuffer(webSettings.getUserAgentString());
        webSettings.setUserAgentString(buffer.toString());

        // Exposes JsBridge to page scripts under the global name "android".
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebViewClient(new WebPageClient(this, progressBar, callback, false));
        chromeHandler = new WebChromeHandler(this, progressBar, customViewContainer, chromeHandlers, callback);
        webView.setWebChromeClient(chromeHandler);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                    request.setMimeType(mimetype);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");
                    // A header such as attachment; filename="a.pdf" loses everything up to
                    // filename=, then its quotes, giving a.pdf. An empty header leaves an empty
                    // name, so URLUtil guesses one from the URL and MIME type.
                    String filename = contentDisposition.replaceFirst("(?i)^.*filename=", "");
                    filename = filename.replaceAll("\"", "");
                    if (filename.isEmpty()) filename = URLUtil.guessFileName(url, null, mimetype);
                    request.setTitle(filename);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is saved under the public Downloads directory, and a notification
                    // stays after completion.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_filedownload), Toast.LENGTH_LONG);
                    toast.show();
                } catch (Exception e) {
                }
            }
        });

        // Added before loadUrl below, so the page callback and the back key always find at least
        // this entry.
        chromeHandlers.add(chromeHandler);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebUtil.handleLongClick(WebActivity.this, webView);

                // Returning false leaves the event unconsumed, so the WebView's own long-press
                // handling still runs after WebUtil's.
                return false;
            }
        });

        // The overlay stays until the page callback hides it after a successful load.
        loadingLayout.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.VISIBLE);

        currentUrl = getIntent().getStringExtra("url");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Used where a script's return value is not needed; the result is passed to onJsResult, which
     * does nothing.
     */
    private ValueCallback<String> emptyCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String result) {
            onJsResult(result);
        }
        public void onJsResult(String result) {
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        optionsMenu = menu;

        // The likes item appears only when the "likes" extra is true. Its label is set from
        // whether the post's log number is stored under "data", where "0" or an empty value means
        // not stored. A missing postData or database error leaves the default label.
        if(getIntent().getExtras().getBoolean("likes")){
            try {
                String likes = database.selectValue("data", postData.getLogNo());

                if (likes.equals("0") || likes.equals("")) {
                    optionsMenu.findItem(R.id.action_likes).setTitle(getResources().getString(R.string.web_likes));
                } else {
                    optionsMenu.findItem(R.id.action_likes).setTitle(getResources().getString(R.string.web_unlikes));
                }
            }catch (Exception e){

            }
        }else{
            optionsMenu.findItem(R.id.action_likes).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a shown custom view from the active handler, such as a full-screen
        // player. With no child window open, it steps back in the main WebView's history. If that
        // history is empty, it falls through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chromeHandlers.get(chromeHandlers.size() - 1).customView != null && chromeHandlers.get(chromeHandlers.size() - 1).customView.isShown()) {
                chromeHandlers.get(chromeHandlers.size() - 1).onHideCustomView();
                return false;
            } else if (chromeHandlers.size() == 1 || chromeHandlers.get(chromeHandlers.size() - 1).getChildOpen() == null || !chromeHandlers.get(chromeHandlers.size() - 1).getChildOpen()) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return false;
                }
            } else {
                // Inside an open child window, back steps through the child's history. At its
                // start, the child is marked closed and asked to close itself by script.
                if (chromeHandlers.get(chromeHandlers.size() - 1).getChildWebView() != null) {
                    if (chromeHandlers.get(chromeHandlers.size() - 1).getChildWebView().canGoBack()) {
                        chromeHandlers.get(chromeHandlers.size() - 1).getChildWebView().goBack();
                    } else {
                        chromeHandlers.get(chromeHandlers.size() - 1).setChildOpen(false);
                        WebUtil.evaluateScript(chromeHandlers.get(chromeHandlers.size() - 1).getChildWebView(), "javascript:window.close();", emptyCallback);
                    }
                }

                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                break;
            // Toggles the saved state using the same "0" or empty test as the menu label. Saving
            // stores the post's fields keyed by its log number, with the "keyword" preference. The
            // label and toast are flipped to match.
            case R.id.action_likes:
                try {
                    String likes = database.selectValue("data", postData.getLogNo());

                    if (likes.equals("0") || likes.equals("")) {
                        String thumbnail = postData.getImage();
                        String link = postData.getUrl();
                        database.insert(postData.getLogNo(), "blog", postData.getLogNo(), postData.getTitle(), postData.getContent(),
                                thumbnail, postData.getDate(), "", PrefUtil.getString(WebActivity.this, "keyword"), "", link, "", "data");
                        optionsMenu.findItem(R.id.action_likes).setTitle(getResources().getString(R.string.web_unlikes));
                        Toast.makeText(WebActivity.this, getResources().getString(R.string.toast_like), Toast.LENGTH_SHORT).show();
                    } else {
                        database.delete("data", postData.getLogNo());
                        optionsMenu.findItem(R.id.action_likes).setTitle(getResources().getString(R.string.web_likes));
                        Toast.makeText(WebActivity.this, getResources().getString(R.string.toast_unlike), Toast.LENGTH_SHORT).show();
                    }

                    // Posts an event on the shared bus after either change, so subscribers can
                    // react to the saved list changing.
                    BusProvider.getInstance().post(new Response_Bus());
                }catch (Exception e){
                }
                break;
            case R.id.action_reload:
                // Reloads the child WebView of the active handler when a child entry exists,
                // otherwise the main one.
                if (chromeHandlers.size() > 1) {
                    chromeHandlers.get(chromeHandlers.size() - 1).getChildWebView().reload();
                } else {
                    webView.reload();
                }

                break;
            case R.id.action_clip:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies currentUrl, the last successfully loaded page or the launch URL, not
                // necessarily the address shown at this moment.
                clipboard.setText(currentUrl);

                Toast.makeText(this, getResources().getString(R.string.toast_clipboard), Toast.LENGTH_SHORT).show();

                break;
            case R.id.action_other:
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(this, Uri.parse(currentUrl));

                break;
            // Unlike the copy and Custom Tab actions, sharing uses the main WebView's current URL.
            // It also sends the raw title extra and the post image, which is null when postData is
            // null.
            case R.id.action_share:
                try {
                    String imageUrl = postData == null ? null : postData.getImage();
                    String urlStr = webView.getUrl();

                    Intent shareIntent = new Intent(WebActivity.this, ShareActivity.class);
                    shareIntent.putExtra("msg", getIntent().getExtras().getString("title"));
                    shareIntent.putExtra("image", imageUrl);
                    shareIntent.putExtra("url", urlStr);
                    WebActivity.this.startActivity(shareIntent);

                    break;
                }catch (Exception e){
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the pause so the WebView suspends its own processing while the activity is not
        // in front.
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes what onPause suspended in the WebView.
        this.webView.onResume();
    }
}
