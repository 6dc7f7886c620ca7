/*
 * Binds rows read from the like store, keyed by pidx and titled by ptitle; passing share as false
 * makes RowAdapter hide the share icon.
 */
package com.rennodor.base.adapter;

import android.content.Context;

import com.rennodor.base.DataBaseHelper;
import com.rennodor.base.response.Response_DataBase;

import java.util.ArrayList;

/**
 * Rows of the liked list, without a share icon.
 */
public class LikedAdapter extends RowAdapter<Response_DataBase> {
    public interface OnLikedItemListener extends OnItemListener<Response_DataBase> {
    }

    public LikedAdapter(Context context, DataBaseHelper database, ArrayList<Response_DataBase> items, OnLikedItemListener listener) {
        super(context, database, items, listener, false);
    }

    @Override
    String idOf(Response_DataBase item) {
        // Rows taken from the like store find their pidx there, so they draw as liked until their
        // row is deleted.
        return item.getPidx();
    }

    @Override
    String titleOf(Response_DataBase item) {
        return item.getPtitle();
    }
}
