/*
 * Fills the navigation drawer's list with one row per configured label and icon. On a tap it
 * closes the drawer and reports the row's adapter position to the listener. setUp attaches a
 * toggle to the activity's DrawerLayout and toolbar, and records the drawer view to close. Both
 * setUp and setDrawerListener must have run before any row is tapped, because the click handler
 * uses the layout, the drawer view and the listener they set.
 */
package com.lantatia.ott.amazetv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantatia.ott.adapter.NavigationDrawerAdapter;
import com.lantatia.ott.model.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

// The navigation drawer's content: the menu titles, the toolbar's drawer toggle, and the tapped position handed to the listener
public class FragmentDrawer extends Fragment {

    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

        List<NavDrawerItem> data = new ArrayList<>();
        // One item per label, in array order, so a tapped position i is the i-th label.
        for (String title : getResources().getStringArray(R.array.nav_drawer_labels)) {
            data.add(new NavDrawerItem(title));
        }
        recyclerView.setAdapter(new NavigationDrawerAdapter(getActivity(), data,
                getResources().obtainTypedArray(R.array.nav_drawer_icons)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Click handlers are attached as rows attach, not in the adapter, so a recycled row gets a
        // fresh handler each time it is attached again.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDrawerLayout.closeDrawer(containerView);
                        // The position is read at tap time, so a recycled row reports the item it
                        // shows now.
                        drawerListener.onDrawerItemSelected(view, recyclerView.getChildAdapterPosition(view));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the toggle's icon to whether the drawer is already open.
        mDrawerToggle.syncState();
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
