/*
 * Builds the tab pager after BaseActivity has set up the database and API client. If the stored
 * showad setting reads exactly "true", it then starts AdActivity on top. The fragments are made
 * once and handed back by getItem, and the titles array lines up with them by index, so adding a
 * tab means adding to both arrays.
 */
package com.rennodor.base.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.food.hottv6.R;
import com.rennodor.base.BaseActivity;
import com.rennodor.base.PrefUtil;

/**
 * The three tabs: the TV list, the blog grid and the liked list. The interstitial opens over them
 * when the server's "showad" setting is "true".
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Fragment[] tabs = {TvFragment.newInstance(), BlogFragment.newInstance(), LikedFragment.newInstance()};
        final int[] titles = {R.string.tab_tv, R.string.tab_blog, R.string.tab_liked};
        ViewPager viewPager = findViewById(R.id.view_pager);
        // Every tab stays alive, so the liked tab follows likes made in the others.
        viewPager.setOffscreenPageLimit(tabs.length - 1);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps the off-screen tabs created, but only the
        // visible one is resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });

        // A missing setting reads as "", so no ad shows until the intro has saved the server
        // settings.
        if (PrefUtil.getString(this, "showad").equals("true")) {
            startActivity(new Intent(this, AdActivity.class));
        }
    }
}
