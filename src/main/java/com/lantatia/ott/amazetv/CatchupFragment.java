/*
 * Builds a catch-up TV screen with three panels inside the same view, toggled by visibility: a
 * scrolling list of channel rows with program thumbnails, a grid of all programs for one channel,
 * and a grid of videos for one program that starts playback in the host activity. Data flows from
 * the channel list to per-channel events to per-program videos. At each stage the text comes
 * either from a network request or from a copy the host HomeActivity holds in memory or storage,
 * and the network paths save their responses there for later reuse. The boolean flags record which
 * panel opened the video grid, so the back buttons and goBack reveal the panel the user came from.
 */
package com.lantatia.ott.amazetv;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method casts getActivity() to HomeActivity, so this fragment works only when that activity
 * hosts it.
 */
public class CatchupFragment extends Fragment {

    public CatchupFragment() {
        // Required empty public constructor
    }

    /**
     * Container inside the channel scroll view; each channel that has events gets one inflated row
     * appended here.
     */
    public LinearLayout catchupChannelsLayout;

    /**
     * Holder for the inflated videos panel; it is emptied before a new panel is added, so it holds
     * at most one at a time.
     */
    public LinearLayout catchupVideos;

    /**
     * Sized to the full channel list, but filled compactly from index 0 to count-1 with only the
     * channels that have events; slots past count keep the default 0.
     */
    public int[] idsWithContent;

    /**
     * Parallel to idsWithContent: the same index gives that channel's display name, which
     * getChannelName reads.
     */
    public String[] channelNames;

    /**
     * Playback URLs of the videos last loaded, in the same order as the cells of the videos grid.
     */
    public String[] videoUrls;

    /**
     * Container for the more-events grid; showInnerCategories declares a local view with the same
     * name, so it reaches this field through this.
     */
    public LinearLayout catchupMoreEventsLayout;
    ScrollView catchupChannelsScroll;

    /**
     * Next free index in idsWithContent and channelNames; set to 0 whenever a channel list is
     * parsed and raised by one per channel that has events.
     */
    int count=0;
    /**
     * Maps a service id to the JSON text of its events array; showInnerCategories rebuilds the
     * full program grid from it.
     */
    public HashMap<Integer,String> eventsForId=new HashMap<>();

    /**
     * True while the videos panel is showing after a thumbnail on a channel row opened it; back
     * then returns to the channel list.
     */
    public boolean isVideoScreenLaunched=false;

    /**
     * True while the more-events grid is showing; goBack checks it after the two video flags.
     */
    public boolean isInnerScreenLaunched =false;

    /**
     * True while the videos panel is showing after a cell of the more-events grid opened it; back
     * then returns to that grid.
     */
    public boolean videoFromInnerScreen =false;

    /**
     * Set by the click handlers just before loading videos; the loaders read it to choose between
     * isVideoScreenLaunched and videoFromInnerScreen.
     */
    public boolean fromOuterScreen =false;

    /**
     * Written by the same click handlers, always as the opposite of fromOuterScreen.
     */
    public boolean frominnerScreen=false;

    /**
     * Compared with cur_userName in onCreateView; a cached channel list is reused from storage
     * only when both are equal.
     */
    public String prev_userName;

    public String cur_userName;

    /**
     * Videos array of the program last loaded, replaced on each successful load.
     */
    public JSONArray videosArray=new JSONArray();

    /**
     * A single AsyncTask instance can run only once, so onCreateView creates both tasks again on
     * every view creation.
     */
    GetCatchupChannels channelsAsync;

