package com.rennodor.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.rennodor.base.AppTest;
import com.rennodor.base.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void normalReplySavesSettingsAndOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        waitUntil(() -> intro.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("만물상 레시피", PrefUtil.getString(app, "keyword"));
    }
}
