/*
 * Verifies a one-time password for the subscriber and enforces a cooldown before another code can
 * be requested. The cooldown survives restarts because its end time is kept in shared preferences
 * as an absolute clock time. startTimer turns that time into remaining seconds, the CountDownTimer
 * shows them on the resend button, and onFinish or a successful verification resets the stored
 * value to 0. Confirm and resend each check connectivity first, then run an AsyncTask that calls
 * the server in the background. Its onPostExecute updates the UI from the "responseStatus" object,
 * where "202" means success. A connectivity receiver is registered in onCreate and unregistered in
 * onDestroy, where the timer is also cancelled.
 */
package com.lantatia.ott.amazetv;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantatia.ott.broadcast.ConnectivityChangeReceiver;
import com.lantatia.ott.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {

    /*
   *
   * Xml Variables
   * */
    Button confirmOtp, resendOtp;

    public EditText otpInput;

    /*
    *
    * Timer Variables
    * */
    long count = 0;
    /**
     * Seconds left at the most recent tick, recomputed in every onTick callback from the
     * millisecond count the timer supplies.
     */
    long curCount = 0;

    private final static String FORMAT = "%02d:%02d:%02d";
    /**
     * Replaced by every startTimer call; onDestroy cancels it, which relies on onCreate having
     * called startTimer before any destroy can happen.
     */
    public CountDownTimer otpTimer;

    /*
    *
    * CommonUtils Variables
    * */
    public CommonUtils commonUtils;

    /*
   *
   * Extended OTP Variables
   * */
    public String otpText;

    /*
   *
   * Preference Variables
   * */

    public SharedPreferences preferences;

    /*
    *
    * Launch Variables
    * */
    public boolean fromReg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        /*
          Common Util
         */
        commonUtils = new CommonUtils(this);
        /*
          Fix orientation, ignoring the sensor.
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // This preference file holds the OTP cooldown end time, the subscriber code sent to the
        // server and the completion flag written after verification.
        preferences = this.getSharedPreferences("com.lantatia.mobile_native.amazetv", Context.MODE_PRIVATE);
        // fromReg stays false when there are no extras or no such key, so the registration prompt
        // only appears when the caller sets the flag.
        if (getIntent().getExtras() != null)
            fromReg = getIntent().getExtras().getBoolean("fromReg", false);

        if (fromReg) {
            commonUtils.showAlert("User Registration", "Please verify yourself by confirming one time password (OTP) which has been sent to your mobile number and email address.");
        }

        confirmOtp = (Button) findViewById(R.id.confirm_otp_submit);
        resendOtp = (Button) findViewById(R.id.resend_otp_submit);
        otpInput = (EditText) findViewById(R.id.otp_input);
        /*
          Start OTP timer from the stored duration
         */
        startTimer();
        /*
          Confirm OTP button listener
         */
        confirmOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before every request so an offline tap shows an alert
                // instead of starting a task that cannot connect.
                if (commonUtils.getNetworkStatus() != NetworkUtil.TYPE_NOT_CONNECTED) {
                    confirmOTP();
                } else {
                    commonUtils.showAlert("OTP Verification", "No Internet Connection");
                }
            }
        });
        /*
          Resend OTP button listener
         */
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonUtils.getNetworkStatus() != NetworkUtil.TYPE_NOT_CONNECTED) {
                    // A new task instance is created per click because an AsyncTask can only be
                    // executed once.
                    new GetResendOTPResponse().execute();
                } else {
                    commonUtils.showAlert("Resend OTP", "No Internet Connection");
                }
            }
        });
        /*
          Start Receiver for Network Changes
         */
        networkReceiver = new ConnectivityChangeReceiver(commonUtils);
        // Paired with unregisterReceiver in onDestroy; the two calls must stay matched for the
        // activity's lifetime.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * The confirm button is disabled first so repeated taps cannot start overlapping verification
     * requests. Every failure path re-enables it: failed validation, a non-202 status, a JSON
     * error or no response.
     */
    public void confirmOTP() {
        confirmOtp.setEnabled(false);

        if (!validateOtp()) {
            onOtpFailed();
            return;
        }
        // The text is copied into a field on the UI thread because PostOTPData reads otpText from
        // its background thread.
        otpText = otpInput.getText().toString();
        new PostOTPData().execute();
    }

    public void onOtpFailed() {
        confirmOtp.setEnabled(true);
    }

    /**
     * Accepts any code of at least four characters that contains no spaces, so longer codes and
     * non-digit characters pass. Errors are set on the confirm button, not the input, and
     * setError(null) clears an earlier error. For example, "12 3" fails the length check and "12
     * 34" fails the space check.
     */
    public boolean validateOtp() {
        boolean valid = false;
        String otp = otpInput.getText().toString();
        if (otp.isEmpty()) {
            confirmOtp.setError("Enter valid otp");
        } else if (otp.length() < 4) {
            confirmOtp.setError("Otp should be 4 numbers");
        } else {
            if (otp.contains(" ")) {
                confirmOtp.setError("Spaces not allowed");
            } else {
                confirmOtp.setError(null);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * The stored value is a deadline in epoch milliseconds. A deadline 45,500 ms ahead gives
     * 45500/1000 = 45 by long division, so a 45-second countdown. A past deadline or the default 0
     * gives 0, so timer(0) finishes at once and re-enables resend. 90 seconds is used only when a
     * negative value is stored.
     */
    public void startTimer() {

        // Resend stays disabled until the timer's onFinish runs, even when the count is 0.
        resendOtp.setEnabled(false);
        long curTime = System.currentTimeMillis();
        if(getOTPDuration() > 0 && curTime <= getOTPDuration())
            count = Math.round(((getOTPDuration() - curTime)/1000));
        else if(curTime > getOTPDuration() && getOTPDuration() >= 0)
            count = 0;
        else
            count = 90;
        timer(count * 1000);
    }

    /**
     * Ticks once per second and rewrites the resend label as hours : minutes : seconds. onFinish
     * re-enables resending and stores 0, so a later startTimer takes the zero branch.
     */
    public void timer(long millis) {

        otpTimer = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                curCount = millisUntilFinished / 1000;
                // Each part is padded to two digits. With 75 seconds left: 75/3600 = 0 gives "00",
                // 75/60 % 60 = 1 gives "01", and 75 % 60 = 15 gives "15". The label reads "RESEND
                // OTP (00 : 01 : 15 )".
                resendOtp.setText("RESEND OTP (" + ((Math.round(curCount / 3600) < 10) ? ("0" + Math.round(curCount / 3600)) : (Math.floor(curCount / 3600))) + " : " + ((Math.round(curCount / 60) % 60 < 10) ? ("0" + Math.round(curCount / 60) % 60) : (Math.round(curCount / 60) % 60)) + " : " + ((curCount % 60 < 10) ? ("0" + curCount % 60) : (curCount % 60)) + " )");
            }

            public void onFinish() {
                resendOtp.setEnabled(true);
                resendOtp.setText(getResources().getString(R.string.resend_otp_button_text));
                storeOTPDuration(0);
            }
        }.start();
    }

    /**
     * Returns 0 when nothing is stored, which startTimer treats like an expired deadline.
     */
    public long getOTPDuration() {
        return preferences.getLong("otp_duration", 0);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so an
     * immediate getOTPDuration sees the new value.
     */
    public void storeOTPDuration(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("otp_duration", value);
        editor.apply();
    }


    /**
     * Requests a fresh code for the stored subscriber code and, on success, starts a new full
     * cooldown.
     */
    private class GetResendOTPResponse extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commonUtils.showProgressDialog("We are processing your request, please wait...");
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Any connection, HTTP or parsing failure is caught here and becomes null, which
            // onPostExecute reports as an unreachable server.
            try {
                DefaultHttpClient httpClient;
                HttpGet httpGet;
                httpClient = new DefaultHttpClient();
                // Routes the request through the system default ProxySelector, so the device's
                // proxy settings apply.
                httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
                httpGet = new HttpGet("http://203.0.113.10:8080/appserver/rest/iptv/resendotp?subscriberCode=" + getKey("subscriberCode"));
                httpGet.addHeader("username", "admin");
                httpGet.addHeader("apikey", "YOUR_API_KEY");
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                return new JSONObject(EntityUtils.toString(httpEntity));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject responseObject) {
            super.onPostExecute(responseObject);
            if (responseObject != null) {
                try {
                    // A missing "responseStatus" or "statusCode" throws JSONException, which lands
                    // in the catch and shows the generic error.
                    if (responseObject.getJSONObject("responseStatus").getString("statusCode").equals("202")) {
                        clearFields();
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("Resend OTP", "One time password has been sent to your registered mobile number and email address");
                        resendOtp.setEnabled(false);
                        // The new deadline is now plus Config.OTP_DURATION. It is stored before
                        // startTimer runs so the timer reads the fresh value and counts down the
                        // whole duration.
                        storeOTPDuration((System.currentTimeMillis() + Config.OTP_DURATION));
                        startTimer();
                    } else {
                        clearFields();
                        resendOtp.setEnabled(true);
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("Resend OTP", responseObject.getJSONObject("responseStatus").getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resendOtp.setEnabled(true);
                    commonUtils.hideProgressDialog();
                    commonUtils.showAlert("Resend OTP", "Cannot reach server at this moment. Please try after some time.");
                }
            } else {
                resendOtp.setEnabled(true);
                commonUtils.hideProgressDialog();
                commonUtils.showAlert("Resend OTP", "Cannot reach server at this moment. Please try after some time.");
            }
        }
    }

    /**
     * Sends the entered code and the subscriber code as a JSON POST. On success it marks
     * verification complete and moves to sign-in.
     */
    private class PostOTPData extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commonUtils.showProgressDialog("We are processing your request, please wait...");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {

                HttpURLConnection urlConnection = null;
                URL url = new URL("http://203.0.113.10:8080/appserver/rest/iptv/validateotp");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited to 10 seconds; no read timeout is set.
                urlConnection.setConnectTimeout(10 * 1000);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
                urlConnection.setRequestProperty("username", "admin");
                urlConnection.setRequestProperty("apikey", "YOUR_API_KEY");
                // setDoOutput allows a request body. The body must be written before
                // getInputStream, which sends the request and reads the reply.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("subscriberCode", getKey("subscriberCode"));
                jsonObject.put("otp", otpText);

                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(jsonObject.toString().getBytes("UTF-8"));
                outputStream.close();
                // An HTTP status of 400 or above makes getInputStream throw, so the reply ends up
                // as null, just like a network failure.
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String response = IOUtils.toString(inputStream, "UTF-8");
                JSONObject jsonResponse = new JSONObject(response);
                inputStream.close();
                urlConnection.disconnect();
                return jsonResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject responseObject) {
            super.onPostExecute(responseObject);
            if (responseObject != null) {
                try {
                    if (responseObject.getJSONObject("responseStatus").getString("statusCode").equals("202")) {
                        clearFields();
                        commonUtils.hideProgressDialog();
                        // The completion flag and the zeroed cooldown go in one apply so they
                        // change together. SignInActivity receives isOTP=true, and finish() keeps
                        // Back from returning here.
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("otp","C");//C for completed
                        edit.putLong("otp_duration", 0);
                        edit.apply();
                        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                        i.putExtra("isOTP", true);
                        startActivity(i);
                        finish();
                    } else {
                        clearFields();
                        confirmOtp.setEnabled(true);
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("OTP Verification", responseObject.getJSONObject("responseStatus").getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    confirmOtp.setEnabled(true);
                    commonUtils.hideProgressDialog();
                    commonUtils.showAlert("OTP Verification", "Cannot reach server at this moment. Please try after some time.");
                }
            } else {
                confirmOtp.setEnabled(true);
                commonUtils.hideProgressDialog();
                commonUtils.showAlert("OTP Verification", "Cannot reach server at this moment. Please try after some time.");
            }
        }
    }

    /**
     * A missing key comes back as an empty string, not null, so the request URL and JSON body
     * always receive a string.
     */
    public String getKey(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Back goes to sign-in with launchOtpScreen=false and finishes this activity instead of simply
     * popping the stack.
     */
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
        i.putExtra("launchOtpScreen", false);
        startActivity(i);
        finish();
    }

    /*
  Network State Listeners
 */
    ConnectivityChangeReceiver networkReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from touching views or preferences
        // after the activity is gone.
        otpTimer.cancel();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Called after every server reply, success or failure, so a rejected code must be typed again.
     */
    public void clearFields() {
        otpInput.setText("");
    }
}
