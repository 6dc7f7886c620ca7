/*
 * Opens WebActivity with title, likes, url and, when likes is set, a ListData extra, then drives
 * its WebView through Robolectric's shadow. The tests call page-finished and chrome callbacks
 * directly, fire the download listener, and click toolbar menu items. Each open replaces activity
 * and web, and the helpers always read the current activity's loading view, like item and started
 * intents. Likes are kept in activity.database under the table "data" with the item's logNo, here
 * 223, as the key.
 */
package com.rennodor.base.web;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;

import androidx.appcompat.widget.Toolbar;

import com.food.hottv6.R;
import com.google.gson.Gson;
import com.rennodor.base.AppTest;
import com.rennodor.base.PrefUtil;
import com.rennodor.base.response.Response_TVList;
import com.rennodor.base.ui.ShareActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class WebActivityTest extends AppTest {
    /**
     * Load target, and also the value expected in the share, clipboard and view intents.
     */
    private static final String URL = "http://m.blog.example/p/223";
    private final Context app = RuntimeEnvironment.getApplication();
    private WebActivity activity;
    private WebView web;

    /** As BlogFragment (likes) or LikedFragment opens it. */
    private void open(boolean likes) {
        Intent intent = new Intent(app, WebActivity.class).putExtra("title", "Kimchi")
                .putExtra("likes", likes).putExtra("url", URL);
        if (likes) intent.putExtra("data",
                new Gson().fromJson("{logNo:'223',url:'" + URL + "'}", Response_TVList.ListData.class));
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.web_view);
    }

    private void finishPage() {
        // No real page loads under Robolectric, so the client's finish callback is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
    }

    private int loadingView() {
        return activity.findViewById(R.id.Loading_linear).getVisibility();
    }

    private MenuItem like() {
        return activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_likes);
    }

    private void click(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean back() {
        // Sends a back key-down straight to onKeyDown; the tests expect false in each back case
        // below.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsPageBehindLoadingView() {
        open(true);
        // The URL is loaded at once, and the loading view stays until the page finishes.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loadingView());
        finishPage();
        assertEquals(View.GONE, loadingView());
    }

    @Test
    public void simpleModeHidesLoadingViewAfterScripts() {
        // With simple set to "true", finishing the page is not enough: the loading view hides only
        // after scripts run later.
        PrefUtil.putString(app, "simple", "true");
        open(true);
        finishPage();
        assertEquals(View.VISIBLE, loadingView());
        // Advancing the looper clock by 600 ms runs the delayed javascript: load, after which the
        // loading view is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals(View.GONE, loadingView());
    }

    @Test
    public void likeToggles() {
        open(true);
        click(R.id.action_likes);
        // The click stores a like under 223 and turns the menu title to web_unlikes.
        assertEquals("1", activity.database.selectValue("data", "223"));
        assertEquals(app.getString(R.string.web_unlikes), like().getTitle());
        // Reopening reads the stored like, so the title starts as web_unlikes.
        open(true);
        assertEquals(app.getString(R.string.web_unlikes), like().getTitle());
        // A second click deletes the like and restores the web_likes title.
        click(R.id.action_likes);
        assertEquals("0", activity.database.selectValue("data", "223"));
        assertEquals(app.getString(R.string.web_likes), like().getTitle());
    }

    @Test
    public void fromLikedTabLikeIsHiddenAndShareWorks() {
        open(false);
        // Opened with likes=false, the like item is hidden while share still passes the URL.
        assertFalse(like().isVisible());
        click(R.id.action_share);
        assertEquals(URL, started().getStringExtra("url"));
    }

    @Test
    public void menuReloadsCopiesOpensAndShares() {
        open(true);
        // action_other opens the page's URL in an outside viewer.
        click(R.id.action_other);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
        finishPage();
        click(R.id.action_reload);
        // Reload goes through the WebView once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        click(R.id.action_clip);
        // action_clip puts the URL on the clipboard as the first item.
        assertEquals(URL, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        click(R.id.action_share);
        Intent share = started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Kimchi", share.getStringExtra("msg"));
        assertEquals(URL, share.getStringExtra("url"));
    }

    @Test
    public void backLeavesFullScreenThenChildWindowThenHistory() {
        open(true);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] hidden = {false};
        // The first back leaves full-screen by calling the callback the custom view came with.
        chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertFalse(back());
        assertTrue(hidden[0]);

        Message message = Message.obtain(new Handler());
        // A WebViewTransport in the message mirrors a page asking for a new window; the activity
        // puts the new WebView into child_view.
        message.obj = web.new WebViewTransport();
        chrome.onCreateWindow(web, false, true, message);
        WebView window = (WebView) activity.<ViewGroup>findViewById(R.id.child_view).getChildAt(0);
        assertFalse(back());
        // With a child window open, back runs window.close() in that window.
        assertEquals("javascript:window.close();", shadowOf(window).getLastEvaluatedJavascript());

        shadowOf(web).setCanGoBack(true);
        // With history available, back calls goBack on the main WebView.
        assertFalse(back());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void downloadIsQueuedUnderItsFileNameAndToasted() {
        open(true);
        DownloadListener listener = shadowOf(web).getDownloadListener();
        // The first name comes from the Content-Disposition filename, "a.pdf"; the second has no
        // disposition, so its title matches the URL's last segment, "b.pdf".
        listener.onDownloadStart(URL + ".pdf", "UA", "attachment; filename=\"a.pdf\"", "application/pdf", 9);
        listener.onDownloadStart(URL + "/b.pdf", "UA", "", "application/pdf", 9);
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(2, downloads.getRequestCount());
        assertEquals("a.pdf", shadowOf(downloads.getRequest(0)).getTitle());
        assertEquals("b.pdf", shadowOf(downloads.getRequest(1)).getTitle());
        assertEquals(app.getString(R.string.toast_filedownload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserHandsBackChoice() {
        open(true);
        // The cast reaches openFileChooser, the single-Uri path checked at the end.
        WebChromeHandler chrome = (WebChromeHandler) shadowOf(web).getWebChromeClient();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> got[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        Uri file = Uri.parse("content://files/7");

        chrome.onShowFileChooser(web, callback, params);
        // The Uri[] chooser uses request code 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A picked file comes back as a one-element array.
        activity.onActivityResult(1, RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);

        chrome.onShowFileChooser(web, callback, params);
        // The first initial intent of the chooser is the camera capture, and its EXTRA_OUTPUT is
        // the URI handed back when the result carries no data.
        Intent camera = (Intent) shadowOf(activity).getNextStartedActivityForResult().intent
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        activity.onActivityResult(1, RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, got[0]);

        chrome.onShowFileChooser(web, callback, params);
        // A cancel hands null to the callback.
        activity.onActivityResult(1, RESULT_CANCELED, null);
        assertNull(got[0]);

        Uri[] legacy = new Uri[1];
        chrome.openFileChooser(uri -> legacy[0] = uri, null, null);
        // The single-Uri chooser uses request code 2 and passes the picked URI straight through.
        activity.onActivityResult(2, RESULT_OK, new Intent().setData(file));
        assertEquals(file, legacy[0]);
    }
}
