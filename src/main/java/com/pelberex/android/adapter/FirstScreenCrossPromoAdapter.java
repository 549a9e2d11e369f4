/*
 * Fills a grid of app entries, inflating one row_firstscreen_crosspromo view per item and showing
 * its name and an icon loaded through Picasso. The list is kept by reference, so getItemCount and
 * onBindViewHolder read whatever it holds at the time. The caller attaches click handling
 * separately and indexes the same list by adapter position.
 */
package com.pelberex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberex.android.R;
import com.pelberex.android.Utils.LaunchDataModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FirstScreenCrossPromoAdapter extends RecyclerView.Adapter<FirstScreenCrossPromoAdapter.FirstScreenCrossPromoHolder> {

    Context context;
    ArrayList<LaunchDataModel> data;

    public FirstScreenCrossPromoAdapter(Context context, ArrayList<LaunchDataModel> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public FirstScreenCrossPromoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_firstscreen_crosspromo, parent, false);
        return new FirstScreenCrossPromoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FirstScreenCrossPromoHolder holder, int position) {
        holder.tvCrossPromoFirst.setText(data.get(position).getApp_name());

        // Icons are resized to 280 by 280 pixels and skip Picasso's memory cache for both lookup
        // and storage, so every bind, including a rebind after scrolling, loads the image again.
        Picasso.with(context).load(data.get(position).getIcon_url())
                .resize(280, 280)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(holder.imageCrossPromoFirst);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the icon and name views once per inflated row, so binding only sets their content.
     */
    class FirstScreenCrossPromoHolder extends RecyclerView.ViewHolder {
        ImageView imageCrossPromoFirst;
        TextView tvCrossPromoFirst;

        FirstScreenCrossPromoHolder(View itemView) {
            super(itemView);
            imageCrossPromoFirst = itemView.findViewById(R.id.imageCrossPromoFirst);
            tvCrossPromoFirst = itemView.findViewById(R.id.tvCrossPromoFirst);
        }
    }
}
