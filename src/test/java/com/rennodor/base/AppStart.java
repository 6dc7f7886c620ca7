/*
 * Drives the real start flow under Robolectric and prints what appears. It sets up IntroActivity,
 * waits until it is finishing and takes the intent it launched. It then builds MainActivity from
 * that intent and waits for the first tab's list to fill. Last, it prints the screen name, the tab
 * titles and the visible row titles.
 */
package com.rennodor.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.food.hottv6.R;
import com.rennodor.base.ui.IntroActivity;
import com.rennodor.base.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (start.sh, not part of the test run): IntroActivity against the server that the proxy
 * setting names, then the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppTest.waitUntil(intro::isFinishing);
        // Robolectric records started activities instead of launching them, so the next one is
        // read from the application's shadow; a null intent here throws on getComponent.
        Intent next = shadowOf(intro.getApplication()).getNextStartedActivity();
        System.out.println("IntroActivity started " + next.getComponent().getClassName());
        // The intent is built as MainActivity whatever component it names; the printed class name
        // shows what the intro actually chose.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        AppTest.waitUntil(() -> list.getChildCount() > 0);
        ViewPager pager = main.findViewById(R.id.view_pager);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = ((ViewGroup) list.getChildAt(i)).findViewById(R.id.title);
            System.out.println("TV row " + (i + 1) + ": " + title.getText());
        }
    }
}
