/*
 * Shows the liked entries stored in the local database as a vertical list, or an empty view when
 * there are none. onCreateView finds the views, registers on the shared event bus and calls
 * loadLikes, which rebuilds the list and its adapter from the database. Pull-to-refresh and
 * untyped bus events call loadLikes again. Tapping the heart deletes the row and posts a typed bus
 * event, while tapping elsewhere opens the entry, either through LinkPreviewTask in a Custom Tab
 * or in WebActivity. The bus registration made in onCreateView is undone in onDestroyView.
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
public class LikesListFragment extends BaseFragment {
    private boolean shouldReload = true;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LikedAdapter adapter;
    /**
     * Rows read from the "data" table, replaced on every loadLikes call; it is handed to the
     * adapter built in the same call, and click positions index into it.
     */
    private ArrayList<Response_DataBase> likes;
    private SwipeRefreshLayout refreshLayout; //Swipe refreshview
    private View emptyView;

    @SuppressLint("ValidFragment")
    public LikesListFragment() {

    }

    /**
     * Rebuilds from scratch each time: a new adapter over the freshly read list is set on the
     * RecyclerView, so nothing from a previous load is kept. Both branches switch emptyView and
     * recyclerView together, so that exactly one of them is visible.
     */
    private void loadLikes() {
        likes = new ArrayList<>();
        likes = activity.database.selectList("data", "500");
        if (likes.size() > 0) {
            emptyView.setVisibility(View.GONE); //Adapter가 차면 ERROR INCLUDE를 없앤다.
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new LikedAdapter(activity, activity.database, likes, new LikedAdapter.OnLikedItemListener() {
                @Override
                public void onItemClick(View view, int position, Response_DataBase item) {
                    switch (view.getId()) {
                        case R.id.like_img:
                            //Remove Like
                            activity.database.delete("data", item.getPidx());
                            //Reload
                            likes.remove(position);
                            adapter.notifyDataSetChanged();
                            // The event carries the type "likes", so this fragment's own BusResult
                            // only redraws instead of reloading, while TVListFragment, which
                            // redraws on any event, updates its like icons.
                            Response_Bus res = new Response_Bus();
                            res.setType("likes");
                            BusProvider.getInstance().post(res);
                            break;
                        default:
                            // Entries saved with category "tv" (as TVListFragment inserts them)
                            // have their link resolved asynchronously by LinkPreviewTask before a
                            // Custom Tab opens; every other category goes straight to WebActivity
                            // with likes set to false.
                            if (item.getPcat().equals("tv")) {
                                //TV Player
                                new LinkPreviewTask(activity, item.getPview(), new LinkPreviewCallback() {
                                    @Override
                                    public void onResult(String link) {
                                        Uri uri = Uri.parse(link);
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(activity, uri);
                                    }
                                });
                            } else {
                                //Web view
                                Intent i = new Intent(activity, WebActivity.class);
                                i.putExtra("title", item.getPtitle());
                                i.putExtra("likes", false);
                                i.putExtra("url", item.getPview());
                                startActivity(i);
                            }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            //Show Empty View
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The refresh spinner is stopped after every load, whether or not a swipe started it; any
        // exception from the call is ignored.
        try {
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
        }
    }

    /**
     * Attaches an empty arguments Bundle; onCreate calls getArguments but uses nothing from it.
     */
    public static LikesListFragment newInstance() {
        LikesListFragment fragment = new LikesListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Events with a non-empty type, such as the "likes" event posted above, only redraw the
     * existing rows. Events with a null or empty type re-read the database so newly liked entries
     * appear; TVListFragment posts its Response_Bus without calling setType.
     */
    @Subscribe
    public void BusResult(Response_Bus result) {
        if (result.getType() != null && !result.getType().isEmpty()) {
            adapter.notifyDataSetChanged();
        } else {
            loadLikes();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyView = view.findViewById(R.id.include);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        BusProvider.getInstance().register(this); //Bus register
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager); //레이아웃 매니저 종류 결정
        recyclerView.addItemDecoration(new SpacingDecoration(1, 0, true)); //여백 On the item spacing
        // A swipe waits 1000 ms on a Handler before reloading, so the refresh indicator stays
        // visible at least that long.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        shouldReload = true; //Reload = true
                        loadLikes();
                    }
                }, 1000);
            }
        });
        shouldReload = true; //ReloadTrue
        // The first load runs on every view creation, after all the views it touches have been
        // found.
        loadLikes();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so events stop reaching this fragment once
        // its views are gone.
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }
}
