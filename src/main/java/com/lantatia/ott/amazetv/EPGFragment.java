/*
 * Shows a channel programme guide and lets the user book or cancel reminders for upcoming
 * programmes. The guide JSON comes from the activity's cached EPGChannels when present, otherwise
 * from a background GET request whose raw response is then cached there. Either way the channel
 * list is split into parallel arrays of names and programme lists that feed a spinner. Each
 * spinner selection sets curSelChannel and calls displayEPGEvents, which inflates one row per
 * programme that has not ended. Tapping a row's icon calls postReminderObject, which uses the
 * activity's reminder bookkeeping to cancel or book and then POSTs the reminder JSON. The drawer
 * is locked in onCreateView and unlocked once loading finishes.
 */
package com.lantatia.ott.amazetv;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EPGFragment extends Fragment {

    LinearLayout EPGlayout;
    Spinner channelSpinner;
    RelativeLayout epgLoading;
    ScrollView epgscroll;
    CommonUtils commonUtils;
    ImageView imageview,epgimage;
    JSONObject object;
    String channel,name,Date;
    HashMap<String,String> map;
    String[] channelnames;
    /**
     * Indexed in parallel with channelnames and channelarray, so programs[k] is the programme list
     * of the channel shown at spinner position k.
     */
    JSONArray[] programs;
    ArrayAdapter<String> arrayAdapter;
    LayoutInflater inflater;
    Calendar calendar;
    long startTime,endTime;
    public SimpleDateFormat outputFormat,MonthFormat;
    JSONArray epgList ;
    JSONObject epgObj;
    Context context;

    TextView remProgTime,noepgfound;
    SimpleDateFormat simpledateformat;
    String[] programnames;
    /**
     * Channel whose programmes are displayed; it supplies serviceassetid for row tags and the
     * channel fields copied into each reminder.
     */
    JSONObject curSelChannel;
    int BOOKED =1,CANCELED = 2;
    int spinnerIndex = 0;
    /**
     * Holds the channel objects of the most recently processed EPG entry; spinner positions index
     * into it.
     */
    JSONArray channelarray = new JSONArray();
    /**
     * Programme list currently shown; the icon tags store indexes into this list, so it must be
     * replaced whenever the rows are rebuilt.
     */
    JSONArray program_Events = new JSONArray();
    ArrayList<JSONObject> ReminderEvents = new ArrayList<>();
    /**
     * While true, the next selection event ignores the spinner's position and restores the channel
     * index saved on the activity.
     */
    public boolean isClickedFirstTime = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_epg, container, false);

        channelSpinner=(Spinner) rootView.findViewById(R.id.channel_list);
        EPGlayout=(LinearLayout) rootView.findViewById(R.id.epg_events);
        noepgfound = (TextView) rootView.findViewById(R.id.no_epg_found);
        epgscroll = (ScrollView) rootView.findViewById(R.id.epg_scroll);
        imageview = (ImageView) rootView.findViewById(R.id.rem_del_icon);
        epgimage = (ImageView) rootView.findViewById(R.id.epg_del_icon);
        epgLoading = (RelativeLayout) rootView.findViewById(R.id.epg_loading);
        // The loading overlay stays visible until displayEPGEvents or an error branch hides it.
        epgLoading.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).lockDrawer();
        commonUtils = new CommonUtils(getActivity());
        // A response cached on the activity is reused, so opening the fragment again skips the
        // network request; getEPG fills this cache after a successful download.
        JSONObject epgChannels = ((HomeActivity) getActivity()).EPGChannels;
        if (epgChannels!=null) {
            getEPGFromLocal(epgChannels);
        }
        else{
           getEPG();
        }
        return rootView;
    }
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        Retain the instance of fragment
        setRetainInstance(true);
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
     * Getting epg
     */
    public void getEPG(){
        // Downloads the guide off the main thread, then builds the spinner on the main thread in
        // onPostExecute.
        new AsyncTask<Void,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(Void... voids) {
                // Lines are rejoined with '\n', so the body reaches the JSON parser as it was
                // sent, apart from line endings.
                StringBuilder result = new StringBuilder();
                try {
                    String sessionId = ((HomeActivity) getActivity()).getSessionId();

                    String ip = "http://203.0.113.10:8080/appserver/rest/";
                    // The session id forms a path segment: base + sessionId + "/ltv/epg".
                    String urlString = ip + sessionId + "/ltv/epg";
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    BufferedReader reader=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                        result.append('\n');
                    }
                    reader.close();
                }
                catch (Exception e){
                    Log.e("EPG Error",e.getMessage());
                    // Any failure, in the connection or in the read, yields null, and
                    // onPostExecute then shows the no-guide message.
                    return null;
                }
                return result.toString();
            }

            @Override
            protected void onPostExecute(String s) {
                if(s!=null) {

                    try {
                        ((HomeActivity)getActivity()).EPGChannels = new JSONObject(s);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject responseStatus = jsonObject.getJSONObject("responseStatus");
                        // statusCode is read as a string and compared with "200"; any other value
                        // leads to the no-guide branch.
                        if(responseStatus.getString("statusCode").equals("200")) {
                            calendar = Calendar.getInstance();
                            epgList = jsonObject.getJSONArray("EPG");
                            inflater = LayoutInflater.from(getActivity());
                            // Each EPG entry replaces channelarray, channelnames, programs and the
                            // adapter, so the spinner ends up listing the channels of the last
                            // entry.
                            for (int i = 0; i < epgList.length(); i++) {
                                epgObj = epgList.getJSONObject(i);
                                channelarray = epgObj.getJSONArray("channel");
                                channelnames = new String[channelarray.length()];
                                programs = new JSONArray[channelarray.length()];
                                for (int j = 0; j < channelarray.length(); j++) {
                                     // Fills the two parallel arrays at the same index j, keeping
                                     // spinner position j matched to channel j's programme list.
                                     object = channelarray.getJSONObject(j);
                                    channelnames[j] = object.getString("name");
                                    programs[j] = object.getJSONArray("program");
                                }
                                arrayAdapter = new ArrayAdapter<>(getActivity(),
                                        android.R.layout.simple_spinner_item);
                                for (String value : channelnames) {
                                    arrayAdapter.add(value);
                                }
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                channelSpinner.setAdapter(arrayAdapter);
                                channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                        try {
                                            // On the first event the saved activity index wins
                                            // over i, and setSelection moves the spinner to that
                                            // channel. If the saved index exceeds the channel
                                            // count, getJSONObject throws and the exception is
                                            // only printed.
                                            if (isClickedFirstTime) {
                                                spinnerIndex = ((HomeActivity) getActivity()).epgIndex;
                                                channelSpinner.setSelection(spinnerIndex);
                                                Log.e("Epg", "fist time" + spinnerIndex);
                                                isClickedFirstTime = false;
                                                curSelChannel = channelarray.getJSONObject(spinnerIndex);
                                                displayEPGEvents(programs[spinnerIndex]);
                                            } else {
                                                // Later selections follow the user and write the
                                                // index back to the activity, so the first-time
                                                // branch restores this channel the next time the
                                                // fragment is built.
                                                spinnerIndex = i;
                                                Log.e("Epg", "already fist time" + spinnerIndex);
                                                curSelChannel = channelarray.getJSONObject(i);
                                                ((HomeActivity) getActivity()).epgIndex = spinnerIndex;
                                                displayEPGEvents(programs[i]);

                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            }
                        }else {
                            // A non-200 status hides the spinner, loader and list and shows only
                            // the no-guide message.
                            channelSpinner.setVisibility(View.GONE);
                            epgLoading.setVisibility(View.GONE);
                            epgscroll.setVisibility(View.GONE);
                            noepgfound.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        // The drawer is unlocked only if the fragment is still attached, since the
                        // task may finish after the activity is gone.
                        if(getActivity()!=null)
                            ((HomeActivity) getActivity()).unLockDrawer();
                    }
                }else {
                    // A failed download gets the same hidden views as a non-200 status.
                    channelSpinner.setVisibility(View.GONE);
                    epgLoading.setVisibility(View.GONE);
                    epgscroll.setVisibility(View.GONE);
                    noepgfound.setVisibility(View.VISIBLE);
                    if(getActivity()!=null)
                        ((HomeActivity)getActivity()).unLockDrawer();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Display dynamically with epg event
     */
    public void displayEPGEvents(JSONArray program_Events){

        // Rows are rebuilt only for a non-empty list; an empty list leaves the previous rows in
        // place and falls through to the no-guide branch below.
        if(program_Events.length()>0) {
            // Stored on the fragment so click handlers created below resolve their event index
            // against the list that is on screen.
            this.program_Events = program_Events;
            EPGlayout.removeAllViews();
            calendar = Calendar.getInstance();
            inflater = LayoutInflater.from(getActivity());
            for (int j = 0; j < program_Events.length(); j++) {
                try {
                    // Tag format is "<serviceassetid>_<index>"; for example serviceassetid 101 and
                    // j = 3 give "101_3", which the click handler splits back into 101 and 3.
                    String buildTag = curSelChannel.getInt("serviceassetid")+"_"+j;
                    JSONObject jsnobject = program_Events.getJSONObject(j);
                    String epgName = jsnobject.getString("name");

                    // Times are epoch milliseconds; DateFormat.format accepts the long as a Number
                    // of milliseconds.
                    startTime = jsnobject.getLong("starttime");
                    endTime = jsnobject.getLong("endtime");
                    View singleRow = inflater.inflate(R.layout.single_epg_row, EPGlayout, false);

                    final TextView epgName_view = (TextView) singleRow.findViewById(R.id.epg_name);
                    remProgTime = (TextView) singleRow.findViewById(R.id.epg_time);
                    final ImageView reminder_post = (ImageView) singleRow.findViewById(R.id.epg_del_icon);
                    epgName_view.setText(epgName);
                    long nowMillis = System.currentTimeMillis();
                    // "hh:mm a" gives 12-hour time with an AM/PM marker in the default locale, and
                    // "MMM d" gives short month and day. The row reads "start-end , month day".
                    outputFormat = new SimpleDateFormat("hh:mm a");
                    MonthFormat = new SimpleDateFormat("MMM d");
                    final String MonthNDate = MonthFormat.format(startTime);
                    final String startTime_ = outputFormat.format(startTime);
                    long crId = jsnobject.getLong("channelprogramid");

                    // An icon whose programme already has an active reminder starts in the
                    // highlighted state.
                    if (((HomeActivity) getActivity()).getEnableStatus(crId)) {
                        reminder_post.setImageResource(R.mipmap.reminders_hover);
                    }
                    String endTime_ = outputFormat.format(jsnobject.getLong("endtime"));

                    remProgTime.setText(startTime_ + "-" + endTime_ + " , " + MonthNDate);
                    // Rows are chosen by time: with now = 1000, start 1200 is future and gets a
                    // usable icon, while start 900 and end 1100 is airing and shown without icon.
                    // End 950 has ended and is never added.
                    if (startTime > nowMillis) {
                        EPGlayout.addView(singleRow);
                    } else if (endTime >= nowMillis) {
                        EPGlayout.addView(singleRow);
                        reminder_post.setVisibility(View.GONE);
                    }


                    // Tag and listener are set even on rows that are not added; those rows are
                    // never shown, so the listener cannot fire.
                    reminder_post.setTag(buildTag);

                    reminder_post.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Log.e("epg tag", view.getTag().toString());

                                // tag is "<serviceassetid>_<event index>"
                                String[] tag = view.getTag().toString().split("_", 2);
                                // The result is discarded; a non-numeric channel part throws here,
                                // and the catch abandons the click.
                                Integer.parseInt(tag[0]);
                                int eventIndex = Integer.parseInt(tag[1]);

                                // The index is resolved against the fragment's current list, not
                                // the parameter captured when the row was built.
                                JSONObject channelObj = EPGFragment.this.program_Events.getJSONObject(eventIndex);
                                postReminderObject(channelObj,reminder_post);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch(Exception e){
                    // A malformed programme skips only its own row; the loop continues with the
                    // next one.
                    Log.e("Error",e.getMessage());
                }
            }
        }
        // Visibility depends only on list length, so a channel whose programmes have all ended
        // still shows an empty scroll area rather than the message.
        if(program_Events.length()==0){
            epgLoading.setVisibility(View.GONE);
            epgscroll.setVisibility(View.GONE);
            noepgfound.setVisibility(View.VISIBLE);
        }else{
            epgLoading.setVisibility(View.GONE);
            epgscroll.setVisibility(View.VISIBLE);
            noepgfound.setVisibility(View.GONE);
        }
    }

    /**
     * Displaying epg from previous content
     */
    public void getEPGFromLocal(JSONObject epgChannels){
        // Same parsing and spinner wiring as onPostExecute in getEPG, but driven by the cached
        // response and run synchronously on the calling thread.
        if(epgChannels!=null) {
            try {
                Log.e("EPG","local data");
                JSONObject responseStatus = epgChannels.getJSONObject("responseStatus");

                if(responseStatus.getString("statusCode").equals("200")) {
                    calendar = Calendar.getInstance();
                    JSONArray epgList = epgChannels.getJSONArray("EPG");
                    LayoutInflater.from(getActivity());
                        // As in getEPG, each EPG entry overwrites the channel arrays and adapter,
                        // and the last entry determines the spinner.
                        for (int i = 0; i < epgList.length(); i++) {
                            JSONObject epgObj = epgList.getJSONObject(i);
                            channelarray = epgObj.getJSONArray("channel");
                            channelnames = new String[channelarray.length()];
                            programs = new JSONArray[channelarray.length()];
                            for (int j = 0; j < channelarray.length(); j++) {
                                JSONObject object = channelarray.getJSONObject(j);
                                channelnames[j] = object.getString("name");
                                programs[j] = object.getJSONArray("program");
                            }
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_item);
                            for (String value : channelnames) {
                                arrayAdapter.add(value);
                            }
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            channelSpinner.setAdapter(arrayAdapter);
                            channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                    try {
                                        // The first selection restores the activity's saved
                                        // channel index; later ones record the user's choice back
                                        // into it.
                                        if (isClickedFirstTime) {
                                            spinnerIndex = ((HomeActivity) getActivity()).epgIndex;
                                            Log.e("Epg", "fist time" + spinnerIndex);
                                            channelSpinner.setSelection(spinnerIndex);
                                            isClickedFirstTime = false;
                                            curSelChannel = channelarray.getJSONObject(spinnerIndex);
                                            displayEPGEvents(programs[spinnerIndex]);
                                        } else {
                                            spinnerIndex = i;
                                            channelSpinner.setSelection(spinnerIndex);
                                            Log.e("Epg", "already fist time" + spinnerIndex);
                                            curSelChannel = channelarray.getJSONObject(i);
                                            ((HomeActivity) getActivity()).epgIndex = spinnerIndex;
                                            displayEPGEvents(programs[i]);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                        }
                    }else {
                        // A cached non-200 response produces the same no-guide layout as a live
                        // one.
                        epgLoading.setVisibility(View.GONE);
                        epgscroll.setVisibility(View.GONE);
                        noepgfound.setVisibility(View.VISIBLE);
                        channelSpinner.setVisibility(View.GONE);

                    }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((HomeActivity) getActivity()).unLockDrawer();
    }
    /**
     * Toggles a reminder for one programme: an active reminder is cancelled locally and reported,
     * otherwise a new one is booked after conflict and overlap checks. The icon is updated before
     * the server is contacted.
     */
    public void postReminderObject(JSONObject eventProgram,ImageView remImageview){
        try {
            JSONObject remsetObject = new JSONObject();
            JSONObject reminder = new JSONObject();
            boolean isCancelled = false;
            // Cancelling removes the local reminder and refreshes the list first, then marks the
            // payload CANCELLED so it skips the booking checks below.
            if(((HomeActivity) getActivity()).getEnableStatus(eventProgram.getInt("channelprogramid"))){
                remImageview.setImageResource(R.mipmap.reminders_new);
                ((HomeActivity) getActivity()).deletereminder(eventProgram.getInt("channelprogramid"));
                ((HomeActivity) getActivity()).refreshReminderList();
                reminder.put("state", "CANCELLED");
                isCancelled = true;
            }else {
                reminder.put("state", "BOOKED");
            }
            // Channel fields come from curSelChannel and programme fields from eventProgram;
            // serviceid and channelprogramid both carry the programme id.
            reminder.put("serviceAssetid",(curSelChannel.getInt("serviceassetid")));
            reminder.put("serviceid",eventProgram.getInt("channelprogramid"));
            // Missing or null networkid, transportid and lcn are sent as 0 rather than omitted.
            reminder.put("networkid", curSelChannel.isNull("networkid") ? 0 : curSelChannel.getString("networkid"));
            reminder.put("transportid",curSelChannel.isNull("transportid")?0:curSelChannel.get("transportid"));
            reminder.put("lcn",curSelChannel.isNull("lcn")?0:curSelChannel.getString("lcn"));
            reminder.put("servicename",curSelChannel.get("name"));
            reminder.put("channelprogramid",eventProgram.getInt("channelprogramid"));
            reminder.put("programid",eventProgram.getInt("programid"));
            reminder.put("name",eventProgram.get("name"));
            reminder.put("startTime",eventProgram.getLong("starttime"));
            reminder.put("endTime",eventProgram.getLong("endtime"));
            reminder.put("synopsis",eventProgram.get("synopsis"));
            reminder.put("rating",eventProgram.isNull("rating")?0:eventProgram.get("rating"));

            // The server payload wraps the single reminder in an array: {"Reminder":[reminder]}.
            JSONArray remArr = new JSONArray();
            remArr.put(reminder);
            remsetObject.put("Reminder",remArr);

            Log.e("Epg reminder obj",remsetObject.toString());
            if (isCancelled) {
                postReminderObject(remsetObject);
            } else {

                // Both checks return -1 when clear; booking needs both clear, and a conflict is
                // reported in preference to an overlap.
                int rmInd = ((HomeActivity) getActivity()).checkReminderConflict(reminder);
                int overlapInd =  ((HomeActivity) getActivity()).checkReminderOverlap(reminder);
                if(rmInd == -1 && overlapInd == -1) {
                    ((HomeActivity) getActivity()).addReminderObject(eventProgram.getInt("channelprogramid"), reminder);
                    remImageview.setImageResource(R.mipmap.reminders_hover);
                    ((HomeActivity) getActivity()).refreshReminderList();
                    postReminderObject(remsetObject);
                }else if(rmInd>-1){
                    // The returned index points into the activity's remindersArray, which holds
                    // the clashing reminder to name in the alert.
                    JSONObject remObj = ((HomeActivity) getActivity()).remindersArray.getJSONObject(rmInd);
                    // Locale.US fixes the AM/PM marker text in the alert regardless of device
                    // language.
                    SimpleDateFormat parser = new SimpleDateFormat("hh:mm a", Locale.US);
                    String startTime = parser.format(new Date(remObj.getLong("startTime")));
                    commonUtils.showAlert("Reminder Conflict","Cannot book a reminder... \n" +
                            "Reminder already exists for " + remObj.get("servicename") + " at " + startTime);
                }else if(overlapInd > -1){
                    JSONObject remObj = ((HomeActivity) getActivity()).remindersArray.getJSONObject(overlapInd);
                    SimpleDateFormat parser = new SimpleDateFormat("hh:mm a", Locale.US);
                    String startTime = parser.format(new Date(remObj.getLong("startTime")));
                    commonUtils.showAlert("Reminder Overlap","Cannot book a reminder... \n" +
                            "Reminder already exists for " + remObj.get("servicename") + " at " + startTime );
                }

            }
        } catch (Exception e) {
            // Any JSON or lookup failure is only logged, so the icon may already have changed even
            // though nothing was sent.
            Log.e("Epg error",e.getMessage());
        }
    }
    /**
     * POSTs a reminder payload in the background; the response is only logged and never changes
     * reminder state or the icon.
     */
    public void postReminderObject(final JSONObject remObj){
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String ip = "http://203.0.113.10:8080/appserver/rest/";
                    String sessionId = ((HomeActivity) getActivity()).getSessionId();
                    // The URL is base + sessionId + "/ltv/reminders", and the log line masks the
                    // session id with "***".
                    String urlString = ip + sessionId + "/ltv/reminders";
                    Log.e("Epg Reminder url",ip + "***/ltv/reminders");
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Access-Control-Allow-Origin","*");
                    // setDoOutput is needed for a request body; the body is the JSON text encoded
                    // as UTF-8, matching the Content-Type charset.
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("POST");
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(remObj.toString().getBytes("UTF-8"));
                    os.close();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // The whole response body is read into one UTF-8 string before the stream is
                    // closed.
                    String response = IOUtils.toString(in,"UTF-8");
                    in.close();
                    return response;

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached only after an exception; a null result is logged as "No Data Found".
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                if(s!=null){
                    Log.e("reminder res",s);

                }else{
                    Log.e("rem res","No Data Found");
                }
            }
        }.execute(null,null,null);
    }

}
