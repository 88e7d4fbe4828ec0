/*
 * Shows the user's upcoming reminders as a scrollable list of rows, each with a delete icon.
 * Reminders come either from a GET to the server's reminders endpoint or from the array cached on
 * HomeActivity. Both load paths inflate one row per reminder JSON object but add only rows whose
 * start time is still ahead. Those rows are recorded in reminderObjs, and each delete icon gets an
 * id equal to its position there. Deleting drops that entry, rebuilds remList from reminderObjs
 * and redraws, then POSTs the reminder with state CANCELLED. The navigation drawer is locked when
 * the view is created and unlocked once a load finishes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RemindersFragment extends Fragment{

    /**
     * Container the reminder rows are added to; refreshLayout empties and refills it.
     */
    LinearLayout remindersLayout;
    /**
     * Wraps remindersLayout; hidden when there are no upcoming reminders after a load.
     */
    ScrollView reminders_scroll;
    RelativeLayout reminders_Loading;
    TextView remProgName;
    /**
     * Reminders being rendered: the fetched or cached array at first, and after a delete a copy of
     * reminderObjs in the same order.
     */
    JSONArray remList = new JSONArray();
    /**
     * Holds the reminder of the current loop step; reassigned on every iteration, so it means
     * nothing outside a loop.
     */
    JSONObject remObj;
    /**
     * Upcoming reminders only, in the order their rows appear; a delete icon's view id is an index
     * into this list.
     */
    ArrayList<JSONObject> reminderObjs = new ArrayList<>();
    int BOOKED = 1, CANCELED=2;
    ImageView reminder_del;
    TextView noRemindersFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned even while the server fetch is still running; rows are
        // added to remindersLayout later.
        View view = inflater.inflate(R.layout.fragment_reminders,container,false);

        remindersLayout = (LinearLayout)view.findViewById(R.id.reminders_events);
        reminders_scroll = (ScrollView)view.findViewById(R.id.reminders_scroll);
        noRemindersFound = (TextView)view.findViewById(R.id.no_reminders_found);
        reminders_Loading = (RelativeLayout)view.findViewById(R.id.reminders_loading);
        ((HomeActivity)getActivity()).lockDrawer();

        // The server is asked only when the activity has no cached reminders and has never loaded
        // them. Once a server load sets isRemindersInit, later visits take the local path even if
        // the cache is empty.
        if (((HomeActivity)getActivity()).remindersArray.length() == 0 && ((HomeActivity)getActivity()).isRemindersInit == false){
            Log.e("Reminders","server");
            getReminders();
        }else {
            Log.e("Reminders","local");
            getlocalReminders(((HomeActivity)getActivity()).remindersArray);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps reminderObjs and remList across configuration changes,
        // which is why getlocalReminders clears reminderObjs before refilling it.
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

    public void getReminders(){
        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... params) {
                // The session id goes into the path, so the activity must already hold one when
                // the task runs.
                String url = "http://203.0.113.70:8080/appserver/rest/"+ ((HomeActivity)getActivity()).getSessionId()+"/ltv/reminders";
                Log.e("Reminders",url);
                try {
                    URL obj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // Reads the whole body line by line and re-adds the newline each readLine
                    // strips. Any failure is logged and null is returned to onPostExecute.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine + "\n");
                    }
                    in.close();
                    return response.toString();
                }
                catch (Exception e){
                    Log.e("Reminders Error", e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                try {

                    // Any parse or missing-field error here jumps to the catch below, which hides
                    // the list and shows the empty message.
                    JSONObject reminders = new JSONObject(s);

                    String remRespCode = reminders.getJSONObject("responseStatus").getString("statusCode");
                    // The status code is compared as a string; any value other than "200" shows
                    // the empty message without touching the cache.
                    if (remRespCode.equals("200")) {
                        Calendar calendar = Calendar.getInstance();

                        // The same Reminder array is kept here and in the activity cache. Setting
                        // isRemindersInit makes later views use getlocalReminders instead of the
                        // network.
                        remList = reminders.getJSONArray("Reminder");
                        ((HomeActivity) getActivity()).remindersArray = reminders.getJSONArray("Reminder");
                        ((HomeActivity) getActivity()).isRemindersInit = true;

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        int upcomingIndex = 0;
                        for (int i = 0; i < remList.length(); i++) {

                            // Inflating without attaching lets the row be added only if it passes
                            // the upcoming check below.
                            View reminderView = inflater.inflate(R.layout.single_reminder_row, remindersLayout, false);
                            TextView prgName = (TextView) reminderView.findViewById(R.id.reminder_name);
                            TextView channelName = (TextView) reminderView.findViewById(R.id.reminder_channelName);
                            TextView remTime = (TextView) reminderView.findViewById(R.id.reminder_time);
                            reminder_del = (ImageView) reminderView.findViewById(R.id.rem_del_icon);

                            remObj = remList.getJSONObject(i);

                            String _name = remObj.getString("name");

                            long _startTime = remObj.getLong("startTime");

                            prgName.setText(_name);
                            channelName.setText(remObj.getString("servicename"));

                            prgName.setText(remObj.getString("name"));

                            String serviceAssetid = remObj.getString("serviceAssetid");
                            String programid = remObj.getString("programid");
                            // getting today date to apply condition
                            long mill = System.currentTimeMillis();
                            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
                            // The epoch-millisecond start and end times are formatted as a 12-hour
                            // time range followed by month and day.
                            String reminderDate = dateFormat.format(_startTime);
                            remTime.setText(timeFormat.format(_startTime) + "-" + timeFormat.format(remObj.getLong("endTime")) + " , " + reminderDate);

                            // Only reminders starting after now are shown, and upcomingIndex
                            // numbers them. For example, with three reminders where the second has
                            // already started, the first row's icon gets id 0 and the third's gets
                            // id 1. reminderObjs then holds [first, third], so a click maps
                            // straight to the right entry.
                            if (_startTime > mill) {
                                reminder_del.setId(upcomingIndex);
                                ((HomeActivity) getActivity()).addReminderObject(remObj.getLong("channelprogramid"), remObj);
                                reminderObjs.add(upcomingIndex, remList.getJSONObject(i));
                                remindersLayout.addView(reminderView);
                                upcomingIndex++;
                            }

                            // Every row's icon gets this listener, but rows that failed the time
                            // check are never added, so only upcoming icons can be clicked.
                            reminder_del.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String assetId = (String) v.getTag();
                                    deleteReminder(v.getId());
                                }
                            });
                        }

                            // Reached only when the status was 200; the list or the empty message
                            // is chosen by how many reminders were upcoming.
                            reminders_Loading.setVisibility(View.GONE);

                            if (reminderObjs.size() == 0) {
                                reminders_scroll.setVisibility(View.GONE);
                                noRemindersFound.setVisibility(View.VISIBLE);
                            } else {
                                reminders_scroll.setVisibility(View.VISIBLE);
                                noRemindersFound.setVisibility(View.GONE);
                            }

                    }
                    else {
                        reminders_Loading.setVisibility(View.GONE);
                        remindersLayout.setVisibility(View.GONE);
                        noRemindersFound.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    reminders_Loading.setVisibility(View.GONE);
                    remindersLayout.setVisibility(View.GONE);
                    noRemindersFound.setVisibility(View.VISIBLE);
                }
                finally {
                    // Runs on success, on a non-200 status and on exceptions, so the drawer locked
                    // in onCreateView is released, provided the fragment is still attached.
                    if(getActivity()!=null)
                        ((HomeActivity)getActivity()).unLockDrawer();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * The index is a position in reminderObjs, taken from the clicked icon's view id. An index out
     * of range throws and is only logged, leaving lists and layout unchanged.
     */
    public void deleteReminder(final int index) {

        try {
            Log.e("reminder", remList.length() + "" + index + " " + reminderObjs.size());
            // the index is the position among the upcoming reminders kept in reminderObjs
            JSONObject obj = reminderObjs.get(index);

            final long reminderProgId = obj.getLong("channelprogramid");
            // The reminder is marked CANCELLED before being wrapped as {"Reminder":[obj]}, the
            // body the server receives.
            obj.put("state", "CANCELLED");

            JSONArray remarray = new JSONArray();
            remarray.put(obj);

            final JSONObject remdel = new JSONObject();
            remdel.put("Reminder", remarray);
            Log.e("epg reminder", remdel.toString());


            // The entry is removed locally and in the activity before the request is sent. The row
            // disappears at once whatever the server later answers, and a failed POST is only
            // logged.
            reminderObjs.remove(index);
            ((HomeActivity) getActivity()).deletereminder(reminderProgId);
            ((HomeActivity) getActivity()).refreshReminderList();
            // The order matters: remList must be rebuilt from the shortened reminderObjs before
            // refreshLayout, because refreshLayout numbers icons by remList position. For example,
            // deleting index 0 of [A, B] leaves remList [B], so B's icon then gets id 0.
            refreshRemindersList();
            refreshLayout();

            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    try {

                        // Same endpoint as the GET in getReminders; the cancellation is expressed
                        // by the POST body, not by a separate URL.
                        String url = "http://203.0.113.70:8080/appserver/rest/" + ((HomeActivity) getActivity()).getSessionId() + "/ltv/reminders";

                        URL obj = new URL(url);

                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                        con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        con.setRequestProperty("Access-Control-Allow-Origin", "*");
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setRequestMethod("POST");
                        OutputStream os = con.getOutputStream();
                        // The JSON body is sent as UTF-8 to match the declared Content-Type
                        // charset.
                        os.write(remdel.toString().getBytes("UTF-8"));
                        os.close();

                        InputStream in = new BufferedInputStream(con.getInputStream());
                        String response = IOUtils.toString(in, "UTF-8");
                        in.close();
                        Log.e("Epg Reminders", con.getResponseCode() + response);
                        // A non-JSON response or any I/O error makes this task return null, which
                        // onPostExecute ignores.
                        return new JSONObject(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);
                    try {
                        if (jsonObject != null) {
                            // 202 is treated as a successful cancellation; either outcome is only
                            // logged and no local state is restored.
                            if (jsonObject.getJSONObject("responseStatus").getInt("statusCode") == 202) {
                                Log.e("epg reminders", "reminder deleted successfully");
                            } else {
                                Log.e("epg reminders", "reminder not cancelled successfully");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Epg reminder error", e.getMessage());
                    }
                }
            }.execute(null, null, null);
        }catch (Exception e){
            Log.e("reminder","err "+e.getMessage());
        }
    }

    /**
     * Rebuilds remList as a fresh array holding reminderObjs in order, so both lists share the
     * same indexes after a delete.
     */
    public void refreshRemindersList(){
        remList = new JSONArray();
        for (int i = 0 ;i < reminderObjs.size(); i++){
            try {
                remList.put(i, reminderObjs.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshLayout(){
        try {

            // All rows are removed first so redrawing does not duplicate the existing ones.
            remindersLayout.removeAllViews();

            Calendar calendar = Calendar.getInstance();

                LayoutInflater inflater = LayoutInflater.from(getActivity());

                for (int i = 0 ;i < remList.length(); i++){
                    View view = inflater.inflate(R.layout.single_reminder_row,remindersLayout,false);

                    remProgName = (TextView) view.findViewById(R.id.reminder_name);
                    TextView channelName = (TextView) view.findViewById(R.id.reminder_channelName);
                    TextView remTime = (TextView)view.findViewById(R.id.reminder_time);
                    ImageView icon = (ImageView)view.findViewById(R.id.rem_del_icon);

                    remObj = remList.getJSONObject(i);

                    String _name = remObj.getString("name");
                    long _startTime = remObj.getLong("startTime");

                    remTime.setText(_name);
                    remProgName.setText(remObj.getString("name"));
                    channelName.setText(remObj.getString("servicename"));
                    icon.setTag(remObj.getString("serviceAssetid")+"_"+remObj.getString("programid"));
                    // getting today date to apply condition
                    long mill = System.currentTimeMillis();
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
                    String reminderDate = dateFormat.format(_startTime);
                    // This time text replaces the program name set into remTime a few lines above.
                    remTime.setText(timeFormat.format(_startTime) + "-" + timeFormat.format(remObj.getLong("endTime")) + " , " + reminderDate);

                    // Rows are still filtered by start time. A reminder that starts while the
                    // screen is open is kept in remList but no longer drawn.
                    if (_startTime > mill) {
                        remindersLayout.addView(view);
                    }
                    // The icon id is the remList position, which matches the reminderObjs index
                    // only because refreshRemindersList ran just before.
                    icon.setId(i);
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            Log.e("Reminder",""+v.getId());
                            deleteReminder(id);
                        }
                    });
                }
            Log.e("reminder length",remList.length()+" "+reminderObjs.size());
            // Emptiness is judged on remList, and this toggles remindersLayout rather than the
            // scroll view used by the load paths.
            if (remList.length() == 0 ){
                remindersLayout.setVisibility(View.GONE);
                noRemindersFound.setVisibility(View.VISIBLE);
            }else {
                noRemindersFound.setVisibility(View.GONE);
                remindersLayout.setVisibility(View.VISIBLE);
            }

        }
        catch (Exception e) {
            Log.e("Reminders error",e.getMessage());
        }
    }

    /**
     * Renders from an already loaded array, the activity cache, without any network call.
     */
    public void getlocalReminders(JSONArray reminders){
        try {
            Log.e("Reminders", reminders.length() + "");
            int upcomingIndex = 0;
            Calendar calendar = Calendar.getInstance();

            // remList refers to the passed array itself, so the rows and later deletes start from
            // the cached contents.
            remList = reminders;
            // Clearing is needed because the retained fragment may still hold entries from an
            // earlier view; upcoming indexes restart at 0.
            reminderObjs.clear();
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < remList.length(); i++) {

                View reminderView = inflater.inflate(R.layout.single_reminder_row, remindersLayout, false);
                TextView channelName = (TextView) reminderView.findViewById(R.id.reminder_channelName);
                TextView prgName = (TextView) reminderView.findViewById(R.id.reminder_name);
                TextView remTime = (TextView) reminderView.findViewById(R.id.reminder_time);
                reminder_del = (ImageView) reminderView.findViewById(R.id.rem_del_icon);

                remObj = remList.getJSONObject(i);

                String _name = remObj.getString("name");
                long _startTime = remObj.getLong("startTime");

                prgName.setText(_name);
                prgName.setText(remObj.getString("name"));

                String serviceAssetid = remObj.getString("serviceAssetid");
                String programid = remObj.getString("programid");
                channelName.setText(remObj.getString("servicename"));
                // The tag pairs the service asset id and program id with an underscore, the same
                // form refreshLayout uses.
                reminder_del.setTag(serviceAssetid + "_" + programid);
                // getting today date to apply condition
                long mill = System.currentTimeMillis();
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d");
                String reminderDate = dateFormat.format(_startTime);
                remTime.setText(timeFormat.format(_startTime) + "-" + timeFormat.format(remObj.getLong("endTime")) + " , " + reminderDate);

                // Same upcoming filter as the server path: each future reminder gets the next
                // index, is registered with the activity by channelprogramid and is stored in
                // reminderObjs.
                if (_startTime > mill) {
                    reminder_del.setId(upcomingIndex);
                    ((HomeActivity) getActivity()).addReminderObject(remObj.getLong("channelprogramid"), remObj);
                    reminderObjs.add(upcomingIndex, remList.getJSONObject(i));
                    remindersLayout.addView(reminderView);
                    upcomingIndex++;
                }

                reminder_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteReminder(v.getId());
                    }
                });
            }

            // The loading indicator is hidden whether or not any rows were added.
            reminders_Loading.setVisibility(View.GONE);

            if (reminderObjs.size() == 0) {
                reminders_scroll.setVisibility(View.GONE);
                noRemindersFound.setVisibility(View.VISIBLE);
            } else {
                reminders_scroll.setVisibility(View.VISIBLE);
                noRemindersFound.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            Log.e("Reminder",e.getMessage());
        }
        finally {
            ((HomeActivity)getActivity()).unLockDrawer();
        }
    }

}
