/*
 * Shows cross-promoted apps in a RecyclerView, one inflated layoutId row per app with the app name
 * as its text; a tap hands the package name to the owning PromoActivity to open its store listing.
 * Each row's root view must be a TextView, since binding casts itemView to one.
 */
package com.zalsaren.photoframes;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsaren.photoframes.custom.CrossAppsModel;

import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int layoutId;
    private final List<CrossAppsModel> apps;
    private final PromoActivity activity;

    public PromoAdapter(int layoutId, List<CrossAppsModel> apps, PromoActivity activity) {
        this.layoutId = layoutId;
        this.apps = apps;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row; rows
        // keep no sub-view references.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrossAppsModel app = apps.get(position);
        ((TextView) holder.itemView).setText(app.getAppName());
        holder.itemView.setOnClickListener(view -> activity.openStoreListing(app.getPackageName()));
    }

    // PromoActivity passes null when nothing is cached: an empty grid.
    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }
}
