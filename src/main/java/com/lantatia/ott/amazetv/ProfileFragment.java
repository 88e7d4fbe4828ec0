/*
 * Shows the subscriber's name, contact details, active packages, app version and data usage. The
 * host HomeActivity's drawer stays locked while this loads. onCreateView uses profile data already
 * cached in HomeActivity when present; otherwise GetSubscriberInfo fetches it from the server
 * using the session id. Both paths read the same JSON shape, where "responseStatus.statusCode"
 * equal to "200" means success, then swap the loading view for the profile view and unlock the
 * drawer. The host is cast to HomeActivity throughout.
 */
package com.lantatia.ott.amazetv;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    TextView name;
    TextView contact_details;
    TextView package_info;
    TextView app_version;
    TextView data;

    RelativeLayout profileLoading;
    ScrollView profileView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object and its fields across activity recreation; onCreateView still
        // runs again and rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        profileLoading = (RelativeLayout) root.findViewById(R.id.profile_loading);
        profileView = (ScrollView) root.findViewById(R.id.profile_view);
        name = (TextView) root.findViewById(R.id.user_profile_name);
        contact_details = (TextView) root.findViewById(R.id.user_contact_details);
        package_info = (TextView) root.findViewById(R.id.user_package_info);
        app_version = (TextView) root.findViewById(R.id.app_version);
        data = (TextView) root.findViewById(R.id.data_sent_received);

        // The loading view shows and the drawer stays locked until a result is applied; the
        // completion paths below unlock it.
        profileView.setVisibility(View.GONE);
        profileLoading.setVisibility(View.VISIBLE);
        ((HomeActivity)getActivity()).lockDrawer();

        if(((HomeActivity)getActivity()).getProfileData() != null){
            populateSubscriberInformation(((HomeActivity)getActivity()).getProfileData());
        }else{
            new GetSubscriberInfo().execute();
        }

        return root;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns the versionName from the package manager, or an empty string if the package lookup
     * fails.
     */
    public String getAppVersion(){
        try {
            PackageInfo pInfo = getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e){
            Log.e("Profile Fragment", "NameNotFoundException " + e.getMessage());
        }
        return "";
    }

    /**
     * Fetches subscriber info for the current session and fills the views from the reply.
     */
    private class GetSubscriberInfo extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                // The session id taken from HomeActivity forms a path segment of the request URL.
                URL url = new URL("http://203.0.113.10:8080/appserver/rest/" + ((HomeActivity)getActivity()).getSessionId() + "/subscriberinfo");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line = null;
                // Lines are rejoined with '\n', which JSON parsing ignores as whitespace.
                while ((line = reader.readLine()) != null)
                    builder.append(line).append('\n');
                return new JSONObject(builder.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject responseObject) {
            super.onPostExecute(responseObject);
            // The fragment may be detached by the time the request ends; with no activity, it
            // returns before touching views or the drawer.
            if(getActivity() == null)
                return;
            if(responseObject != null){
                try {
                    if(responseObject.getJSONObject("responseStatus").getString("statusCode").equals("200")){
                        // Title and first name are joined without a space: "Dr." + "A" + " " + "B"
                        // gives "Dr.A B".
                        name.setText(responseObject.getString("title") + responseObject.getString("firstName") + " " + responseObject.getString("lastName"));
                        contact_details.setText(responseObject.getString("contactNo") + ", " + responseObject.getString("emailId"));
                        JSONArray jsonArray = responseObject.getJSONArray("packages");
                        StringBuilder builder = new StringBuilder();
                        // Only packages whose status is "ACTIVE" are listed, one per line as "name
                        // [ACTIVE till expiryDate]"; with none active the text is empty.
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject package_object = jsonArray.getJSONObject(i);
                            if(package_object.getString("status").equals("ACTIVE")){
                                builder.append(package_object.getString("packagename")).append(" [").append(package_object.getString("status")).append(" till ").append(package_object.getString("expiryDate")).append("]");
                                builder.append('\n');
                            }
                        }
                        package_info.setText(builder.toString());
                        app_version.setText(getAppVersion());
                        // Sent and received totals come from HomeActivity and are shown as "sent /
                        // received".
                        data.setText((((HomeActivity)getActivity()).getSentData() + " / " + (((HomeActivity)getActivity()).getReceivedData())));
                        profileView.setVisibility(View.VISIBLE);
                        profileLoading.setVisibility(View.GONE);
                    }else{
                        // On a non-200 status only the loading indicator is hidden, and the
                        // server's status message is shown in an alert.
                        profileLoading.setVisibility(View.GONE);
                        ((HomeActivity)getActivity()).commonUtils.showAlert(getString(R.string.my_profile_screen_header), responseObject.getJSONObject("responseStatus").getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    // Whether parsing succeeds or throws, the finally block unlocks the drawer.
                    e.printStackTrace();
                } finally {
                    ((HomeActivity)getActivity()).unLockDrawer();
                }
            }else{
                profileLoading.setVisibility(View.GONE);
                ((HomeActivity)getActivity()).commonUtils.showAlert(getString(R.string.my_profile_screen_header), "Cannot reach server at this moment. Please try after some time.");
                ((HomeActivity)getActivity()).unLockDrawer();
            }
        }
    }

    /**
     * Applies the same field mapping as GetSubscriberInfo.onPostExecute to profile data
     * HomeActivity already holds, with no server call. Any exception is only printed, and the
     * drawer is unlocked on every path, including a null object.
     */
    private void populateSubscriberInformation(JSONObject responseObject){
        if(responseObject != null){
            try {
                if(responseObject.getJSONObject("responseStatus").getString("statusCode").equals("200")){
                    name.setText(responseObject.getString("title") + responseObject.getString("firstName") + " " + responseObject.getString("lastName"));
                    contact_details.setText(responseObject.getString("contactNo") + ", " + responseObject.getString("emailId"));
                    JSONArray jsonArray = responseObject.getJSONArray("packages");
                    StringBuilder builder = new StringBuilder();
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject package_object = jsonArray.getJSONObject(i);
                        if(package_object.getString("status").equals("ACTIVE")){
                            builder.append(package_object.getString("packagename")).append(" [").append(package_object.getString("status")).append(" till ").append(package_object.getString("expiryDate")).append("]");
                            builder.append('\n');
                        }
                    }
                    package_info.setText(builder.toString());
                    app_version.setText(getAppVersion());
                    data.setText((((HomeActivity)getActivity()).getSentData() + " / " + (((HomeActivity)getActivity()).getReceivedData())));
                    profileView.setVisibility(View.VISIBLE);
                    profileLoading.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ((HomeActivity)getActivity()).unLockDrawer();
            }
        }else{
            ((HomeActivity)getActivity()).unLockDrawer();
        }
    }

}
