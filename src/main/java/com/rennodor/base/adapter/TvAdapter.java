/*
 * Binds tv_list rows. The like check uses logNo as the id, rows show the title, and the share icon
 * is shown. BlogAdapter extends this class, so changes here also change the blog grid.
 */
package com.rennodor.base.adapter;

import android.content.Context;

import com.rennodor.base.DataBaseHelper;
import com.rennodor.base.response.Response_TVList;

import java.util.ArrayList;

/**
 * Rows of the TV list, liked by logNo.
 */
public class TvAdapter extends RowAdapter<Response_TVList.ListData> {
    public interface OnTvItemListener extends OnItemListener<Response_TVList.ListData> {
    }

    public TvAdapter(Context context, DataBaseHelper database, ArrayList<Response_TVList.ListData> items, OnTvItemListener listener) {
        super(context, database, items, listener, true);
    }

    @Override
    String idOf(Response_TVList.ListData item) {
        return item.getLogNo();
    }

    @Override
    String titleOf(Response_TVList.ListData item) {
        return item.getTitle();
    }
}
