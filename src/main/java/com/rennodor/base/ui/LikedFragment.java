/*
 * Lists the liked items stored in the activity's database in a single column, with pull-to-refresh
 * and actions to unlike or open an item. populate reads the rows, builds a new adapter when there
 * are any, and switches between the list and the empty view. Bus events with no type, which the
 * other list screens post when a like changes, cause a full reload, while typed events only
 * redraw. Unliking here deletes the row, removes it from the list in place and posts a typed
 * event.
 */
package com.rennodor.base.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.food.hottv6.R;
import com.rennodor.base.BaseFragment;
import com.rennodor.base.BusProvider;
import com.rennodor.base.adapter.LikedAdapter;
import com.rennodor.base.adapter.SpacingDecoration;
import com.rennodor.base.response.Response_Bus;
import com.rennodor.base.response.Response_DataBase;
import com.rennodor.base.util.LinkPreviewCallback;
import com.rennodor.base.util.LinkPreviewTask;
import com.rennodor.base.web.WebActivity;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LikedFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LikedAdapter adapter;
    private ArrayList<Response_DataBase> items;
    private View emptyView;
    private boolean needsReload = true;
    private SwipeRefreshLayout refreshLayout;

    @SuppressLint("ValidFragment")
    public LikedFragment() {
    }

    public static LikedFragment newInstance() {
        LikedFragment fragment = new LikedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads from the database on every call and replaces items. A new adapter is created only
     * when rows exist, so on an empty result the previous adapter stays attached behind the hidden
     * list. It ends by stopping the refresh spinner, which makes it the last step of a
     * pull-to-refresh.
     */
    private void populate() {
        items = new ArrayList<>();
        // Reads rows of the "data" table, the same table the other screens write likes into.
        items = activity.database.selectList("data", "500");
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new LikedAdapter(activity, activity.database, items, new LikedAdapter.OnLikedItemListener() {
                @Override
                public void onItemClick(View v, int position, Response_DataBase data) {
                    switch (v.getId()) {
                        case R.id.like_img:
                            // Deletes by getPidx() and then removes the same position from items,
                            // so the screen matches the database without a reload.
                            activity.database.delete("data", data.getPidx());
                            items.remove(position);
                            adapter.notifyDataSetChanged();
                            Response_Bus response_bus = new Response_Bus();
                            // The "likes" type makes this fragment's own BusResult redraw instead
                            // of reloading, and the other screens redraw their like icons.
                            response_bus.setType("likes");
                            BusProvider.getInstance().post(response_bus);
                            break;
                        default:
                            // Rows with the value "tv" open through a link preview task whose
                            // callback launches the URL it receives in a Custom Tab with a
                            // primary-colour toolbar; other rows open in WebActivity.
                            if (data.getPcat().equals("tv")) {
                                String url = data.getPview();
                                LinkPreviewTask linkPreviewTask = new LinkPreviewTask(activity, url, new LinkPreviewCallback() {
                                    @Override
                                    public void onResult(String newUrl) {
                                        Uri uri = Uri.parse(newUrl);
                                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                        intentBuilder.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));
                                        CustomTabsIntent customTabsIntent = intentBuilder.build();
                                        customTabsIntent.launchUrl(activity, uri);
                                    }
                                });
                            } else {
                                Intent intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("title", data.getPtitle());
                                // Unlike BlogFragment, no item object is passed and likes is
                                // false.
                                intent.putExtra("likes", false);
                                intent.putExtra("url", data.getPview());
                                startActivity(intent);
                            }
                            break;
                    }
                }
            });

            recyclerView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        try {
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void BusResult(final Response_Bus response_bus) {
        // A missing or empty type means a like changed on another screen, so the rows are read
        // again; a typed event only redraws the current adapter.
        if (response_bus.getType() == null || response_bus.getType().isEmpty()) {
            populate();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        emptyView = rootView.findViewById(R.id.include);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));

        // Paired with the unregister in onDestroyView, so populate and the adapter are reached
        // only while the view exists.
        BusProvider.getInstance().register(this);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // One column with no spacing value, matching the vertical list.
        SpacingDecoration itemDecoration = new SpacingDecoration(1, 0, true);
        recyclerView.addItemDecoration(itemDecoration);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                // After 1000 ms the rows are reloaded; populate itself clears the spinner.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        needsReload = true;
                        populate();
                    }
                }, 1000);
            }
        });

        needsReload = true;
        // The initial rows are read as soon as the views exist.
        populate();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }
}
