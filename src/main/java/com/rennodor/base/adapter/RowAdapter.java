/*
 * Generic RecyclerView adapter behind the list tabs. Subclasses say how an item yields its id and
 * title; this class inflates item_row, asks the like store on every bind whether the id is liked,
 * and routes clicks. The list is kept by reference, so its owner changes it and then notifies the
 * adapter. One listener gets clicks on the row, the like icon and the share icon alike, and tells
 * them apart by the view it receives.
 */
package com.rennodor.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.food.hottv6.R;
import com.rennodor.base.DataBaseHelper;

import java.util.ArrayList;

/**
 * Rows of a list tab: the item's title, a like icon whose colour follows the like store, and a
 * share icon where the tab shares. Clicks on the icons and the row go to the listener.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Holder> {
    public interface OnItemListener<T> {
        void onItemClick(View v, int position, T item);
    }

    private final Context context;
    private final DataBaseHelper database;
    private final ArrayList<T> items;
    private final OnItemListener<T> listener;
    private final boolean share;

    RowAdapter(Context context, DataBaseHelper database, ArrayList<T> items, OnItemListener<T> listener, boolean share) {
        this.context = context;
        this.database = database;
        this.items = items;
        this.listener = listener;
        this.share = share;
    }

    abstract String idOf(T item);

    abstract String titleOf(T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
        // The share flag is fixed per adapter, so every holder it creates gets the same visibility
        // at inflation.
        view.findViewById(R.id.share_img).setVisibility(share ? View.VISIBLE : View.GONE);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final T item = items.get(position);
        holder.title.setText(titleOf(item));
        // Runs one database query per bind; selectValue returns the count as text, so any count
        // but "0" means liked. Redrawing after a like change rebinds the rows and so recolours the
        // icons.
        boolean liked = !database.selectValue("data", idOf(item)).equals("0");
        holder.like.setImageResource(liked ? R.drawable.like_on : R.drawable.like_off);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at click time, which can differ from
                // the bound one after moves; it is NO_POSITION (-1) while the row is being
                // removed.
                listener.onItemClick(v, holder.getAdapterPosition(), item);
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.like.setOnClickListener(click);
        holder.share.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView like, share;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            like = view.findViewById(R.id.like_img);
            share = view.findViewById(R.id.share_img);
        }
    }
}
