/*
 * Drives MainActivity's three tabs against the shared server's tv_list and post_list data. The
 * tests check paging, refresh, the empty view, likes kept in DataBaseHelper, and the intents that
 * rows and buttons start. Each test builds its own activity and keeps the controller in a field,
 * so close() can destroy it afterwards and take the tabs off the BusProvider bus that all tests
 * share. Tests that switch servers set http.proxyPort back in finally blocks, so later tests reach
 * the shared server again. Every wait goes through waitUntil, because replies arrive on other
 * threads.
 */
package com.rennodor.base.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.food.hottv6.R;
import com.rennodor.base.AppTest;
import com.rennodor.base.BusProvider;
import com.rennodor.base.DataBaseHelper;
import com.rennodor.base.response.Response_Bus;
import com.rennodor.base.response.Response_TVList;
import com.rennodor.base.web.WebActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

/** The three tabs of MainActivity: the TV list, the blog grid and the liked list. */
public class ListTabsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by open() or by tests that build the activity themselves.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Destroys the activity, so its tabs leave the shared bus before the next test. */
    @After
    public void close() {
        // Null when a test failed before building the activity.
        if (controller != null) controller.close();
    }

    @Test
    public void tvTabPagesOnScrollAndRefreshReloadsFirstPage() {
        // The first page shows 10 items.
        RecyclerView list = open(TvFragment.class);
        assertEquals(10, count(list));
        // Scrolling to the last shown item asks for the next page, which brings the count to 14.
        list.scrollToPosition(9);
        waitUntil(() -> count(list) == 14);
        SwipeRefreshLayout srl = view(TvFragment.class).findViewById(R.id.swipe_refresh_layout);
        // The spinner's animation never ends under Robolectric, so the fragment's listener is called.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        // Right after refresh the old 14 items stay on screen, so the reload only lands after a
        // delay.
        idle();
        assertEquals(14, count(list));
        // Advances the main looper's clock by one second, so delayed work runs; the first page
        // alone then leaves 10 items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitUntil(() -> count(list) == 10);
    }

    @Test
    public void tvTabShowsEmptyViewWhenServerHasNoItems() throws Exception {
        Path data = tmp.newFolder().toPath();
        // Copying the other two data files keeps everything but the TV list the same as the shared
        // data.
        for (String f : new String[]{"settings.properties", "post_list.tsv"}) {
            Files.copy(Path.of("stubs/server/data", f), data.resolve(f));
        }
        Files.writeString(data.resolve("tv_list.tsv"), "");
        // serve points the proxy at the new server but leaves the static server field unchanged,
        // which the finally block relies on.
        AppServer empty = serve(data);
        try {
            main = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
            View tv = view(TvFragment.class);
            // include is the empty view, shown in place of the hidden list.
            waitUntil(() -> tv.findViewById(R.id.include).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, tv.findViewById(R.id.recyclerView).getVisibility());
        } finally {
            empty.stop();
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void tvLikeTogglesLikeStoreAndLikedTab() {
        RecyclerView tv = open(TvFragment.class);
        View liked = view(LikedFragment.class);
        // The first row is item 1001. Liking it stores a row, and the liked tab, created with the
        // activity, shows it after the looper runs.
        row(tv, 0).findViewById(R.id.like_img).performClick();
        idle();
        assertEquals("1", main.database.selectValue("data", "1001"));
        assertEquals(1, count(liked.findViewById(R.id.recyclerView)));
        // A second click removes the like, and the liked tab falls back to its empty view.
        row(tv, 0).findViewById(R.id.like_img).performClick();
        idle();
        assertEquals("0", main.database.selectValue("data", "1001"));
        assertEquals(View.VISIBLE, liked.findViewById(R.id.include).getVisibility());
    }

    @Test
    public void tvShareStartsShareActivity() {
        row(open(TvFragment.class), 0).findViewById(R.id.share_img).performClick();
        Intent share = started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share carries the row's title together with the app's store link rather than the
        // recipe's own address.
        assertEquals("김치찌개 황금 레시피", share.getStringExtra("msg"));
        assertEquals("https://play.google.com/store/apps/details?id=com.food.hottv6", share.getStringExtra("url"));
    }

    @Test
    public void tvRowOpensResolvedAddressInCustomTab() {
        row(open(TvFragment.class), 0).performClick();
        // The address is resolved first: the opened URL is watch/1001, which the intent then
        // views.
        assertCustomTab("http://recipes.example/watch/1001");
    }

    @Test
    public void blogTabIsTwoColumnGridAndCellOpensWebActivity() {
        RecyclerView grid = open(BlogFragment.class);
        // The blog tab lays its cells out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The adapter must reach 12 items before the first cell is clicked.
        waitUntil(() -> count(grid) == 12);
        row(grid, 0).performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("만물상 김치볶음밥 따라하기", web.getStringExtra("title"));
        // From the blog the viewer gets likes=true and the item itself as ListData, with logNo
        // 2001.
        assertTrue(web.getBooleanExtra("likes", false));
        assertEquals("2001", ((Response_TVList.ListData) web.getSerializableExtra("data")).getLogNo());
        assertEquals("http://recipes.example/post/2001", web.getStringExtra("url"));
    }

    @Test
    public void likedTabListsNewestFirstAndLikeClickRemoves() {
        // Rows are written straight to the store before the activity starts, so the liked tab
        // loads them on creation; titles become "t" plus the id.
        like("1001", "tv", "http://recipes.example/tv/1001");
        like("2001", "post", "http://recipes.example/post/2001");
        RecyclerView list = open(LikedFragment.class);
        assertEquals(2, count(list));
        // 2001 was inserted last, so it comes first.
        assertEquals("t2001", title(row(list, 0)));
        row(list, 0).findViewById(R.id.like_img).performClick();
        idle();
        // Clicking like in the liked tab deletes the row and shrinks the list.
        assertEquals("0", main.database.selectValue("data", "2001"));
        assertEquals(1, count(list));
        assertEquals("t1001", title(row(list, 0)));
    }

    @Test
    public void likedRowsOpenByCategory() {
        like("1001", "tv", "http://recipes.example/tv/1001");
        like("2001", "post", "http://recipes.example/post/2001");
        RecyclerView list = open(LikedFragment.class);
        // A post row opens WebActivity with likes=false and its stored URL.
        row(list, 0).performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("t2001", web.getStringExtra("title"));
        assertFalse(web.getBooleanExtra("likes", true));
        assertEquals("http://recipes.example/post/2001", web.getStringExtra("url"));
        // A tv row resolves its address like the TV tab does, so its stored tv/1001 URL becomes
        // watch/1001.
        row(list, 1).performClick();
        assertCustomTab("http://recipes.example/watch/1001");
    }

    @Test
    public void likedTabReloadsOnlyOnUntypedEvents() {
        like("1001", "tv", "http://recipes.example/tv/1001");
        RecyclerView list = open(LikedFragment.class);
        // This row is inserted after the tab loaded, so the list stays at one until a reload.
        like("1002", "tv", "http://recipes.example/tv/1002");
        Response_Bus typed = new Response_Bus();
        typed.setType("likes");
        // The count is read straight after post without idling, so the handler runs inside post: a
        // typed event leaves the list at 1, while an untyped one reloads it to 2.
        BusProvider.getInstance().post(typed);
        assertEquals(1, count(list));
        BusProvider.getInstance().post(new Response_Bus());
        assertEquals(2, count(list));
    }

    @Test
    public void failedLinkPreviewToastsNetworkError() {
        // Resolving this entry's address fails, so the tap only shows the network-error toast.
        like("9999", "tv", "http://recipes.example/tv/9999");
        row(open(LikedFragment.class), 0).performClick();
        String error = app.getString(R.string.network_error2);
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterPageErrorKeepsShownItems() throws Exception {
        main = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        // A standalone TVListFragment is added to the activity's content view, so the same paging
        // check runs on it as on the TV tab.
        Fragment unused = TVListFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, unused).commitNow();
        for (Fragment tab : new Fragment[]{fragment(TvFragment.class), unused}) {
            RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
            waitUntil(() -> count(list) == 10);
            AtomicInteger hits = new AtomicInteger();
            // Only the next page request goes to the failing server, because the first page has
            // already loaded.
            HttpServer failing = failingServer(hits);
            try {
                list.scrollToPosition(9);
                // Waits until the failing server has seen a request and the tab's private loading
                // flag, read by reflection, has been cleared.
                waitUntil(() -> hits.get() > 0 && !(boolean) ReflectionHelpers.getField(tab, "loading"));
            } finally {
                failing.stop(0);
                System.setProperty("http.proxyPort", String.valueOf(server.port()));
            }
            // After the failed page the list stays visible with its first 10 items, and the empty
            // view stays hidden.
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, tab.getView().findViewById(R.id.include).getVisibility());
            assertEquals(10, count(list));
        }
    }

    @Test
    public void leavingBeforeAFailedLoadStillToastsTheError() throws Exception {
        // The socket never accepts the connection, so the app's first request stalls in the
        // backlog until the try block closes the socket.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            (controller = Robolectric.buildActivity(MainActivity.class)).setup().pause().stop().destroy();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        String error = app.getString(R.string.network_error2);
        // The failure comes after the activity is gone, yet the error toast still appears.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recreatedTabViewsJoinTheBusAgain() {
        open(TvFragment.class);
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // Detaching destroys the tab views and attaching creates new ones, so the liked list below
        // must be a fresh view that registered on the bus again.
        for (Fragment tab : tabs) main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        for (Fragment tab : tabs) main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        like("1001", "tv", "http://recipes.example/tv/1001");
        BusProvider.getInstance().post(new Response_Bus());
        assertEquals(1, count(view(LikedFragment.class).findViewById(R.id.recyclerView)));
    }

    private void like(String id, String cat, String url) {
        // A new helper on the application context reaches the same store the activity reads.
        new DataBaseHelper(app).insert(id, cat, id, "t" + id, "", "", "", "", "", "", url, "", "data");
    }

    private RecyclerView open(Class<? extends Fragment> tab) {
        main = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        RecyclerView list = view(tab).findViewById(R.id.recyclerView);
        // Waits until the first rows are laid out, so row() can find them.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    private View view(Class<? extends Fragment> tab) {
        return fragment(tab).getView();
    }

    private Fragment fragment(Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of that class, or null when there is none.
            if (tab.isInstance(f)) return f;
        }
        return null;
    }

    private void assertCustomTab(String url) {
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    private Intent started() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one the
        // lambda took.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static View row(RecyclerView list, int position) {
        // Null when that position is not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static int count(RecyclerView list) {
        // Counts adapter items, not the child views on screen.
        return list.getAdapter().getItemCount();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
