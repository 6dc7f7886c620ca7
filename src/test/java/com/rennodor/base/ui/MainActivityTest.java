/*
 * Checks MainActivity's pager tabs and its ad start, then AdActivity closing once answered, and
 * ShareActivity handing a text to the system chooser. Each activity is built through Robolectric,
 * and the started intents are read from the application's shadow.
 */
package com.rennodor.base.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.food.hottv6.R;
import com.rennodor.base.AppTest;
import com.rennodor.base.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsThreeTabsWithoutAd() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The pager's adapter must give three pages in the order tv, blog, liked, each with its
        // title string and fragment class.
        FragmentPagerAdapter a = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        int[] titles = {R.string.tab_tv, R.string.tab_blog, R.string.tab_liked};
        Class<?>[] tabs = {TvFragment.class, BlogFragment.class, LikedFragment.class};
        assertEquals(3, a.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(app.getString(titles[i]), a.getPageTitle(i));
            assertEquals(tabs[i], a.getItem(i).getClass());
        }
        // Without a stored showad of "true", nothing else is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.close(); // its tabs leave the shared bus
    }

    @Test
    public void showadStartsAd() {
        // With showad stored as "true", MainActivity starts AdActivity during setup; closing it at
        // once is enough, because only the started intent is checked.
        PrefUtil.putString(app, "showad", "true");
        Robolectric.buildActivity(MainActivity.class).setup().close();
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adClosesOnceAnswered() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        // The ad finishes once the shared server's reply arrives.
        waitUntil(ad::isFinishing);
    }

    @Test
    public void shareStartsChooserAndFinishes() {
        Intent in = new Intent().putExtra("msg", "제목").putExtra("url", "http://r.example/1");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, in).setup().get();
        Intent c = shadowOf(app).getNextStartedActivity();
        // The send intent is wrapped in a chooser and read back from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the msg, a newline, then the url.
        assertEquals("제목\nhttp://r.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
        // The activity finishes right after starting the chooser.
        assertTrue(share.isFinishing());
    }
}
