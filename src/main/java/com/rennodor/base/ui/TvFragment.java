/*
 * Shows a vertical list of TV entries fetched page by page from the server API, with
 * pull-to-refresh, paging on scroll, and like, share and open actions. onCreateView sets up the
 * views and the bus registration and starts the first request. fetchPage appends each reply to the
 * shared items list and advances page, and the loading flag stops the scroll listener from asking
 * for another page while one is pending or after paging has ended. A refresh builds a new list and
 * adapter, and replies meant for the previous list are discarded. Like toggles write to the
 * activity's database and post a Response_Bus so other list screens update.
 */
package com.rennodor.base.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;
import com.food.hottv6.R;
import com.rennodor.base.BaseFragment;
import com.rennodor.base.BusProvider;
import com.rennodor.base.PrefUtil;
import com.rennodor.base.adapter.SpacingDecoration;
import com.rennodor.base.adapter.TvAdapter;
import com.rennodor.base.api.ServerApi;
import com.rennodor.base.response.Response_Bus;
import com.rennodor.base.response.Response_TVList;
import com.rennodor.base.util.LinkPreviewCallback;
import com.rennodor.base.util.LinkPreviewTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class TvFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private TvAdapter adapter;
    /**
     * The same list object the adapter reads; it is replaced on each setupAdapter call, which is
     * how stale replies are detected.
     */
    private ArrayList<Response_TVList.ListData> items;
    /**
     * page starts at 1 and grows by one per non-empty reply; the other three hold the latest
     * layout numbers read in onScrolled.
     */
    private int page = 1, firstVisiblePosition, visibleCount, totalCount;
    /**
     * Guards paging: it is true during a request, after an empty page and after a failed call.
     */
    private boolean loading = true;

    @SuppressLint("ValidFragment")
    public TvFragment() {
    }

    public static TvFragment newInstance() {
        TvFragment fragment = new TvFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends TVResult for the current page and merges the reply into items. The base URL is set on
     * the activity before the service is built from apiFactory. Callers set loading to true first,
     * and the callbacks decide when scrolling may load again.
     */
    private void fetchPage() {
        activity.setBaseUrl("http://recipes.example/api/naverblog/");
        // The list this request was made for; if a refresh has replaced items by the time the
        // reply arrives, the reply is ignored.
        final ArrayList<Response_TVList.ListData> target = items;
        // The query string is constant; only page changes between requests.
        activity.apiFactory.create(ServerApi.class).TVResult("manmulsang", page).enqueue(new Callback<Response_TVList>() {
            @Override
            public void onResponse(Call<Response_TVList> call, Response<Response_TVList> response) {
                if (target != items) return; // a reply from before a pull-to-refresh
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                try {
                    // Cleared before the body is read, so a reply that throws while parsing still
                    // leaves scrolling free to retry; an empty page sets it back.
                    loading = false;
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A missing body or list throws here and lands in the catch below, which shows
                    // the empty view while nothing is loaded yet.
                    ArrayList<Response_TVList.ListData> list = response.body().getList();
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            items.add(list.get(i));
                        }
                        // Advanced only after entries were added. For example, page 1 returning 8
                        // entries leaves items at 8 and page at 2 for the next scroll request.
                        page++;
                        // The adapter shares items, so a full notify redraws the appended rows.
                        adapter.notifyDataSetChanged();
                    } else {
                        // empty return
                        loading = true;
                        // With no new entries, paging stops until a refresh. The empty view is
                        // shown only if the list has nothing at all, so earlier pages stay on
                        // screen.
                        if (items.size() == 0) {
                            // first call, empty
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // On a parse error, rows already loaded stay visible; the empty view appears
                    // only for a list that never received anything.
                    if (items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response_TVList> call, Throwable t) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                // Stops scroll paging after a network failure; pull-to-refresh is what starts
                // loading again.
                loading = true;
                Toast.makeText(activity, activity.getResources().getString(R.string.network_error2), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new items list and a TvAdapter over it, then attaches the adapter. Both the initial
     * load and each refresh therefore start from an empty list, and fetchPage drops any reply for
     * the old list.
     */
    private void setupAdapter() {
        items = new ArrayList<>();
        adapter = new TvAdapter(activity, activity.database, items, new TvAdapter.OnTvItemListener() {
            @Override
            public void onItemClick(View v, int position, final Response_TVList.ListData data) {
                switch (v.getId()) {
                    case R.id.like_img:
                        // "0" or an empty string means the entry is not stored yet, so the tap
                        // stores it; any other value removes it. This gives a toggle keyed by
                        // getLogNo().
                        String likeIt = activity.database.selectValue("data", data.getLogNo());
                        Log.d("Data", "Data:" + likeIt + " " + data.getLogNo());
                        if (likeIt.equals("0") || likeIt.equals("")) {
                            // Stored with "tv" as its second value and an empty content field,
                            // where BlogFragment passes "post" and the post content.
                            activity.database.insert(data.getLogNo(), "tv", data.getLogNo(), data.getTitle(),
                                    "", data.getImage(), data.getDate(),
                                    "", PrefUtil.getString(activity, "keyword"), "", data.getUrl(), "",
                                    "data");
                            Toast.makeText(activity, getResources().getString(R.string.toast_like),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            activity.database.delete("data", data.getLogNo());
                            Toast.makeText(activity, getResources().getString(R.string.toast_unlike),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // An untyped event: BlogFragment and this screen redraw, and LikedFragment
                        // reloads its rows.
                        BusProvider.getInstance().post(new Response_Bus());
                        break;
                    case R.id.share_img:
                        // Errors while building or starting the share screen are ignored.
                        try {
                            String image = data.getImage();
                            Intent intent = new Intent(activity, ShareActivity.class);
                            intent.putExtra("msg", data.getTitle());
                            intent.putExtra("image", image);
                            intent.putExtra("url", "https://play.google.com/store/apps/details?id=com.food.hottv6");
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        // Any other tap resolves the entry URL through a link preview task; its
                        // callback opens the URL it receives in a Custom Tab with a primary-colour
                        // toolbar.
                        String url = data.getUrl();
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
                        break;
                }
            }
        });

        // Up to 15 spare views of view type 0 are kept for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setAdapter(adapter);
    }

    @Subscribe
    public void BusResult(final Response_Bus response_bus) {
        // Redraws the rows so like icons follow the database after any Response_Bus event.
        adapter.notifyDataSetChanged();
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

        // Registered here and removed in onDestroyView, so BusResult runs only while the views and
        // the adapter exist.
        BusProvider.getInstance().register(this);

        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A single column with no spacing value, matching the vertical list.
        SpacingDecoration itemDecoration = new SpacingDecoration(1, 0, true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Zero when there are no children, which keeps refresh enabled for an empty list;
                // otherwise the top edge of the first child.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                        0 : recyclerView.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only while the first child is not scrolled above the
                // top.
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                visibleCount = linearLayoutManager.getChildCount();
                totalCount = linearLayoutManager.getItemCount();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                // load the next page once 90% of the list has been scrolled
                if (!loading && (visibleCount + firstVisiblePosition) >= (int) (totalCount * 0.9f)) {
                    // Example: 30 rows give a threshold of (int)(30 * 0.9) = 27, so 5 visible rows
                    // starting at position 22 trigger a request. loading is set first so further
                    // scroll events wait.
                    loading = true;
                    try {
                        // No request is made with 3 or fewer rows; loading then stays true, so
                        // paging waits for a refresh.
                        if (items.size() > 3) {
                            fetchPage();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // A refresh waits 1000 ms on a Handler for the current thread, then resets to page 1 with
        // a new list and requests again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        loading = true;
                        setupAdapter();
                        fetchPage();
                    }
                }, 1000);
            }
        });

        // The first load follows the same sequence as a refresh.
        page = 1;
        loading = true;
        setupAdapter();
        fetchPage();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }
}
