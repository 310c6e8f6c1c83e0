/*
 * Shows a list of Section objects in a RecyclerView. Each row is inflated from fragment_item and
 * filled with the section's title, item count and icon, and a tap on a row hands its Section to
 * the listener. The adapter keeps the caller's list itself rather than a copy, and getItemCount
 * reads its size on each call.
 */
package com.brimevik.teachvil;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.ViewHolder> {
    private final ArrayList<Section> sections;
    private final OnSectionListFragmentInteractionListener mListener;

    SectionRecyclerViewAdapter(ArrayList<Section> items, OnSectionListFragmentInteractionListener listener) {
        this.sections = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is stored on the holder so that the click listener below reads whichever section
        // was bound last, even after the holder is recycled to another position.
        holder.mItem = this.sections.get(position);
        holder.firstLine.setText(holder.mItem.getTitle());
        // The count is turned into a String first, because setText with an int is taken as a
        // string resource id.
        holder.secondLine.setText(String.valueOf(holder.mItem.getItems_count()));
        // Picasso shows the placeholder drawable until the icon URL has loaded.
        Picasso.get().load(holder.mItem.getIcon_url()).placeholder(R.drawable.placeholder).into(holder.icon);
        Log.e("BIND SECTION", holder.secondLine.getText().toString());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and taps are then ignored.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.sections.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView firstLine;
        final TextView secondLine;
        final ImageView icon;
        /**
         * Not final, because it is rebound on every onBindViewHolder call.
         */
        Section mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            firstLine = view.findViewById(R.id.firstLine);
            secondLine = view.findViewById(R.id.secondLine);
            icon = view.findViewById(R.id.icon);

        }

        @Override
        @NonNull
        public String toString() {
            return super.toString() + " '" + firstLine.getText() + "'";
        }
    }
}
