/*
 * Lets a logged-in user change the password. It reads the session id and email from the launching
 * intent, checks three fields locally, then sends the change to the app server on a background
 * task. A successful response closes the activity with RESULT_OK. A connectivity receiver lives
 * from onCreate to onDestroy and keeps the shared CommonUtils network status current, which the
 * button checks before starting. The button stays disabled from the start of changePassword until
 * validation or the request fails, so only one request runs at a time.
 */
package com.lantatia.ott.amazetv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantatia.ott.broadcast.ConnectivityChangeReceiver;
import com.lantatia.ott.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private static final String TAG = ChangePasswordActivity.class
            .getSimpleName();

    private EditText current_password;
    private EditText new_password;
    private EditText confirm_new_password;

    private Button change_password_button;

    ConnectivityChangeReceiver networkReceiver;
    /**
     * The session id becomes a path segment of the request URL, and the email is sent as the
     * "uname" header.
     */
    public String sessionId;
    public String userName;
    /**
     * These are copied from the inputs just before the task starts and read on the background
     * thread.
     */
    public String curPassword = "";
    public String newPassword = "";
    public String confirmNewPassword = "";
    public CommonUtils commonUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        commonUtils = new CommonUtils(ChangePasswordActivity.this);
        Intent intent = getIntent();
        // The launching intent must carry extras, or getExtras() returns null here.
        sessionId = intent.getExtras().getString("sessionId");
        userName = intent.getExtras().getString("email");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        current_password = (EditText) findViewById(R.id.input_cur_password);
        new_password = (EditText) findViewById(R.id.input_new_password);
        confirm_new_password = (EditText) findViewById(R.id.input_confirm_new_password);

        // The receiver writes the connection type into commonUtils, which the button's click
        // handler reads.
        networkReceiver = new ConnectivityChangeReceiver(commonUtils);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        change_password_button = (Button) findViewById(R.id.changePasswordButton);
        change_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommonUtils starts as TYPE_NOT_CONNECTED and changes only through
                // updateNetworkStatus, so taps before the first update show the no-connection
                // alert.
                if(commonUtils.getNetworkStatus() != NetworkUtil.TYPE_NOT_CONNECTED)
                    changePassword();
                else
                    commonUtils.showAlert("Change Password", "No Internet Connection");
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    public void changePassword()
    {
        // Disabling comes first, so a double tap cannot start two requests; each failure path
        // turns the button back on.
        change_password_button.setEnabled(false);

        if(!validateChangePassword())
        {
            onChangePasswordFailed();
            return;
        }

        // Copied only after validation passes, so the task always sends values that passed the
        // checks.
        curPassword = current_password.getText().toString();
        newPassword = new_password.getText().toString();
        confirmNewPassword = confirm_new_password.getText().toString();

        new GetChangePasswordResponse().execute();
    }

    public void onChangePasswordFailed()
    {
        change_password_button.setEnabled(true);
    }

    /**
     * Every field is checked, so all errors show at once. New and confirm passwords must be 4 to 8
     * characters. The mismatch and same-as-current checks run only when everything else passed, so
     * they never hide a length error. For example, new "abcd" with confirm "abce" passes both
     * length checks and then gets the mismatch error on both fields.
     */
    public boolean validateChangePassword()
    {
        boolean valid = true;

        String curPassword = current_password.getText().toString();
        String newPassword = new_password.getText().toString();
        String confirmNewPassword = confirm_new_password.getText().toString();

        if(curPassword.isEmpty())
        {
            current_password.setError("Enter current password");
            valid = false;
        }else
            current_password.setError(null);

        if(newPassword.isEmpty())
        {
            new_password.setError("Enter new password");
            valid = false;
        }else if(newPassword.length() < 4) {
            new_password.setError("Minimum four characters required");
            valid = false;
        }else if(newPassword.length() > 8)
        {
            new_password.setError("Maximum eight characters allowed");
            valid = false;
        }else
            new_password.setError(null);

        if(confirmNewPassword.isEmpty())
        {
            confirm_new_password.setError("Confirm New password");
            valid = false;
        }else if(confirmNewPassword.length() < 4) {
            confirm_new_password.setError("Minimum four characters required");
            valid = false;
        }else if(confirmNewPassword.length() > 8)
        {
            confirm_new_password.setError("Maximum eight characters allowed");
            valid = false;
        }else
            confirm_new_password.setError(null);

        if(!newPassword.equals(confirmNewPassword))
        {
            if(valid) {
                new_password.setError("New password and confirm password are not matching");
                confirm_new_password.setError("New password and confirm password are not matching");
                valid = false;
            }
        }

        // For example, "pass1" in all three fields passes length and match, then fails here with
        // the error on the new-password field only.
        if(curPassword.equals(newPassword))
        {
            if(valid) {
                new_password.setError("New password and current password should not be same");
                valid = false;
            }
        }

        return valid;

    }

    /**
     * Called after the server rejects the change, so the user retypes all three values.
     */
    public void clearFields()
    {
        current_password.setText(null);
        new_password.setText(null);
        confirm_new_password.setText(null);
    }


    /**
     * The request runs off the main thread; onPreExecute and onPostExecute show and hide the
     * progress dialog on the UI thread.
     */
    private class GetChangePasswordResponse extends AsyncTask<String, Void, JSONObject>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commonUtils.showProgressDialog("We are processing your request, please wait...");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // A GET with the session id in the path; the user name, current and new passwords go
            // as request headers, not in a body.
            String baseURL = "http://203.0.113.10:8080/appserver/rest/"+sessionId+"/"+"changepassword";

            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(baseURL);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("uname", userName);
                urlConnection.setRequestProperty("password", curPassword);
                urlConnection.setRequestProperty("newpassword", newPassword);

                // For an HTTP status of 400 or above getInputStream throws IOException, so the
                // task returns null and the generic failure alert is shown.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null)
                {
                    sb.append(line).append('\n');
                }
                String response = sb.toString();
                return new JSONObject(response);

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }finally{
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // Null means a network or parse failure. Otherwise responseStatus.statusCode is
            // compared as the string "200".
            if(jsonObject != null)
            {
                JSONObject responseStatus;
                try {
                    responseStatus = jsonObject.getJSONObject("responseStatus");
                    if(responseStatus.getString("statusCode").equals("200"))
                    {
                        commonUtils.hideProgressDialog();
                        // The calling activity receives RESULT_OK; the button stays disabled
                        // because this activity finishes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else
                    {
                        change_password_button.setEnabled(true);
                        commonUtils.hideProgressDialog();
                        // Any non-200 status shows the server's own statusMessage, then clears the
                        // fields for a new attempt.
                        commonUtils.showAlert("Change Password", responseStatus.getString("statusMessage"));
                        clearFields();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    change_password_button.setEnabled(true);
                    commonUtils.hideProgressDialog();
                    commonUtils.showAlert("Change Password", "Cannot reach server at this moment. Please try after some time.");
                }
            }else
            {
                change_password_button.setEnabled(true);
                commonUtils.hideProgressDialog();
                commonUtils.showAlert("Change Password", "Cannot reach server at this moment. Please try after some time.");
            }
        }
    }
}
