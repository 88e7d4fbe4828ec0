/*
 * Shows the live TV home screen. It gets the channel catalogue as JSON, either from a string the
 * hosting HomeActivity already keeps or has stored, or from a REST request keyed by the session
 * id. It then builds one horizontal row of channel icons per category. onCreateView picks the
 * source and starts one background task, whose onPostExecute passes the parsed object to
 * processChannels; that method gathers unique categories and then calls populateChannels to
 * inflate the rows. A row's show-more view opens a grid of that category's channels, and tapping
 * an icon hands the channel's stream and poster to the activity.
 */
package com.lantatia.ott.amazetv;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatia.ott.adapter.CustomGridViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public LinearLayout ltvCategoriesLayout;
    public ScrollView ltvCategoriesScrollView;
    public TextView chGridNameView;
    public RelativeLayout chGridLayout,chErrorLayout;
    public TextView chError;
    public GridView chGridView;
    public RelativeLayout liveTVLoading;
    /**
     * Both tasks are created fresh in each onCreateView, because an AsyncTask instance can execute
     * only once. Only one of them is executed per view creation, and onDestroyView cancels both.
     */
    GetLtvChannelList channelAsyncTask;
    GetChannellistLocal localAsyncTask;

    /**
     * Current and previous user names read from the activity. When they differ, a stored channel
     * list is not reused and the list is fetched from the server again.
     */
    public String cur_userName,prev_userName;
    public HomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Parallel lists. The id at index k of ltvCategories belongs to the title at index k of
     * ltvCatNames, in the order categories first appear while walking the channel JSON.
     */
    public ArrayList<Integer> ltvCategories = new ArrayList<>();
    public ArrayList<String> ltvCatNames = new ArrayList<>();
    /**
     * Number of categories collected so far. processChannels inserts at this index and then
     * increments it, so it matches the size of both lists while they are filled only there.
     */
    public int count = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        ltvCategoriesLayout = (LinearLayout) view.findViewById(R.id.ltv_genres);
        ltvCategoriesScrollView = (ScrollView) view.findViewById(R.id.ltv_cat_scroll_view);
        chGridNameView = (TextView) view.findViewById(R.id.chGridCatName);
        chGridLayout = (RelativeLayout) view.findViewById(R.id.chGridLayout);
        chErrorLayout = (RelativeLayout) view.findViewById(R.id.channel_list_error_layout);
        chError = (TextView) view.findViewById(R.id.channel_list_error);

        chGridView = (GridView) view.findViewById(R.id.chGridview);
        liveTVLoading = (RelativeLayout)view.findViewById(R.id.livetv_loading);
        // The loading view stays visible until a task's onPostExecute hides it, on success or on
        // failure alike.
        liveTVLoading.setVisibility(View.VISIBLE);
        channelAsyncTask = new GetLtvChannelList();
        localAsyncTask = new GetChannellistLocal();
        // Source choice: a channel string already held in the activity's liveTVChannels is reused
        // first. Failing that, the stored list is reused only when it is not N_A and the same user
        // is signed in as before. Any other case, such as a user switch, fetches the list from the
        // server.
        String chnl = ((HomeActivity)getActivity()).liveTVChannels;

        cur_userName = ((HomeActivity)getActivity()).getUserName();
        prev_userName = ((HomeActivity)getActivity()).getPrevUserName();
        Log.e("LIVE TV",cur_userName+"_"+prev_userName);
        if(chnl!=null){
            localAsyncTask.execute();
        }
        else {
            if(!((HomeActivity)getActivity()).getLtvChannelList().equals("N_A")&&cur_userName.equals(prev_userName)) {
                localAsyncTask.execute();
            }
            else{
                channelAsyncTask.execute();
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        try{
            // A cancelled AsyncTask skips onPostExecute, so a task that finishes after the view is
            // gone does not touch the released views. Cancelling a task that was never executed
            // just marks it cancelled.
            localAsyncTask.cancel(true);
            channelAsyncTask.cancel(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Walks each channel's categoryId array and records a category id, with its name, only the
     * first time it is seen. This way a category shared by several channels yields one row.
     * Example: entries tagged 5 News, then 7 Sport, then 5 News leave ltvCategories as 5, 7 and
     * ltvCatNames as News, Sport. A JSON error stops the scan and also skips populateChannels, so
     * no rows are built.
     */
    private void processChannels(JSONObject jsonObject){
        try {
            JSONArray channels = jsonObject.getJSONArray("Channel");
            for(int i=0;i<channels.length();i++){
                JSONArray categoryIds = channels.getJSONObject(i).getJSONArray("categoryId");
                for(int j=0;j<categoryIds.length();j++){
                    int id = categoryIds.getJSONObject(j).getInt("id");
                    String cat_name = categoryIds.getJSONObject(j).getString("name");
                    if(!checkCatIdExists(id)){
                        ltvCategories.add(count,id);
                        ltvCatNames.add(count,cat_name);
                        count++;
                    }
                }
            }
            populateChannels(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each collected category it scans all channels again, adding an icon for each channel
     * tagged with that id, up to Config.MAX_CHANNELS_LENGTH per row. It then adds the row, sets
     * the row's title and wires the row's show-more view. A JSON error stops the loop, leaving
     * only the rows finished so far.
     */
    public void populateChannels(JSONObject jsonObject){
        try {
            String catName = "";
            JSONArray channels = jsonObject.getJSONArray("Channel");
            for(int j=0;j<ltvCategories.size();j++){
                // Inflated with attachToRoot false, so the layout params fit ltvCategoriesLayout
                // while the row itself is added by hand further down.
                final View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.single_category_row, ltvCategoriesLayout,false);
                LinearLayout single_category_layout = (LinearLayout) rowView.findViewById(R.id.chCatList);
                single_category_layout.removeAllViews();
                TextView catTitle = (TextView) rowView.findViewById(R.id.catTitle);
                final TextView moreCh = (TextView)rowView.findViewById(R.id.show_more);
                // The show-more view carries the category id as its view id, and its click
                // listener reads that id back to know which category to open.
                moreCh.setId(ltvCategories.get(j));
                // Per-row icon counter, separate from the field of the same name that counts
                // categories.
                int count = 0;
                for(int h=0;h<channels.length();h++){
                    JSONObject channel = channels.getJSONObject(h);
                    JSONArray categoryIds = channel.getJSONArray("categoryId");
                    for(int i=0;i<categoryIds.length();i++){
                        int catId = categoryIds.getJSONObject(i).getInt("id");
                        if(!ltvCategories.get(j).equals(catId))
                            continue;
                        else {
                            // Channels past the limit are still scanned but get no icon in this
                            // row. The grid opened from show more lists all of them.
                            if(count<Config.MAX_CHANNELS_LENGTH){
                                count++;
                                JSONArray chImages = channel.getJSONArray("image");
                                int serviceAssetId = channel.getInt("serviceassetid");
                                single_category_layout.addView(insertPhoto(serviceAssetId, chImages));
                            }
                        }
                    }
                }
                ltvCategoriesLayout.addView(rowView);
                catTitle.setText(ltvCatNames.get(j));
                catName = ltvCatNames.get(j);

                /**
                 * Go To Category Button
                 */
                final String finalCatName = catName;
                // The listener captures this row's own name in finalCatName, so each row opens its
                // own category even though catName is reassigned on the next pass.
                moreCh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        populateChannelsGrid(moreCh.getId(), finalCatName);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects, in list order, the channels from the activity's full channel list that are tagged
     * with catId, and shows them in the grid in place of the category rows. A channel tagged twice
     * with the same id is added twice. A JSON error stops the scan, but the grid still opens with
     * the channels found up to that point.
     */
    private void populateChannelsGrid(int catId, String catName){
        ArrayList<JSONObject> chList = new ArrayList<>();
        JSONArray allChannels = ((HomeActivity)getActivity()).getChannelList();
        try {
            for(int i =0;i<allChannels.length();i++){
                JSONObject channel = allChannels.getJSONObject(i);
                JSONArray categoryIds = channel.getJSONArray("categoryId");
                for(int j=0;j<categoryIds.length();j++){
                    int chCatId = categoryIds.getJSONObject(j).getInt("id");
                    if(catId == chCatId){
                        chList.add(channel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Three columns across the screen, so a 1080-pixel wide screen gives 360-pixel columns.
        chGridView.setColumnWidth(((HomeActivity)(getActivity())).getWidth()/3);
        CustomGridViewAdapter gridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.row_grid, chList, ((HomeActivity)getActivity()));
        chGridView.setAdapter(gridAdapter);
        // The grid takes the place of the scroll view of rows, and the activity is told a grid is
        // open. hideChGrid swaps these two visibilities back.
        ltvCategoriesScrollView.setVisibility(View.GONE);
        chGridLayout.setVisibility(View.VISIBLE);
        chGridNameView.setText(catName);
        ((HomeActivity)getActivity()).setChGridLaunched(true);
    }

    /**
     * Returns from the category grid to the category rows by reversing the two visibility changes
     * made in populateChannelsGrid.
     */
    public void hideChGrid(){
        ltvCategoriesScrollView.setVisibility(View.VISIBLE);
        chGridLayout.setVisibility(View.GONE);
    }

    /**
     * Linear search of ltvCategories. equals compares the boxed Integer with the autoboxed int by
     * value, so large ids match even outside the small-integer cache.
     */
    public boolean checkCatIdExists(int catId){
        boolean exist = false;
        for(int i=0;i<ltvCategories.size();i++){
            if(ltvCategories.get(i).equals(catId)){
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Builds one row cell: a centred LinearLayout a third of the screen wide that holds the
     * channel icon, sized by the activity's screen type and width. Example: screen type 2 at width
     * 1080 gives a 360 by 340 cell with a 350 by 320 image. Screen type 1 at width 720 gives 240
     * by 220 with 230 by 210. Any type other than 1 or 2 gives a cell 125 high with a 150 by 115
     * image.
     */
    @SuppressWarnings("deprecation")
    View insertPhoto(final int serviceAssetId, JSONArray chImages){
        LinearLayout layout = new LinearLayout(getActivity());
        int width = ((HomeActivity)getActivity()).getWidth()/3;
        if(((HomeActivity)getActivity()).getScreenType()==2) {
            if(((HomeActivity)getActivity()).getWidth()==1080){
                layout.setLayoutParams(new LinearLayout.LayoutParams(width, 340));
            }
            else {
                layout.setLayoutParams(new LinearLayout.LayoutParams(width, 460));
            }
        }
        else if(((HomeActivity)getActivity()).getScreenType()==1) {
            if(((HomeActivity)getActivity()).getWidth()==720){
                layout.setLayoutParams(new LinearLayout.LayoutParams(width, 220));
            }
            else {
                layout.setLayoutParams(new LinearLayout.LayoutParams(width, 340));
            }
        }
        else {
            layout.setLayoutParams(new LinearLayout.LayoutParams(width, 125));
        }
        layout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(getActivity());

        if(((HomeActivity)getActivity()).getScreenType()==2) {
            if(((HomeActivity)getActivity()).getWidth()==1080){
                imageView.setLayoutParams(new LinearLayout.LayoutParams(350, 320));
            }
            else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(470, 450));
            }
        }
        else if(((HomeActivity)getActivity()).getScreenType()==1) {
            if(((HomeActivity)getActivity()).getWidth()==720){
                imageView.setLayoutParams(new LinearLayout.LayoutParams(230, 210));
            }
            else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(340, 320));
            }
        }
        else {
            imageView.setLayoutParams(new LinearLayout.LayoutParams(150, 115));
        }
        // FIT_XY stretches the icon to the fixed image size regardless of its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        String icon = "";

        // Keeps the url of the image named Icon, the last one if several exist. If none is found,
        // icon stays empty and the bundled default icon is loaded below. A JSON error keeps
        // whatever was found before it.
        try {
            for (int j = 0; j < chImages.length(); j++) {
                JSONObject image = chImages.getJSONObject(j);
                if (image.getString("name").equals("Icon")) {
                    icon = image.getString("url");
                } else if (image.getString("name").equals("Poster")) {
                    image.optString("url");
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Both screen-type branches load the same way: the icon URL through Picasso when one was
        // found, otherwise the default_tv_icon drawable.
        if(((HomeActivity)getActivity()).getScreenType()>=1){
            if(!icon.equals("")){
                Picasso.with(getActivity()).load(icon).into(imageView);
            }
            else {
                Picasso.with(getActivity()).load(R.drawable.default_tv_icon).into(imageView);
            }
        }
        else {
            if(!icon.equals("")){
                Picasso.with(getActivity()).load(icon).into(imageView);
            }
            else {
                Picasso.with(getActivity()).load(R.drawable.default_tv_icon).into(imageView);
            }
        }

        // The view id is the channel's serviceassetid, which the click listener reads to find the
        // channel again in the activity's list.
        imageView.setId(serviceAssetId);
        imageView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.channel_image_background, null));

        // Tapping a channel other than the current one looks it up by id in the activity's list.
        // It takes the channel's first Poster url and a stream url, then updates the activity's
        // playback url, selection and poster. Tapping the current channel only shows a toast. If
        // no channel has the id, nothing happens.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cId = v.getId();
                if(cId!=((HomeActivity)getActivity()).getCurServiceAssetId()){
                    JSONObject channel = null;
                    try {
                        JSONArray allChannels = ((HomeActivity)getActivity()).getChannelList();
                        for(int i=0;i<allChannels.length();i++){
                            JSONObject chn = allChannels.getJSONObject(i);
                            int chId = chn.getInt("serviceassetid");
                            if(chId==cId){
                                channel = chn;
                                break;
                            }
                        }
                        if(channel!=null){
                            JSONArray images = channel.getJSONArray("image");
                            String posterUrl = "";
                            for(int j=0;j<images.length();j++){
                                JSONObject image = images.getJSONObject(j);
                                if(image.getString("name").equals("Poster")){
                                    posterUrl = image.getString("url");
                                    break;
                                }
                            }

                            // Profiles named Global or Local both supply the value of their first
                            // urltype entry. There is no break, so the last matching profile in
                            // array order wins, and url stays empty if none match.
                            JSONArray streamProfiles = channel.getJSONArray("streamProfile");
                            String url = "";
                            for(int i =0;i<streamProfiles.length();i++){
                                JSONObject profile = streamProfiles.getJSONObject(i);
                                if(profile.getString("name").equals("Global")) {
                                    url = profile.getJSONArray("urltype").getJSONObject(0).getString("value");
                                }
                                else if(profile.getString("name").equals("Local")) {
                                    url = profile.getJSONArray("urltype").getJSONObject(0).getString("value");
                                }
                            }
                            ((HomeActivity)getActivity()).setPlaybackUrl(url);
                            ((HomeActivity)getActivity()).hideVideoView();
                            ((HomeActivity)getActivity()).setCurSelItem("CHANNEL");
                            ((HomeActivity)getActivity()).setCurSelItemId(channel.getInt("serviceassetid"));
                            ((HomeActivity)getActivity()).setCurServiceAssetId(channel.getInt("serviceassetid"));
                            ((HomeActivity)getActivity()).setTrickModeState(false);
                            // DEFAULT is passed to showImageLogo when the channel has no Poster
                            // image.
                            if (!posterUrl.equals("")){
                                ((HomeActivity)getActivity()).showImageLogo(posterUrl);
                            }
                            else {
                                ((HomeActivity)getActivity()).showImageLogo("DEFAULT");
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(getActivity(),"Selected channel ready for playback",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returning false leaves the touch unconsumed, so the click listener above still receives
        // the tap.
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
     * Reads, off the main thread, the channel JSON string held in the activity's liveTVChannels,
     * or else the activity's stored copy. It then parses and shows that string on the main thread.
     * A null result, or one equal to N_A or NO_CH, shows the no-services message and hides the
     * activity's video area.
     */
    public class GetChannellistLocal extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String chnl = ((HomeActivity)getActivity()).liveTVChannels;
            if(chnl!=null) return chnl;
            else return ((HomeActivity)getActivity()).getLtvChannelList();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null){
                if((!result.equals("N_A"))&&(!result.equals("NO_CH"))){
                    try{
                        // Parsing the string and looking up Channel can throw here.
                        // processChannels catches its own JSON errors, so a malformed channel
                        // entry leaves the rows partly built while this block still hides the
                        // loader and shows the rows.
                        JSONObject object = new JSONObject(result);
                        ((HomeActivity)getActivity()).liveTVChannels = result;
                        ((HomeActivity)getActivity()).setChannelList(object.getJSONArray("Channel"));
                        processChannels(new JSONObject(result));
                        liveTVLoading.setVisibility(View.GONE);
                        ltvCategoriesScrollView.setVisibility(View.VISIBLE);
                        chErrorLayout.setVisibility(View.GONE);
                    }catch (Exception e){
                        // Only the parse or Channel lookup failures above reach this catch. It
                        // shows the error message but leaves the scroll view's visibility and the
                        // video area as they were.
                        e.printStackTrace();
                        liveTVLoading.setVisibility(View.GONE);
                        chErrorLayout.setVisibility(View.VISIBLE);
                        chError.setText("No Live TV services available.");
                    }

                }
                else {
                    liveTVLoading.setVisibility(View.GONE);
                    ltvCategoriesScrollView.setVisibility(View.GONE);
                    chErrorLayout.setVisibility(View.VISIBLE);
                    chError.setText("No Live TV services available.");
                    ((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
                }
            }
            else {
                liveTVLoading.setVisibility(View.GONE);
                ltvCategoriesScrollView.setVisibility(View.GONE);
                chErrorLayout.setVisibility(View.VISIBLE);
                chError.setText("No Live TV services available.");
                ((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the channel list for the activity's session id with a plain GET and parses the whole
     * body as one JSON object. Any failure returns null: getInputStream throwing on an HTTP error
     * status, a read error, or a body that is not JSON.
     */
    private class GetLtvChannelList extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            HttpURLConnection urlConnection = null ;
            try {
                URL url = new URL("http://203.0.113.10:8080/appserver/rest/" + ((HomeActivity)getActivity()).getSessionId()+ "/ltv/channellist/");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String inputLine;
                StringBuilder responseOutput = new StringBuilder();
                // Lines are joined with newline characters, which the JSON parser treats as
                // whitespace.
                while ((inputLine = in.readLine()) != null) {
                    responseOutput.append(inputLine);
                    responseOutput.append('\n');
                }
                return new JSONObject(responseOutput.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                // Disconnecting in finally releases the connection on both the return path and the
                // exception path.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if(result!=null){
                try {
                    JSONObject responseStatus = result.getJSONObject("responseStatus");
                    String statusCode = responseStatus.getString("statusCode");
                    // Success means responseStatus.statusCode is exactly the string 200. The
                    // channel array goes to the activity, the rows are built, and the raw JSON is
                    // stored and kept in liveTVChannels, so a later onCreateView takes the local
                    // path. Any other code stores NO_CH, which the local loaders treat as no
                    // channels.
                    if(statusCode.equals("200")){
                        ((HomeActivity) getActivity()).setChannelList(result.getJSONArray("Channel"));
                        processChannels(result);
                        ((HomeActivity)getActivity()).storeLtvChannelList(result.toString());
                        ((HomeActivity)getActivity()).liveTVChannels = result.toString();
                        liveTVLoading.setVisibility(View.GONE);
                        ltvCategoriesScrollView.setVisibility(View.VISIBLE);
                        chErrorLayout.setVisibility(View.GONE);
                    }
                    else {
                        ltvCategoriesScrollView.setVisibility(View.GONE);
                        chErrorLayout.setVisibility(View.VISIBLE);
                        liveTVLoading.setVisibility(View.GONE);
                        ((HomeActivity)getActivity()).storeLtvChannelList("NO_CH");
                        chError.setText("No Live TV services available.");
                        ((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A missing responseStatus or Channel field lands here. The error is shown,
                    // but nothing is stored and the scroll view and video area keep their
                    // visibility.
                    e.printStackTrace();
                    liveTVLoading.setVisibility(View.GONE);
                    chErrorLayout.setVisibility(View.VISIBLE);
                    chError.setText("No Live TV services available.");
                }
            }
            else {
                // A null result means the request or parsing failed. NO_CH is stored just as for a
                // non-200 status.
                ltvCategoriesScrollView.setVisibility(View.GONE);
                chErrorLayout.setVisibility(View.VISIBLE);
                liveTVLoading.setVisibility(View.GONE);
                ((HomeActivity)getActivity()).storeLtvChannelList("NO_CH");
                chError.setText("No Live TV services available.");
                ((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the same local loading steps as GetChannellistLocal in a new task on each call. In
     * every outcome it also unlocks the activity's drawer after the result has been shown.
     */
    public void getLtvChannellistFromLocal(){
        AsyncTask<Void,Void,String> localAsyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String chnl = ((HomeActivity)getActivity()).liveTVChannels;
                if(chnl!=null) return chnl;
                else return ((HomeActivity)getActivity()).getLtvChannelList();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(result!=null){
                    if((!result.equals("N_A"))&&(!result.equals("NO_CH"))){
                        try{
                            JSONObject object = new JSONObject(result);
                            ((HomeActivity)getActivity()).liveTVChannels = result;
                            ((HomeActivity)getActivity()).setChannelList(object.getJSONArray("Channel"));
                            processChannels(new JSONObject(result));
                            liveTVLoading.setVisibility(View.GONE);
                            ltvCategoriesScrollView.setVisibility(View.VISIBLE);
                            chErrorLayout.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                            liveTVLoading.setVisibility(View.GONE);
                            chErrorLayout.setVisibility(View.VISIBLE);
                            chError.setText("No Live TV services available.");
                        }

                    }
                    else {
                        liveTVLoading.setVisibility(View.GONE);
                        ltvCategoriesScrollView.setVisibility(View.GONE);
                        chErrorLayout.setVisibility(View.VISIBLE);
                        chError.setText("No Live TV services available.");
                        ((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
                    }
                }
                else {
                    liveTVLoading.setVisibility(View.GONE);
                    ltvCategoriesScrollView.setVisibility(View.GONE);
                    chErrorLayout.setVisibility(View.VISIBLE);
                    chError.setText("No Live TV services available.");
                    ((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
                }
                ((HomeActivity)getActivity()).unLockDrawer();
            }
        };
        // This task is held only in a local variable that shadows the field of the same name.
        // onDestroyView therefore cancels the field's task, not this one.
        localAsyncTask.execute();
    }
}
