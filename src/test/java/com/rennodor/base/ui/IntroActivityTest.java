/*
 * Launches IntroActivity against the shared server, whose settings properties version, web,
 * web_msg and package shape its reply, and checks where the app goes next. Four outcomes are
 * covered: MainActivity with saved preferences, an update dialog leading to the store, a web link
 * with a toast, and closing with the network-error toast. restoreServer resets those properties
 * and the proxy port after each test, because the server is static and shared by every test class.
 */
package com.rennodor.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.food.hottv6.R;
import com.rennodor.base.AppTest;
import com.rennodor.base.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class IntroActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreServer() {
        // These are the values under which the launch proceeds straight to MainActivity in the
        // first test.
        server.settings.setProperty("version", "10.0");
        server.settings.setProperty("web", "");
        server.settings.setProperty("web_msg", "");
        server.settings.setProperty("package", "com.food.hottv6");
        // A test may leave the proxy pointing at a failing server or at port 1.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    private IntroActivity launch() {
        // setup() runs the activity through create, start and resume before the server's reply is
        // handled.
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    @Test
    public void normalReplySavesSettingsAndOpensMain() {
        IntroActivity intro = launch();
        // Finishing marks the point where the reply has been handled.
        waitUntil(intro::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // keyword and showad are values from the server's settings that the intro stores in
        // PrefUtil.
        assertEquals("만물상 레시피", PrefUtil.getString(app, "keyword"));
        assertEquals("false", PrefUtil.getString(app, "showad"));
        // RegId is also saved and must not be empty after a normal launch.
        assertFalse(PrefUtil.getString(app, "RegId").isEmpty());
    }

    @Test
    public void olderVersionHoldsOnUpdateDialogWhoseOkOpensTheStore() {
        // A server version above the one in the defaults brings up the update dialog; the intro
        // stays open and starts nothing until OK is pressed.
        server.settings.setProperty("version", "11.0");
        IntroActivity intro = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(intro.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(intro::isFinishing);
        // OK opens the store page for the package com.food.hottv6.
        assertEquals("market://details?id=com.food.hottv6", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void webReplyOpensTheLinkWithItsMessage() {
        // A non-empty web makes the intro open that link with ACTION_VIEW and show web_msg as a
        // toast.
        server.settings.setProperty("web", "http://recipes.example/post/2001");
        server.settings.setProperty("web_msg", "새 주소로 이동합니다");
        launch();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://recipes.example/post/2001", next.getDataString());
        assertEquals("새 주소로 이동합니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedFailedOrUnreachableRegistrationClosesWithNetworkToast() throws Exception {
        // A package name other than the app's counts as a refused registration.
        server.settings.setProperty("package", "other.app");
        IntroActivity refused = launch();
        waitUntil(refused::isFinishing);
        assertEquals(app.getString(R.string.network_error2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowToast.reset();
        // failingServer moves the proxy port, so every request from this launch gets HTTP 500.
        HttpServer failing = failingServer(new AtomicInteger());
        IntroActivity failed = launch();
        waitUntil(failed::isFinishing);
        // The server is stopped only after the activity finishes, so the request has reached it;
        // stop(0) does not wait.
        failing.stop(0);
        assertEquals(app.getString(R.string.network_error2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowToast.reset();
        // Port 1 is expected to have no listener, so the connection fails before any reply.
        System.setProperty("http.proxyPort", "1");
        IntroActivity unreachable = launch();
        waitUntil(unreachable::isFinishing);
        assertEquals(app.getString(R.string.network_error2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
