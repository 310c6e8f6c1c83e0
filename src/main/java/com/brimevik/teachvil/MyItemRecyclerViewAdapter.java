/*
 * Binds each list entry to a fragment_item row: the name, the description, and an icon that
 * Picasso loads behind a placeholder. Category rows are bold on a header colour. Lesson rows are
 * plain on a transparent background and get a click listener that passes the bound Item to the
 * listener. RecyclerView reuses holders, so every bind clears the click listener and sets the
 * background anew. The list is held by reference, so changes its owner makes appear once the
 * adapter is notified.
 */
package com.brimevik.teachvil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows lessons under their category headers. Only a lesson row is tapped through to the listener;
 * a null entry (a group without its category) is an empty row.
 */
public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {
    /**
     * Background for category rows only; lesson and null rows get transparent so a recycled
     * header's colour does not carry over.
     */
    private static final int HEADER_COLOR = Color.rgb(0xCF, 0xE3, 0xF7);
    private final ArrayList<Item> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final Context context;

    MyItemRecyclerViewAdapter(ArrayList<Item> items, OnListFragmentInteractionListener listener, Context context) {
        this.mValues = items;
        this.mListener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Cleared first, because a recycled holder may still carry a lesson's listener into a
        // header or null row.
        holder.mView.setOnClickListener(null);
        if (holder.mItem == null) {
            holder.firstLine.setText("");
            holder.secondLine.setText("");
            // The image is cleared too, so a recycled row shows no old icon.
            holder.icon.setImageDrawable(null);
            holder.mView.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        boolean isCategory = holder.mItem.getIsCategory();
        holder.firstLine.setText(holder.mItem.getName());
        // Set both ways because a recycled holder keeps the previous row's style.
        holder.firstLine.setTypeface(null, isCategory ? Typeface.BOLD : Typeface.NORMAL);
        holder.secondLine.setText(holder.mItem.getDescription());
        holder.mView.setBackgroundColor(isCategory ? HEADER_COLOR : Color.TRANSPARENT);
        // Picasso ties the request to this ImageView, so a newer load for a recycled holder
        // replaces the older one.
        Picasso.get().load(holder.mItem.getIcon_url()).placeholder(R.drawable.placeholder).into(holder.icon);
        // Header rows never get a listener, and neither does any row when mListener is null, so
        // tapping them does nothing.
        if (!isCategory && mListener != null) {
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.mItem is reset on every bind, so the tap reports the row currently
                    // shown.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView firstLine;
        final TextView secondLine;
        final ImageView icon;
        /**
         * Set on each bind; null for an empty row.
         */
        Item mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            firstLine = view.findViewById(R.id.firstLine);
            secondLine = view.findViewById(R.id.secondLine);
            icon = view.findViewById(R.id.icon);
        }
    }
}
