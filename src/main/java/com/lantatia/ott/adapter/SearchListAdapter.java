/*
 * Feeds a ListView of search results from a list of SearchDrawerItem, showing each item's icon and
 * title. Per-position accessors for type, service id and catchup id let callers act on the tapped
 * row without casting getItem, and row ids are simply positions.
 */
package com.lantatia.ott.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatia.ott.amazetv.R;
import com.lantatia.ott.model.SearchDrawerItem;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SearchDrawerItem> navDrawerItems;

    public SearchListAdapter(Context context, ArrayList<SearchDrawerItem> navDrawerItems){
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }
    @Override
    public int getCount() {
        return navDrawerItems.size();
    }
    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    /**
     * Like the other accessors, this reads straight from the backing list, so the position must be
     * inside 0..getCount()-1.
     */
    public String getType(int position)
    {
        return navDrawerItems.get(position).getType();
    }

    public int getSerId(int position)
    {
        return navDrawerItems.get(position).getSerID();
    }
    public String getcatchupSId(int position)
    {
        return navDrawerItems.get(position).getcatchupSId();
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across changes to the list.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are inflated only when none is recycled; with a null parent, the layout params of
        // the row's root are not applied.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.search_list_item, null);
        }

        // There is no holder, so both child views are looked up again on every bind.
        ImageView imgIcon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(android.support.v4.R.id.title);

        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
        txtTitle.setText(navDrawerItems.get(position).getTitle());

        return convertView;
    }
}
