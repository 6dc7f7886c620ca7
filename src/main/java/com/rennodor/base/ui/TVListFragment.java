/*
 * Shows a paged list of TV entries fetched from a server API, appending one page at a time as the
 * user scrolls near the end. setupAdapter creates a fresh item list and adapter, and loadPage
 * requests the current page and appends the reply to that list. onCreateView and pull-to-refresh
 * both reset page and loading and then call those two in that order. The loading flag gates the
 * scroll listener so that one scroll trigger starts one request, and paging stops after an empty
 * page or a failure. Row clicks toggle a like in the local database, open a share screen or open
 * the link in a Custom Tab.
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
import com.rennodor.base.api.ServerApi;
import com.rennodor.base.adapter.SpacingDecoration;
import com.rennodor.base.adapter.TvAdapter;
import com.rennodor.base.response.Response_Bus;
import com.rennodor.base.response.Response_TVList;
import com.rennodor.base.util.LinkPreviewCallback;
import com.rennodor.base.util.LinkPreviewTask;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class TVListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TvAdapter adapter;
    /**
     * The list shown by the adapter; setupAdapter replaces it on refresh, and that replacement is
     * how loadPage recognises replies to requests made before the refresh.
     */
    private ArrayList<Response_TVList.ListData> items;
    /**
     * Next page to request, starting at 1 and advanced only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * While true, the scroll listener requests nothing. It is set before each request and cleared
     * when a reply is processed. It is set again after an empty page or a failure, so no further
     * pages are fetched until a refresh.
     */
    private boolean loading = true; //Loading state
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private SwipeRefreshLayout refreshLayout; //Swipe refreshview
    private View emptyView;

    @SuppressLint("ValidFragment")
    public TVListFragment() {

    }

    public static TVListFragment newInstance() {
        TVListFragment fragment = new TVListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before loadPage, which captures items to detect stale replies and appends to it.
     * Each call discards the previous list and adapter, so a refresh starts from an empty list.
     */
    private void setupAdapter() {
        items = new ArrayList<>();
        adapter = new TvAdapter(activity, activity.database, items, new TvAdapter.OnTvItemListener() {
            @Override
            public void onItemClick(View view, int position, Response_TVList.ListData item) {
                int id = view.getId();
                if (id == R.id.like_img) {
                    //Toggle Like
                    String value = activity.database.selectValue("data", item.getLogNo());
                    Log.d("Data", "Data:" + value + " " + item.getLogNo());
                    if (value.equals("0") || value.equals("")) {
                        activity.database.insert(item.getLogNo(), "tv", item.getLogNo(),
                                item.getTitle(), "", item.getImage(), item.getDate(),
                                "", PrefUtil.getString(activity, "keyword"), "", item.getUrl(), "", "data");
                        Toast.makeText(activity, getResources().getString(R.string.toast_like), Toast.LENGTH_SHORT).show();
                    } else {
                        activity.database.delete("data", item.getLogNo());
                        Toast.makeText(activity, getResources().getString(R.string.toast_unlike), Toast.LENGTH_SHORT).show();
                    }
                    // The event has no type set, so LikesListFragment reloads from the database
                    // rather than only redrawing, and this fragment's own BusResult redraws the
                    // like icons.
                    Response_Bus res = new Response_Bus();
                    BusProvider.getInstance().post(res);
                } else if (id == R.id.share_img) {
                    //Share
                    try {
                        String image = item.getImage();
                        // Passes the title, image and a fixed store page link to ShareActivity;
                        // any exception while starting it is swallowed.
                        Intent i = new Intent(activity, ShareActivity.class);
                        i.putExtra("msg", item.getTitle());
                        i.putExtra("image", image);
                        i.putExtra("url", "https://play.google.com/store/apps/details?id=com.food.hottv6");
                        startActivity(i);
                    } catch (Exception ex) {

                    }
                } else {
                    //Open link
                    new LinkPreviewTask(activity, item.getUrl(), new LinkPreviewCallback() {
                        @Override
                        public void onResult(String link) {
                            Uri uri = Uri.parse(link);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, uri);
                        }
                    });
                }
            }
        });
        // Keeps up to 15 recycled views of view type 0 in the pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15); //Pool Size Increase
        recyclerView.setAdapter(adapter);
    }

    private void loadPage() {
        // The base URL is set on the activity before apiFactory creates the service, and the
        // request is built from that service.
        activity.setBaseUrl("http://server.example/api/naverblog/");
        ServerApi apiService = activity.apiFactory.create(ServerApi.class);
        // The page number is read now, but page only advances in onResponse, so a second request
        // made before the reply would ask for the same page.
        Call<Response_TVList> call = apiService.TVResult("manmulsang", page);
        final ArrayList<Response_TVList.ListData> target = items;
        call.enqueue(new Callback<Response_TVList>() {
            @Override
            public void onResponse(Call<Response_TVList> call, Response<Response_TVList> res) {
                // The check compares references, not contents. After a refresh, setupAdapter has
                // installed a new list, so an older reply is dropped without touching the spinner,
                // the flags or the rows.
                if (target != items) return; // a reply from before a pull-to-refresh
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
                try {
                    // loading is cleared before the body is read; if reading throws, the catch
                    // below leaves it false, so a later scroll can request again.
                    loading = false;
                    emptyView.setVisibility(View.GONE); //Adapter가 차면 ERROR INCLUDE를 없앤다
                    recyclerView.setVisibility(View.VISIBLE);
                    final ArrayList<Response_TVList.ListData> data = res.body().getList();
                    // Example: with one page of 10 rows shown, page is 2; a reply of 10 grows
                    // items to 20, page becomes 3 and the adapter redraws.
                    if (data.size() > 0) {
                        //아이템 추가
                        for (int i = 0; i < data.size(); i++) {
                            items.add(data.get(i));
                        }
                        page++;
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page marks the end: loading stays true, so the scroll listener
                        // stops requesting.
                        loading = true; //Disable Loader
                        if (items.size() == 0) {
                            //No items at all: hide the list and show the empty view.
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // A missing or unreadable body lands here; the empty view replaces the list
                    // only when there are no rows to keep on screen.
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
                // After a failure, loading stays true, so scrolling does not retry;
                // pull-to-refresh resets it.
                loading = true; //Disable Loader
                Toast.makeText(activity, activity.getResources().getString(R.string.network_error2), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe
    public void BusResult(Response_Bus result) {
        // Any bus event, typed or not, redraws the rows so like icons reflect database changes
        // made in either fragment.
        adapter.notifyDataSetChanged();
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
        //Listview on scroll listener
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView listView, int dx, int dy) {
                // The first child's top turns negative once the list scrolls away from its start,
                // so pull-to-refresh is enabled only at the top; an empty list counts as 0 and
                // keeps it enabled.
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ?
                                0 : listView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Triggers at 90% of the loaded rows: with 20 items the threshold is (int)(20 ×
                // 0.9f) = 18, so first visible 12 plus 6 visible reaches it. loading is set first,
                // so scroll events during the request do nothing.
                if (!loading && (visibleItemCount + firstVisibleItem) >= (int) (totalItemCount * 0.9f)) {
                    loading = true;
                    try {
                        // With 3 or fewer items no request is made, and since loading is already
                        // true, paging stays off until a refresh.
                        if (items.size() > 3) {
                            //Get Page
                            loadPage();
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1000 ms delay the refresh restarts from page 1 with a new empty list, so
                // the rows already shown are dropped rather than merged.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        page = 1;
                        loading = true;
                        setupAdapter();
                        loadPage();
                    }
                }, 1000);
            }
        });
        // The same reset as a refresh, run once per view creation.
        page = 1;
        loading = true;
        setupAdapter();
        loadPage();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so BusResult no longer runs after the
        // views are destroyed.
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }
}
