/*
 * Supplies RecyclerView rows for a navigation drawer. Each row pairs a NavDrawerItem's title with
 * the icon at the same index in a TypedArray of drawable resources, and rows can be removed by
 * position with the view notified.
 */
package com.lantatia.ott.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatia.ott.amazetv.R;
import com.lantatia.ott.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    /**
     * Replaced by the constructor's list; delete needs that list to support remove.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private TypedArray navMenuIcons;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data, TypedArray navMenuIcons){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.navMenuIcons = navMenuIcons;
    }
    /**
     * Icons are looked up by adapter position, so after a removal each later title shows the icon
     * for the index it now holds.
     */
    public void delete(int position){
        data.remove(position);
        // Notifying after the removal lets the RecyclerView animate just that row instead of
        // rebinding the whole list.
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        NavDrawerItem current = data.get(i);
        myViewHolder.title.setText(current.getTitle());
        // getResourceId returns the default 0 when the array has no resource at index i.
        myViewHolder.icon.setImageResource(navMenuIcons.getResourceId(i, 0));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView icon;
        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.support.v4.R.id.title);
            icon = (ImageView) itemView.findViewById(android.support.v4.R.id.icon);
        }
    }
}
