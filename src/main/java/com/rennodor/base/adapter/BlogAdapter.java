/*
 * Reuses TvAdapter whole: cells show the title, take their like state from logNo and show the
 * share icon. The listener interface only gives the blog tab its own type.
 */
package com.rennodor.base.adapter;

import android.content.Context;

import com.rennodor.base.DataBaseHelper;
import com.rennodor.base.response.Response_TVList;

import java.util.ArrayList;

/**
 * Cells of the blog grid: the same rows as the TV list.
 */
public class BlogAdapter extends TvAdapter {
    public interface OnBlogItemListener extends OnTvItemListener {
    }

    public BlogAdapter(Context context, DataBaseHelper database, ArrayList<Response_TVList.ListData> items, OnBlogItemListener listener) {
        super(context, database, items, listener);
    }
}