    GetLocalChannels localChannelsAsync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, such as the landscape
        // switch in playCatchupVideo; the views are still inflated again in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_catchup, container, false);
        // The channel layout is looked up inside the scroll view, while the videos and more-events
        // containers are looked up from the root view.
        catchupChannelsScroll=(ScrollView) rootView.findViewById(R.id.catchup_genres_scroll);
        catchupChannelsLayout = (LinearLayout) catchupChannelsScroll.findViewById(R.id.catchup_genres);
        catchupVideos=(LinearLayout) rootView.findViewById(R.id.catchupVideos);
        catchupMoreEventsLayout=(LinearLayout) rootView.findViewById(R.id.catchup_more_genres);
        channelsAsync=new GetCatchupChannels();
        localChannelsAsync=new GetLocalChannels();
        // The code treats the value "N_A" as meaning that no channel list is stored.
        String catchupMaps = ((HomeActivity)getActivity()).getStoredCatchupChannels();
        String catchupInit = ((HomeActivity)getActivity()).catchupChannels;
        cur_userName=((HomeActivity)getActivity()).getUserName();
        prev_userName=((HomeActivity)getActivity()).getPrevUserName();
        // An in-memory copy always wins. Otherwise the stored copy is used only if it exists and
        // the user has not changed; for example, a stored list with a different previous user name
        // falls through to the network task.
        if(catchupInit!=null){
            localChannelsAsync.execute();
        }else{
            if(!catchupMaps.equals("N_A") && cur_userName.equals(prev_userName))
                localChannelsAsync.execute();
            else
                channelsAsync.execute();
        }
        // A pending search asks to open one program's videos directly; the flag is cleared first
        // so the next view creation does not repeat it, and the id must be in the
        // serviceId_programId form that fetchVideosForProgram splits.
        if(((HomeActivity) getActivity()).getCatchupSearch()){
            ((HomeActivity) getActivity()).setCatchupSearch(false);

            fetchVideosForProgram(((HomeActivity) getActivity()).getCatchupId());
        }

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Performs the same request and parsing as GetCatchupChannels, but with a new anonymous task
     * on each call, so it can be called more than once.
     */
    public void getCatchupChannels() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {
                // The session id from the activity is part of the path, so the request is tied to
                // the current login session.
                String serverURL = "http://203.0.113.10:8080/appserver/rest/"+((HomeActivity)getActivity()).getSessionId()+"/ltv/catchup";
                // Starts empty, so a failed request returns an empty string rather than null.
                StringBuffer response = new StringBuffer("");
                try{
                    URL url = new URL(serverURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");

                    InputStream inputStream = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

                    String line = "";
                    // readLine drops line breaks, so the lines are joined without separators,
                    // which leaves JSON text intact.
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                }catch (Exception e){
                    Log.e("error",e.getMessage());
                }



                return response.toString();
            }

            @Override
            protected void onPostExecute(String data) {
                // An empty body means the request failed, and nothing is stored or drawn.
                if(data!=null && !data.isEmpty()){
                    try {
                        ((HomeActivity) getActivity()).storeCatchupChannels(data);
                        ((HomeActivity)getActivity()).catchupChannels=data;
                        JSONObject jsonObj=new JSONObject(data);
                        int statusCode=jsonObj.getJSONObject("responseStatus").getInt("statusCode");
                        if(statusCode==200){
                            JSONArray array=jsonObj.getJSONArray("Channel");
                            // Both arrays get one slot per listed channel, the most that
                            // getcatchupEvents can fill.
                            idsWithContent=new int[array.length()];
                            channelNames=new String[array.length()];
                            // Reset so that indexes written by the events tasks start at 0 for
                            // this list.
                            count=0;
                            for(int i=0;i<array.length();i++){
                                JSONObject jsonObject = array.getJSONObject(i);
                                int serviceId=jsonObject.getInt("serviceassetid");
                                String channelName=jsonObject.getString("name");
                                // Starts one events request per channel; each draws its own row
                                // when it finishes.
                                getcatchupEvents(serviceId,channelName);
                            }
                        }else{
                            // Any status other than 200 gives a toast, and no rows are drawn.
                            Toast.makeText(getContext(),"No channels found",Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                super.onPostExecute(data);
            }
        }.execute(null, null, null);
    }



    /**
     * Loads one channel's events from the network, caches them in the activity, and appends a row
     * of thumbnails if the channel has any events.
     */
    public void getcatchupEvents(int serviceid, String chName ){

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {
                // Events are requested per channel by its service asset id.
                String serverURL = "http://203.0.113.10:8080/appserver/rest/"+((HomeActivity)getActivity()).getSessionId()+"/catchup/events/"+serviceid;
                StringBuffer response = new StringBuffer("");
                try {
                    URL url =new URL(serverURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");

                    InputStream inputStream = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return response.toString();
            }

            @Override
            protected void onPostExecute(String data) {
                // doInBackground always returns a string, so data is non-null; an empty body fails
                // to parse, and that exception is caught below.
                if(data!=null ){
                    try {

                        JSONObject jsonObject=new JSONObject(data);
                        ((HomeActivity)getActivity()).catchupEvents.put(serviceid,data);
                        ((HomeActivity)getActivity()).catchupSerId.add(serviceid);
                        int statusCode= jsonObject.getJSONObject("responseStatus").getInt("statusCode");
                        if(statusCode==200){
                            JSONArray arrayPrograms=jsonObject.getJSONArray("catchupEvents");
                            // A channel with no events gets no row, no slot in the arrays and no
                            // persisted copy.
                            if(arrayPrograms.length()>0){
                                ((HomeActivity)getActivity()).storeEventsForChannel(""+serviceid,data);
                                // Slots are filled in completion order. For example, if channel A
                                // has 0 events and channel B has 5, B goes to index 0 and count
                                // becomes 1.
                                idsWithContent[count]=serviceid;
                                channelNames[count]=chName;
                                eventsForId.put(serviceid,arrayPrograms.toString());
                                count++;
                                LayoutInflater layoutInflaterCatchupCategoryRow = LayoutInflater.from(getActivity());
                                View categoryRow = layoutInflaterCatchupCategoryRow.inflate(R.layout.catchup_category_row,catchupChannelsLayout,false);
                                TextView tv = (TextView) categoryRow.findViewById(R.id.catchupTitle);
                                TextView tvMore=(TextView) categoryRow.findViewById(R.id.catchup_cat_more);
                                // The tag carries the service id as a string, which
                                // showInnerCategories parses back into an int.
                                tvMore.setTag(""+serviceid);
                                tvMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String serId=(String)view.getTag();
                                        Log.e("catchup", serId);
                                        ((HomeActivity)getActivity()).isCatchupInit =true;
                                        isInnerScreenLaunched =true;
                                        showInnerCategories(serId);

                                    }
                                });
                                tv.setText(chName);
                                LinearLayout catLayout = (LinearLayout) categoryRow.findViewById(R.id.catchupCatList);

                                try {
                                    // A row shows at most MAX_CATCHUP_EVENTS_LENGTH thumbnails,
                                    // and the more label appears only when there are more. With a
                                    // limit of 5, 8 events draw 5 thumbnails with more visible,
                                    // and 3 events set max to 3 with more hidden.
                                    int max = Config.MAX_CATCHUP_EVENTS_LENGTH;
                                    if(arrayPrograms.length()>Config.MAX_CATCHUP_EVENTS_LENGTH){
                                        tvMore.setVisibility(View.VISIBLE);
                                    }else{
                                        tvMore.setVisibility(View.GONE);
                                        max=arrayPrograms.length();
                                    }
                                    for (int a = 0; a < max ; a++) {
                                        JSONObject programObj = arrayPrograms.getJSONObject(a);
                                        int programId = programObj.getInt("programId");

                                        String image = "N_A";
                                        if (!programObj.isNull("image")) {
                                            image = programObj.getString("image");
                                        }
                                        // Each thumbnail carries its service and program ids so a
                                        // click can load that program's videos.
                                        catLayout.addView(insertPhoto(serviceid,programId, image));
                                    }

                                    // The row is attached only after all thumbnails are built; a
                                    // JSON error in the loop skips attaching it, while the
                                    // channel's slot in the arrays and eventsForId stays filled.
                                    catchupChannelsLayout.addView(categoryRow);
                                }catch (JSONException jsonEx){
                                    jsonEx.printStackTrace();
                                }

                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                super.onPostExecute(data);
            }
        }.execute(null, null, null);
    }

    /**
     * Builds one clickable thumbnail a third of the screen wide and 90% as tall. At width 1080,
     * imgWidth is 360 and the height is 324; the box is 350 wide, and its 3 and 7 margins bring
     * the total back to 360.
     */
    View insertPhoto(final int serviceId, final int programId, String imagePath){
        int width=((HomeActivity)getActivity()).getWidth();
        int imgWidth=width/3;
        double imgHeightDouble=imgWidth*0.9;
        int imgHeight=(int)imgHeightDouble;
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.channel_image_background, null));
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(imgWidth-10,imgHeight);
        params.setMargins(3,0,7,0);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth-10,imgHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        // The value "N_A" marks a missing image and shows the default icon; any other value is
        // loaded asynchronously by Picasso.
        if(imagePath.equals("N_A")){
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.default_tv_icon, null));
        }else {
            Picasso.with(getActivity()).load(imagePath).into(imageView);
        }
        // A tag such as 12_345 is the key for stored videos and the input that
        // fetchVideosForProgram splits.
        String myTag=serviceId+"_"+programId;
        imageView.setId(programId);
        imageView.setTag(myTag);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                String idTag = (String) view.getTag();
                // The flags are set before loading, so the video loader marks the panel as opened
                // from the channel list. A stored value of "N_A" means no cached videos, so they
                // are fetched from the network; otherwise the stored copy is shown.
                String videosData = ((HomeActivity)getActivity()).getVideosForEvent(idTag);
                frominnerScreen =false;
                fromOuterScreen =true;

                if(videosData.equals("N_A")){
                    fetchVideosForProgram(idTag);
                }else{
                    fetchVideosForProgramLocally(idTag);
                }

            }
        });
        // Returning false leaves the touch event unconsumed, so click handling still runs.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        layout.addView(imageView);
        return layout;
    }

    /**
     * Loads one program's videos from the network, stores the response, and shows them in a grid;
     * back then returns to the panel named by the flags.
     */
    public void fetchVideosForProgram(String serProgId){
        // The limit of 2 splits only at the first underscore, so 12_345 gives 12 and 345;
        // non-numeric parts throw NumberFormatException here on the calling thread, before any
        // task starts.
        String[] sp=serProgId.split("_",2);
        int serviceId=Integer.parseInt(sp[0]);
        int programId=Integer.parseInt(sp[1]);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {

                // The program is selected by a query parameter on the channel's videos path.
                String serverURL = "http://203.0.113.10:8080/appserver/rest/"+((HomeActivity)getActivity()).getSessionId()+"/catchupevents/videos/"+serviceId+"?programId="+programId;
                Log.e("catchup videos",serverURL);
                StringBuffer response = new StringBuffer("");
                try {
                    URL url =new URL(serverURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");

                    InputStream inputStream = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        response.append(line);
                    }
                    rd.close();
                }catch (Exception e){
                    Log.e("Catchup error",e.getMessage());
                }
                return response.toString();
            }

            @Override
            protected void onPostExecute(String data) {
                Log.e("catchup videos",data);

                try {
                    // Only a non-empty body is stored under the serviceId_programId key, so
                    // fetchVideosForProgramLocally can read it later.
                    if(!data.isEmpty())
                        ((HomeActivity)getActivity()).storeVideosForEvent(serProgId, data);
                    JSONObject jsonObject=new JSONObject(data);
                    int statusCode= jsonObject.getJSONObject("responseStatus").getInt("statusCode");
                    if(statusCode==200){
                        JSONObject videosObject=jsonObject.getJSONObject("catchupEventVideos");
                        String channelName=videosObject.getString("channelName");
                        String programName=videosObject.getString("programName");
                        String imageUrl;
                        // A null image becomes the value "N_A"; every video cell uses this same
                        // program image.
                        if(videosObject.isNull("image")){
                            imageUrl="N_A";
                        }else
                            imageUrl =videosObject.getString("image");
                        Log.e("Catchup image",imageUrl);
                        videosArray=videosObject.getJSONArray("videos");
                        LayoutInflater catchupVideosLayoutIn=LayoutInflater.from(getActivity());
                        View catchupVideosLayout =catchupVideosLayoutIn.inflate(R.layout.catchup_videos,catchupVideos,false);
                        GridView videosList=(GridView)catchupVideosLayout.findViewById(R.id.catchupVideosList);
                        TextView noVideos=(TextView) catchupVideosLayout.findViewById(R.id.no_videos);
                        TextView eventTitle=(TextView)catchupVideosLayout.findViewById(R.id.catchupEventTitle);
                        Button backBtn =(Button)catchupVideosLayout.findViewById(R.id.catchup__video_back);
                        // The flags are read at click time, not at creation time, so back goes to
                        // whichever panel opened the current videos.
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(isVideoScreenLaunched){
                                    isVideoScreenLaunched =false;
                                    catchupVideos.setVisibility(View.GONE);
                                    catchupChannelsScroll.setVisibility(View.VISIBLE);
                                }else if(videoFromInnerScreen){
                                    videoFromInnerScreen =false;
                                    catchupVideos.setVisibility(View.GONE);
                                    catchupMoreEventsLayout.setVisibility(View.VISIBLE);

                                }
                            }
                        });
                        // Removes any earlier videos panel, so the container holds only the one
                        // added below.
                        catchupVideos.removeAllViews();
                        eventTitle.setText(channelName);
                        // With no videos, only a toast shows, and the channel list stays visible.
                        if(videosArray.length()>0){
                            videosList.setVisibility(View.VISIBLE);
                            noVideos.setVisibility(View.GONE);

                            String []videoDates=new String[videosArray.length()];
                            String[] imageurls=new String[videosArray.length()];
                            videoUrls=new String[videosArray.length()];

                            ((HomeActivity) getActivity()).isCatchupInit =true;
                            for(int v=0;v<videosArray.length();v++){
                                JSONObject videoObj = videosArray.getJSONObject(v);

                                long startTime=videoObj.getLong("starttime");

                                // The flag pair is set inside the loop with the same result on
                                // each pass; an empty array skips the loop and leaves both flags
                                // unchanged.
                                if(fromOuterScreen){
                                    isVideoScreenLaunched =true;
                                    videoFromInnerScreen =false;
                                }else{
                                    videoFromInnerScreen =true;
                                    isVideoScreenLaunched =false;
                                }

                                // Formats the millisecond start time as day and short month in the
                                // device's default zone and locale; for example, 0 in a UTC zone
                                // gives 01 Jan.
                                String dateFormatted=new SimpleDateFormat("dd MMM").format(new Date(startTime));

                                videoDates[v]=dateFormatted;
                                imageurls[v] = imageUrl;
                                String videoPath=videoObj.getString("playbackurl2");
                                videoUrls[v] =videoPath;
                                // True only on the last pass, so the adapter receives the arrays
                                // after every slot is filled.
                                if (v >= videosArray.length()-1) {
                                    CustomAdapter adapter = new CustomAdapter((HomeActivity)getActivity(),videoDates,imageurls,videoUrls);

                                    videosList.setAdapter(adapter);
                                    // Three columns, each a third of the width less 10; at 1080
                                    // that gives 350, matching the thumbnail width.
                                    int width=((HomeActivity)getActivity()).getWidth();
                                    int itemWidth=width/3;
                                    videosList.setNumColumns(3);
                                    videosList.setHorizontalSpacing(10); // Horizontal spacing between Columns in Grid View
                                    videosList.setVerticalSpacing(10); // Vertical Spacing between Rows in Grid View
                                    videosList.setColumnWidth(itemWidth-10);
                                }
                            }

                            // The channel list is hidden only when there are videos to show in its
                            // place.
                            catchupChannelsScroll.setVisibility(View.GONE);

                            catchupVideos.addView(catchupVideosLayout);
                            catchupVideos.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(getActivity(),R.string.no_catchup_videos,Toast.LENGTH_SHORT).show();
                            Log.e("Catchup videos","NO videos for this program");
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                super.onPostExecute(data);
            }
        }.execute(null, null, null);
    }



    /**
     * Network loader that onCreateView runs when no cached channel list can be used; it stores the
     * list in the activity and starts one events request per channel.
     */
    public class GetCatchupChannels extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... aVoid) {
            // Same endpoint as getCatchupChannels, so both paths cache identical text.
            String serverURL = "http://203.0.113.10:8080/appserver/rest/"+((HomeActivity)getActivity()).getSessionId()+"/ltv/catchup";
            StringBuffer response = new StringBuffer("");
            try{
                URL url = new URL(serverURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                InputStream inputStream = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();
            }catch (Exception e){
                Log.e("error",e.getMessage());
            }



            return response.toString();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Nothing is stored or drawn when the body is empty, which is what a failed request
            // returns.
            if(data!=null && !data.isEmpty()){
                try {
                    ((HomeActivity) getActivity()).storeCatchupChannels(data);
                    ((HomeActivity)getActivity()).catchupChannels=data;
                    JSONObject jsonObj=new JSONObject(data);
                    int statusCode=jsonObj.getJSONObject("responseStatus").getInt("statusCode");
                    if(statusCode==200){
                        JSONArray array=jsonObj.getJSONArray("Channel");
                        // The arrays are sized by the full list and then filled compactly by the
                        // events tasks, using count as the next index.
                        idsWithContent=new int[array.length()];
                        channelNames=new String[array.length()];
                        count=0;
                        for(int i=0;i<array.length();i++){
                            JSONObject jsonObject = array.getJSONObject(i);
                            int serviceId=jsonObject.getInt("serviceassetid");
                            String channelName=jsonObject.getString("name");
                            getcatchupEvents(serviceId,channelName);
                        }
                    }else{
                        Toast.makeText(getContext(),"No channels found",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }




            }

        }
    }

    /**
     * Loads the channel list without the network, preferring the activity's in-memory copy over
     * storage, and then loads each channel's events the same way.
     */
    public class GetLocalChannels extends AsyncTask<Void, Void, String>{
        @Override
        protected String doInBackground(Void... aVoid) {

            // In-memory text is returned as is; otherwise the stored copy is read on the
            // background thread.
            String catchupInit = ((HomeActivity)getActivity()).catchupChannels;
            if(catchupInit!=null)
                return catchupInit;
            return ((HomeActivity)getActivity()).getStoredCatchupChannels();
        }

        @Override
        protected void onPostExecute(String data) {
            if(data!=null ){
                try {
                    JSONObject jsonObj=new JSONObject(data);
                    ((HomeActivity)getActivity()).catchupChannels=data;
                    int statusCode=jsonObj.getJSONObject("responseStatus").getInt("statusCode");
                    // Unlike the network path, a status other than 200 shows no toast here.
                    if(statusCode==200){
                        JSONArray array=jsonObj.getJSONArray("Channel");
                        idsWithContent=new int[array.length()];
                        channelNames=new String[array.length()];
                        count=0;
                        for(int i=0;i<array.length();i++){
                            JSONObject jsonObject = array.getJSONObject(i);
                            int serviceId=jsonObject.getInt("serviceassetid");
                            String channelName=jsonObject.getString("name");
                            // Events are read from cache instead of fetched, so a channel with no
                            // cached events draws no row on this path.
                            getStoredCatchupEvents(serviceId,channelName);
                        }
                    }
                }catch (Exception e){
                    Log.e("Error",e.getMessage());
                }




            }
            super.onPostExecute(data);
        }
    }

    /**
     * Reads one channel's events from the activity's memory cache or storage and draws its row the
     * same way getcatchupEvents does, without any network request.
     */
    public void getStoredCatchupEvents(int serviceid, String chName ){

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {
                String catchupEvents = ((HomeActivity)getActivity()).catchupEvents.get(serviceid);
                if(catchupEvents!=null)
                    return catchupEvents;
                // Storage is looked up by the service id as a string, the same key
                // getcatchupEvents writes with.
                return ((HomeActivity)getActivity()).getEventsForChannel(""+serviceid);
            }

            @Override
            protected void onPostExecute(String data) {
                try {
                    // The value "N_A" means nothing is stored for this channel, so it is skipped
                    // without a row.
                    if(!data.equals("N_A") && data!=null ){
                        ((HomeActivity)getActivity()).catchupEvents.put(serviceid,data);
                        ((HomeActivity)getActivity()).catchupSerId.add(serviceid);

                        JSONObject jsonObject=new JSONObject(data);
                        int statusCode= jsonObject.getJSONObject("responseStatus").getInt("statusCode");
                        if(statusCode==200){
                            JSONArray arrayPrograms=jsonObject.getJSONArray("catchupEvents");
                            // As on the network path, only channels with at least one event take a
                            // slot in idsWithContent and get a row.
                            if(arrayPrograms.length()>0){

                                idsWithContent[count]=serviceid;
                                channelNames[count]=chName;
                                eventsForId.put(serviceid,arrayPrograms.toString());
                                count++;
                                LayoutInflater layoutInflaterCatchupCategoryRow = LayoutInflater.from(getActivity());
                                View categoryRow = layoutInflaterCatchupCategoryRow.inflate(R.layout.catchup_category_row,catchupChannelsLayout,false);
                                TextView tv = (TextView) categoryRow.findViewById(R.id.catchupTitle);
                                tv.setText(chName);
                                TextView tvMore=(TextView) categoryRow.findViewById(R.id.catchup_cat_more);
                                tvMore.setTag(""+serviceid);
                                tvMore.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String serId=(String)view.getTag();
                                        ((HomeActivity)getActivity()).isCatchupInit =true;
                                        isInnerScreenLaunched =true;
                                        showInnerCategories(serId);

                                    }
                                });

                                LinearLayout catLayout = (LinearLayout) categoryRow.findViewById(R.id.catchupCatList);

                                try {
                                    // Same thumbnail cap and more-label rule as getcatchupEvents.
                                    int max = Config.MAX_CATCHUP_EVENTS_LENGTH;
                                    if(arrayPrograms.length()>Config.MAX_CATCHUP_EVENTS_LENGTH){
                                        tvMore.setVisibility(View.VISIBLE);
                                    }else{
                                        tvMore.setVisibility(View.GONE);
                                        max=arrayPrograms.length();
                                    }

                                    for (int a = 0; a < max ; a++) {
                                        JSONObject programObj = arrayPrograms.getJSONObject(a);
                                        int programId = programObj.getInt("programId");

                                        String image = "N_A";
                                        if (!programObj.isNull("image")) {
                                            image = programObj.getString("image");
                                        }
                                        catLayout.addView(insertPhoto(serviceid,programId, image));

                                    }

                                    // Appended only after all thumbnails are built; a JSON error
                                    // leaves the row out but keeps the channel's slot.
                                    catchupChannelsLayout.addView(categoryRow);
                                }catch (JSONException jsonEx){
                                    jsonEx.printStackTrace();
                                }

                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("Catchup",e.getMessage());
                }
                super.onPostExecute(data);
            }
        }.execute(null, null, null);
    }

    /**
     * Shows one program's videos from the copy the activity stored under the serviceId_programId
     * key; the value "N_A" there gives a toast instead.
     */
    public void fetchVideosForProgramLocally(String serProgId){

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {

                // Returns the stored text unchanged; parsing happens on the main thread in
                // onPostExecute.
                return ((HomeActivity)getActivity()).getVideosForEvent(serProgId);
            }

            @Override
            protected void onPostExecute(String data) {

                try {
                    if(data.equals("N_A")){
                        Toast.makeText(getActivity(),R.string.no_catchup_videos,Toast.LENGTH_SHORT).show();
                    }else{
                        JSONObject jsonObject=new JSONObject(data);
                        int statusCode= jsonObject.getJSONObject("responseStatus").getInt("statusCode");
                        if(statusCode==200){
                            JSONObject videosObject=jsonObject.getJSONObject("catchupEventVideos");
                            String channelName=videosObject.getString("channelName");
                            String programName=videosObject.getString("programName");
                            String imageUrl;
                            if(videosObject.isNull("image")){
                                imageUrl="N_A";
                            }else
                                imageUrl =videosObject.getString("image");
                            videosArray=videosObject.getJSONArray("videos");
                            LayoutInflater catchupVideosLayoutIn=LayoutInflater.from(getActivity());
                            View catchupVideosLayout =catchupVideosLayoutIn.inflate(R.layout.catchup_videos,catchupVideos,false);
                            GridView videosList=(GridView)catchupVideosLayout.findViewById(R.id.catchupVideosList);
                            TextView noVideos=(TextView) catchupVideosLayout.findViewById(R.id.no_videos);
                            TextView eventTitle=(TextView)catchupVideosLayout.findViewById(R.id.catchupEventTitle);
                            Button backBtn =(Button)catchupVideosLayout.findViewById(R.id.catchup__video_back);
                            backBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(isVideoScreenLaunched){
                                        ((HomeActivity) getActivity()).isCatchupInit =false;
                                        isVideoScreenLaunched =false;
                                        catchupVideos.setVisibility(View.GONE);
                                        catchupChannelsScroll.setVisibility(View.VISIBLE);
                                    }else if(videoFromInnerScreen){
                                        videoFromInnerScreen =false;
                                        catchupVideos.setVisibility(View.GONE);
                                        catchupMoreEventsLayout.setVisibility(View.VISIBLE);

                                    }
                                }
                            });
                            // Keeps at most one videos panel in the container.
                            catchupVideos.removeAllViews();
                            eventTitle.setText(channelName);
                            if(videosArray.length()>0){
                                videosList.setVisibility(View.VISIBLE);
                                noVideos.setVisibility(View.GONE);

                                String []videoDates=new String[videosArray.length()];
                                String[] imageurls=new String[videosArray.length()];
                                videoUrls=new String[videosArray.length()];

                                for(int v=0;v<videosArray.length();v++){
                                    JSONObject videoObj = videosArray.getJSONObject(v);

                                    long startTime=videoObj.getLong("starttime");

                                    String dateFormatted=new SimpleDateFormat("dd MMM").format(new Date(startTime));

                                    videoDates[v]=dateFormatted;
                                    imageurls[v] = imageUrl;
                                    ((HomeActivity) getActivity()).isCatchupInit =true;
                                    isVideoScreenLaunched =fromOuterScreen;
                                    videoFromInnerScreen =!fromOuterScreen;
                                    String videoPath=videoObj.getString("playbackurl2");
                                    videoUrls[v] =videoPath;
                                    // Builds the adapter once, on the last pass, after all three
                                    // arrays are filled.
                                    if (v >= videosArray.length()-1) {
                                        CustomAdapter adapter = new CustomAdapter((HomeActivity)getActivity(),videoDates,imageurls,videoUrls);

                                        videosList.setAdapter(adapter);
                                        int width=((HomeActivity)getActivity()).getWidth();
                                        int itemWidth=width/3;
                                        videosList.setNumColumns(3);
                                        videosList.setHorizontalSpacing(10); // Horizontal spacing between Columns in Grid View
                                        videosList.setVerticalSpacing(10); // Vertical Spacing between Rows in Grid View
                                        videosList.setColumnWidth(itemWidth-10);
                                    }
                                }

                                // Swaps the channel list for the videos panel only when videos
                                // exist.
                                catchupChannelsScroll.setVisibility(View.GONE);

                                catchupVideos.addView(catchupVideosLayout);
                                catchupVideos.setVisibility(View.VISIBLE);
                            }else{
                                Toast.makeText(getActivity(),R.string.no_catchup_videos,Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                super.onPostExecute(data);
            }
        }.execute(null, null, null);
    }

    /**
     * Opens the full grid of one channel's programs from eventsForId, with no cap on the count;
     * any exception is only logged, and the channel list stays visible.
     */
    public void showInnerCategories(String serviceIdStr){
        int serviceId=Integer.parseInt(serviceIdStr);
        String events=eventsForId.get(serviceId);
        // The channel name comes from the compact arrays filled when rows were drawn.
        String chName=getChannelName(serviceId);
        try {
            JSONArray eventsArr=new JSONArray(events);
            String[] programNames=new String[eventsArr.length()];
            String[] imageurls=new String[eventsArr.length()];
            int[] programId=new int[eventsArr.length()];
            LayoutInflater catchupVideosLayoutIn=LayoutInflater.from(getActivity());
            // This local view shadows the field, so the field is reached as
            // this.catchupMoreEventsLayout.
            View catchupMoreEventsLayout =catchupVideosLayoutIn.inflate(R.layout.catchupevents_more,this.catchupMoreEventsLayout,false);
            TextView eventTitle=(TextView)catchupMoreEventsLayout.findViewById(R.id.catchupMoreEventTitle);
            GridView eventsList=(GridView)catchupMoreEventsLayout.findViewById(R.id.catchupMoreEventsList);
            Button backBtn =(Button) catchupMoreEventsLayout.findViewById(R.id.catchup__more_event_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inside the listener, the outer instance is named explicitly to reach the
                    // container rather than the local inflated view.
                    CatchupFragment.this.catchupMoreEventsLayout.setVisibility(View.GONE);
                    catchupChannelsScroll.setVisibility(View.VISIBLE);
                    ((HomeActivity)getActivity()).isCatchupInit =false;
                }
            });
            // Clears the previous channel's grid before adding this one.
            this.catchupMoreEventsLayout.removeAllViews();
            eventTitle.setText(chName);
            for(int i=0;i<eventsArr.length();i++){

                JSONObject jsonObject = eventsArr.getJSONObject(i);

                programNames[i]=jsonObject.getString("programName");

                programId[i]=jsonObject.getInt("programId");
                // A null image becomes the value "N_A", which EventsAdapter turns into the default
                // icon.
                if(jsonObject.isNull("image")){
                    imageurls[i]="N_A";
                }else
                    imageurls[i] = jsonObject.getString("image");

            }
            int width=((HomeActivity)getActivity()).getWidth();
            int itemWidth=width/3;
            // The adapter receives the service id, so each cell can build its serviceId_programId
            // tag.
            EventsAdapter adapter = new EventsAdapter((HomeActivity)getActivity(),programNames,imageurls,programId,serviceId);
            eventsList.setAdapter(adapter);

            eventsList.setNumColumns(3);
            eventsList.setHorizontalSpacing(10); // Horizontal spacing between Columns in Grid View
            eventsList.setVerticalSpacing(10); // Vertical Spacing between Rows in Grid View
            // Same three-column sizing as the videos grid: at width 1080 each column is 350.
            eventsList.setColumnWidth(itemWidth-10);
            // The channel list is hidden only after the grid is fully built, so a parse failure
            // leaves it visible.
            catchupChannelsScroll.setVisibility(View.GONE);
            this.catchupMoreEventsLayout.addView(catchupMoreEventsLayout);
            this.catchupMoreEventsLayout.setVisibility(View.VISIBLE);
        }catch (Exception e){
            Log.e("Catchup Error",e.getMessage());
        }




    }

    /**
     * Linear search over the whole idsWithContent array; returns the value "N_A" when the id is
     * not found.
     */
    public String getChannelName(int serviceId){
        for(int i=0;i<idsWithContent.length;i++){
            if(idsWithContent[i]==serviceId){
                return channelNames[i];
            }
        }return "N_A";
    }

    /**
     * Steps back one panel using the flags in order of depth: videos opened from a row return to
     * the list, videos opened from the grid return to the grid, and the grid returns to the list;
     * in the last case, every flag and panel is reset to the channel list.
     */
    public void goBack(){
        if(isVideoScreenLaunched){
            catchupVideos.setVisibility(View.GONE);
            catchupChannelsScroll.setVisibility(View.VISIBLE);
            isVideoScreenLaunched =false;
            ((HomeActivity) getActivity()).isCatchupInit =false;
        }else if(videoFromInnerScreen){
            catchupVideos.setVisibility(View.GONE);
            catchupMoreEventsLayout.setVisibility(View.VISIBLE);
            videoFromInnerScreen =false;
            // Set again so the next goBack closes the grid and returns to the channel list.
            isInnerScreenLaunched =true;
        }else if(isInnerScreenLaunched){
            catchupMoreEventsLayout.setVisibility(View.GONE);
            catchupChannelsScroll.setVisibility(View.VISIBLE);
            ((HomeActivity) getActivity()).isCatchupInit =false;
            isInnerScreenLaunched =false;
        }else{
            ((HomeActivity) getActivity()).isCatchupInit =false;
            videoFromInnerScreen =false;
            isVideoScreenLaunched =false;
            isInnerScreenLaunched =false;
            catchupVideos.setVisibility(View.GONE);
            catchupMoreEventsLayout.setVisibility(View.GONE);
            catchupChannelsScroll.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Grid adapter for a program's videos: each cell shows the date label, the shared program
     * image, and plays its URL on click; the three arrays must have equal length.
     */
    public class CustomAdapter extends BaseAdapter {
        String [] result;
        Context context;
        String []imageUrls;
        String[] videoUrls;
        private LayoutInflater inflater=null;
        public CustomAdapter(HomeActivity activity, String[] prgmNameList, String[] prgmImages, String[] videoUrls) {
            result=prgmNameList;
            context=activity;
            imageUrls=prgmImages;
            this.videoUrls=videoUrls;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * The cell count comes from the labels array, so the image and URL arrays need at least as
         * many entries.
         */
        public int getCount() {
            return result.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public class Holder
        {
            TextView tv;
            ImageView img;
        }
        /**
         * Builds a new cell on every call, sized to a third of the screen width and 90% as tall,
         * for example 360 by 324 at width 1080.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            View rowView;
            int width=((HomeActivity)getActivity()).getWidth();
            int itemWidth=width/3;
            double imgHeightDouble=itemWidth*0.9;
            rowView = inflater.inflate(R.layout.catchup_video_item, null);
            holder.tv=(TextView) rowView.findViewById(R.id.textView1);
            holder.img=(ImageView) rowView.findViewById(R.id.imageView1);
            rowView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,(int)imgHeightDouble));
            rowView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.channel_image_background, null));
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            holder.img.setAdjustViewBounds(true);
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.tv.setText(result[position]);
            // The playback URL is stored as the view tag and read back in the click handler.
            rowView.setTag(videoUrls[position]);
            rowView.setId(position);
            // The value "N_A" shows the default icon; any other value is loaded by Picasso.
            if(imageUrls[position].equals("N_A")){
                holder.img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.default_tv_icon, null));
            }else
                Picasso.with(getActivity()).load(imageUrls[position]).into(holder.img);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoUrl=(String)v.getTag();
                    Log.e("catchup",videoUrl+" "+position);
                    playCatchupVideo(videoUrl);
                }
            });
            return rowView;
        }

    }

    /**
     * Hands a video URL to the activity and switches to full-screen landscape playback; an empty
     * URL gives a toast instead.
     */
    private void playCatchupVideo(String playBackUrl){
        if(!playBackUrl.equals("")){
            ((HomeActivity)getActivity()).setPlaybackUrl(playBackUrl);
            ((HomeActivity)getActivity()).setTrickModeState(true);
            ((HomeActivity)getActivity()).hideImageLogo();
            ((HomeActivity)getActivity()).videoParent.setVisibility(View.VISIBLE);
            ((HomeActivity)getActivity()).isLiveTVPlaying = true;
            ((HomeActivity)getActivity()).showVideoView();
            // Forces landscape with sensor flip; setRetainInstance keeps this fragment's state
            // through the rotation.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ((HomeActivity)getActivity()).isLandscape=true;
            ((HomeActivity)getActivity()).setFullScreen();
            ((HomeActivity)getActivity()).preparePlayer(true, playBackUrl);
        }else{
            Toast.makeText(getActivity(),"Video url is not available",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Grid adapter for all programs of one channel: each cell shows the program name and image
     * and, on click, loads its videos from the stored copy or from the network.
     */
    public class EventsAdapter extends BaseAdapter {
        String [] programNames;
        int[] programIds;
        String[] imageurls;

        int serviceId;
        Context context;
        private LayoutInflater inflater=null;
        EventsAdapter(HomeActivity activity, String[] programNames, String[] imageurls, int[] programId, int serviceId) {
            this.programNames=programNames;
            context=activity;
            this.programIds=programId;
            this.serviceId=serviceId;
            this.imageurls=imageurls;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return programNames.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public class Holder
        {
            TextView tv;
            ImageView img;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            View rowView;
            rowView = inflater.inflate(R.layout.catchup_event_item, null);
            rowView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.channel_image_background, null));
            int width=((HomeActivity)getActivity()).getWidth();
            int imgWidth=width/3;
            double imgHeightDouble=imgWidth*0.9;
            int imgHeight=(int) imgHeightDouble;
            // Cell size matches the channel-row thumbnails: a third of the width and 90% as tall.
            rowView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth,imgHeight));
            holder.tv=(TextView) rowView.findViewById(R.id.event_textView);
            holder.img=(ImageView) rowView.findViewById(R.id.eventimage);
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            holder.img.setAdjustViewBounds(true);
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.tv.setText(programNames[position]);
            // Uses the same serviceId_programId key format as insertPhoto, so both paths share
            // stored videos.
            rowView.setTag(serviceId+"_"+programIds[position]);
            rowView.setId(programIds[position]);
            if(imageurls[position].equals("N_A")){
                holder.img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.default_tv_icon, null));
            }else
                Picasso.with(getActivity()).load(imageurls[position]).into(holder.img);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value "N_A" means no stored videos for this program, so they are
                    // fetched; otherwise the stored copy is shown.
                    String tagValue=v.getTag().toString();
                    String videosData = ((HomeActivity)getActivity()).getVideosForEvent(tagValue);
                    // Marks the grid as the origin, so the videos panel's back button and goBack
                    // return to this grid.
                    frominnerScreen =true;
                    fromOuterScreen =false;
                    if(videosData.equals("N_A")){
                        fetchVideosForProgram(tagValue);
                    }else{
                        fetchVideosForProgramLocally(tagValue);
                    }
                }
            });
            return rowView;
        }

    }

}
