/*
 * Starts FcmListenerService with an intent carrying msg, type and url extras, then reads the
 * active notifications from NotificationManager and the broadcasts sent by the application.
 * Default shared preferences under the keys 푸시, 진동 and 알림 switch showing, vibration and
 * replacement. The BADGE value in PrefUtil is raised by each shown push and broadcast.
 */
package com.rennodor.base.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.food.hottv6.R;
import com.rennodor.base.AppTest;
import com.rennodor.base.PrefUtil;
import com.rennodor.base.ui.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    private StatusBarNotification[] push(String msg, String type) {
        Intent i = new Intent().putExtra("msg", msg).putExtra("type", type).putExtra("url", "http://r.example/1");
        // Creates the service and runs its start command once, with flags 0 and start id 1.
        Robolectric.buildService(FcmListenerService.class, i).create().startCommand(0, 1);
        // Draining the main looper lets work the service posted there finish before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return nm.getActiveNotifications();
    }

    private void set(String key, boolean on) {
        // commit writes synchronously, so the service sees the value on its next start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
    }

    @Test
    public void pushShowsNotificationAndRaisesBadge() {
        PrefUtil.putInt(app, "BADGE", 4);
        // The notification id is expected to be the epoch second at posting: if t is 1000, 1000 or
        // 1001 is accepted, in case a second boundary passes during the push.
        long t = System.currentTimeMillis() / 1000;
        StatusBarNotification[] s = push("새 레시피", "");
        assertEquals(1, s.length);
        assertTrue(s[0].getId() >= t && s[0].getId() <= t + 1);
        Notification n = s[0].getNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("새 레시피", n.extras.getString(Notification.EXTRA_TEXT));
        // The channel id carries two booleans, and with default preferences both are false; the
        // vibrate test below shows that the second one follows 진동.
        assertEquals("channelfalsefalse", n.getChannelId());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The stored badge of 4 rises to 5 and is sent in a BADGE_COUNT_UPDATE broadcast.
        assertEquals(5, PrefUtil.getInt(app, "BADGE", 0));
        Intent b = shadowOf(app).getBroadcastIntents().stream()
                .filter(x -> "android.intent.action.BADGE_COUNT_UPDATE".equals(x.getAction())).findFirst().get();
        assertEquals(5, b.getIntExtra("badge_count", 0));
    }

    @Test
    public void typeOpensUrl() {
        // A type of "web" makes the tap open the url extra in a viewer instead of IntroActivity.
        Intent open = shadowOf(push("m", "web")[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://r.example/1", open.getDataString());
    }

    @Test
    public void channelFollowsSoundAndVibrate() {
        set("진동", true);
        assertEquals("channelfalsetrue", push("m", "")[0].getNotification().getChannelId());
        assertTrue(nm.getNotificationChannel("channelfalsetrue").shouldVibrate());
    }

    @Test
    public void emptyMessageOrPushOffShowsNothing() {
        // An empty message shows nothing even while pushes are on.
        assertEquals(0, push("", "").length);
        set("푸시", false);
        assertEquals(0, push("m", "").length);
    }

    @Test
    public void alertOffReplacesPrevious() throws Exception {
        set("알림", false);
        push("a", "");
        Thread.sleep(1000); // past the epoch-second id
        // With 알림 off, the second push replaces the first, so one notification remains and it
        // carries "b"; the sleep gives the two pushes different ids.
        StatusBarNotification[] s = push("b", "");
        assertEquals(1, s.length);
        assertEquals("b", s[0].getNotification().extras.getString(Notification.EXTRA_TEXT));
    }
}
