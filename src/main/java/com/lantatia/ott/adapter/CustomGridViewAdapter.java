/*
 * Binds channel JSON objects to grid cells, shows a poster or icon in each, and turns a tap on a
 * cell into a channel switch on the hosting HomeActivity. getView reuses rows through a
 * RecordHolder tag and reads the item's "image" array for Icon and Poster URLs. It sets fixed
 * pixel sizes from the activity's width and screen type, loads the picture with Picasso, and
 * stores the item's serviceassetid as the ImageView id. The click listener reads that id back and
 * finds the matching entry in the activity's channel list. It then pushes that entry's playback
 * URL, selection state and poster logo into the activity.
 */
package com.lantatia.ott.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lantatia.ott.amazetv.HomeActivity;
import com.lantatia.ott.amazetv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGridViewAdapter extends ArrayAdapter<JSONObject> {
    /**
     * The constructor replaces this empty list with the caller's list, the same one handed to the
     * ArrayAdapter superclass, and getView indexes it by position.
     */
    ArrayList<JSONObject> data = new ArrayList<>();

    int layoutResourceId;
    Context context;
    /**
     * Supplies screen width, screen type, resources and the channel list, and receives every
     * selection change made by a tap.
     */
    public HomeActivity activity;

    /**
     * The context must be an Activity, because getView casts it to one to get the layout inflater.
     */
    public CustomGridViewAdapter(FragmentActivity context, int layoutResourceId, ArrayList<JSONObject> data, HomeActivity activity) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public View getView(final int i, View row, ViewGroup viewGroup) {
        RecordHolder holder = null;

        // Inflate only when no recycled row is offered; the holder caches both child views in the
        // row tag, so recycled rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, viewGroup, false);
            holder = new RecordHolder();
            holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
            holder.imageItemLayout = (LinearLayout) row.findViewById(R.id.grid_image_layout);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        try {
            int index = 0;
            JSONObject jsonObject;
            // A missing "image" or "serviceassetid" throws JSONException, which is caught at the
            // end, so the row comes back without new sizes, image or listener.
            JSONArray jsonArray = data.get(i).getJSONArray("image");
            // The view id carries the channel's serviceassetid; the click handler compares
            // v.getId() with the activity's current asset id.
            holder.imageItem.setId(data.get(i).getInt("serviceassetid"));

            String defIconurl = "";
            String defPosterurl = "";
            // Scans every image entry: names other than Icon and Poster are ignored, a repeated
            // name keeps its last URL, and a name that never appears leaves an empty string, which
            // selects the default drawable below.
            while (index < jsonArray.length()) {
                jsonObject = jsonArray.getJSONObject(index);
                if (jsonObject.getString("name").equals("Icon")) {
                    defIconurl = jsonObject.getString("url");
                } else if (jsonObject.getString("name").equals("Poster")) {
                    defPosterurl = jsonObject.getString("url");
                }
                index++;
            }

            // Each cell is a third of the activity width; for example, a width of 1080 gives 360.
            int rowWidth = activity.getWidth()/3;

            // Cell height comes from screen type and exact width: type 2 with width 1080 gives
            // 340, other type 2 gives 460, type 1 with width 720 gives 220, other type 1 gives
            // 340, and any other type gives 125.
            if(activity.getScreenType() == 2)
            {
                if(activity.getWidth() == 1080)
                    holder.imageItemLayout.setLayoutParams(new AbsListView.LayoutParams(rowWidth, 340 ));
                else
                    holder.imageItemLayout.setLayoutParams(new AbsListView.LayoutParams(rowWidth, 460 ));
            }
            else if(activity.getScreenType() == 1)
            {
                if(activity.getWidth() == 720)
                    holder.imageItemLayout.setLayoutParams(new AbsListView.LayoutParams(rowWidth, 220 ));
                else
                    holder.imageItemLayout.setLayoutParams(new AbsListView.LayoutParams(rowWidth, 340 ));
            }
            else
                holder.imageItemLayout.setLayoutParams(new AbsListView.LayoutParams(rowWidth, 125 ));

            holder.imageItemLayout.setGravity(Gravity.CENTER);

            // The image size follows the same branches with fixed values that do not depend on
            // rowWidth; for example, type 2 at width 1080 puts a 350x320 image in a 360x340 cell.
            if(activity.getScreenType() == 2)
            {
                if(activity.getWidth() == 1080)
                    holder.imageItem.setLayoutParams(new LinearLayout.LayoutParams(350, 320 ));
                else
                    holder.imageItem.setLayoutParams(new LinearLayout.LayoutParams(470, 450 ));
            }
            else if(activity.getScreenType() == 1)
            {
                if(activity.getWidth() == 720)
                    holder.imageItem.setLayoutParams(new LinearLayout.LayoutParams(230, 210 ));
                else
                    holder.imageItem.setLayoutParams(new LinearLayout.LayoutParams(340, 320 ));
            }
            else
                holder.imageItem.setLayoutParams(new LinearLayout.LayoutParams(150, 115 ));

            // FIT_XY stretches the picture to those fixed dimensions whatever its aspect ratio.
            holder.imageItem.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageItem.setAdjustViewBounds(true);
            holder.imageItem.setBackground(activity.getResources().getDrawable(R.drawable.channel_image_background));

            // Screen types 1 and above show the Poster URL, lower types show the Icon URL, and
            // either falls back to default_tv_icon when its URL was not found.
            if(activity.getScreenType() >= 1)
            {
                if(!defPosterurl.equals(""))
                    Picasso.with(context).load(defPosterurl).into(holder.imageItem);
                else
                    Picasso.with(context).load(R.drawable.default_tv_icon).into(holder.imageItem);
            }
            else
            {
                if(!defIconurl.equals(""))
                    Picasso.with(context).load(defIconurl).into(holder.imageItem);
                else
                    Picasso.with(context).load(R.drawable.default_tv_icon).into(holder.imageItem);
            }

            // A new listener is attached on every bind and replaces the one from the recycled row,
            // so it always acts on the id set above.
            holder.imageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("SId grid", v.getId()+" -- "+ activity.getCurServiceAssetId());
                    // A tap on the channel that is already current only shows a toast; any other
                    // id starts a switch.
                    if(v.getId() != activity.getCurServiceAssetId()) {
                        try {
                            JSONObject selectedChannelObject = null;
                            JSONArray chList = null;
                            chList = activity.getChannelList();
                            int index = 0;

                            // Stays null when no channel carries the tapped id
                            while(index < chList.length()) {
                                // Linear search of the activity's channel list; the break keeps
                                // the matching object in selectedChannelObject.
                                selectedChannelObject = chList.getJSONObject(index);
                                if (selectedChannelObject.getInt("serviceassetid") == v.getId())
                                    break;
                                selectedChannelObject = null;
                                index++;
                            }

                            JSONObject jsonObject;
                            JSONArray jsonArray;
                            int imgIndex = 0;
                            String defPosterurl = "";

                            jsonArray = selectedChannelObject.getJSONArray("image");
                            // Unlike the binding code above, this loop stops at the first Poster
                            // entry.
                            while (imgIndex < jsonArray.length()) {
                                jsonObject = jsonArray.getJSONObject(imgIndex);
                                if (jsonObject.getString("name").equals("Poster")) {
                                    defPosterurl = jsonObject.getString("url");
                                    break;
                                }
                                imgIndex++;
                            }

                            int i = 0;
                            JSONObject profile = null;
                            JSONArray streamProfile = null;
                            JSONArray streamType = null;
                            String playbackUrl = null;

                            streamProfile = selectedChannelObject.getJSONArray("streamProfile");

                            // Global and Local profiles each overwrite playbackUrl with their
                            // first urltype value, and setPlaybackUrl runs after every profile.
                            // With profiles [Local, Global] the activity ends on Global's URL. A
                            // profile with another name passes the previous value again, or null
                            // if none matched yet.
                            while (i < streamProfile.length()) {
                                profile = streamProfile.getJSONObject(i);

                                if (profile.getString("name").equals("Global")) {
                                    streamType = profile.getJSONArray("urltype");
                                    playbackUrl = streamType.getJSONObject(0).getString("value");
                                } else if (profile.getString("name").equals("Local")) {
                                    streamType = profile.getJSONArray("urltype");
                                    playbackUrl = streamType.getJSONObject(0).getString("value");
                                }

                                activity.setPlaybackUrl(playbackUrl);
                                i++;
                            }
                            // The tapped channel becomes the current asset id, so a second tap on
                            // it takes the toast branch.
                            activity.hideVideoView();
                            activity.setCurSelItem("CHANNEL");
                            activity.setCurSelItemId(selectedChannelObject.getInt("serviceassetid"));
                            activity.setCurServiceAssetId(selectedChannelObject.getInt("serviceassetid"));
                            activity.setTrickModeState(false);

                            // With no Poster entry, the literal "DEFAULT" goes to showImageLogo
                            // instead of a URL.
                            if (!defPosterurl.equals("")) {
                                activity.showImageLogo(defPosterurl);
                            } else {
                                activity.showImageLogo("DEFAULT");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else
                    {
                        Log.e("SId grid", "else case channel tap");
                        Toast.makeText(activity, "Selected channel ready for playback", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row;
    }
    /**
     * Stored in each row's tag, so a recycled row keeps its own child views.
     */
    static class RecordHolder
    {
        ImageView imageItem;
        LinearLayout imageItemLayout;
    }
}
