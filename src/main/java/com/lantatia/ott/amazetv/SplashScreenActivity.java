/*
 * Decides at startup whether the user must sign in by hand. With the remember flag set in private
 * preferences, it reads the stored user name and password and sends them, with the Wi-Fi MAC
 * address, to an authentication endpoint on a background task. The result, handled on the main
 * thread, either opens HomeActivity with the session id or clears the flag and opens
 * SignInActivity with a message. Without the flag it shows the splash image for two seconds, then
 * opens SignInActivity. Every path finishes this activity, so the splash does not stay behind the
 * next screen.
 */
package com.lantatia.ott.amazetv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    public ImageView splashScreen;
    CommonUtils commonUtils;
    String userName, password;
    public SharedPreferences preferences;
    public boolean isRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // All reads here and the later flag reset use this one private preferences file.
        preferences = getSharedPreferences("com.lantatia.mobile_native.amazetv", Context.MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        splashScreen = (ImageView) findViewById(R.id.splashScreen);
        commonUtils = new CommonUtils(SplashScreenActivity.this);

        // The flag defaults to false, so a first run with nothing stored goes straight to the sign
        // in screen.
        isRemember = preferences.getBoolean("REMEMBER_ENABLED", false);

        if (isRemember) {
            // Missing entries fall back to the N_A string, which is still sent to the server
            // rather than skipping the login attempt.
            userName = preferences.getString("REMEMEBER_USERNAME", "N_A");
            password = preferences.getString("REMEMEBER_PASSWORD", "N_A");
            rememberPasswordLogin();
        } else {
            hideSplashScreen();
        }


    }


    // Hides the splash screen and display sign in screen
    public void hideSplashScreen() {

        // Posting on the image view runs the switch on the main thread after 2000 ms, and finish()
        // drops the splash so it is not left behind the sign in screen.
        splashScreen.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                startActivity(i);
                finish();
            }
        }, 2000);

    }

    // Logs in with the saved credentials; on failure falls back to the sign in screen
    public void rememberPasswordLogin() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                // The dialog is shown before the network work starts, and every branch of
                // onPostExecute hides it.
                commonUtils.showProgressDialog("Authenticating..");
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The user name, password and MAC address go in request headers of a GET, and
                    // the body read below is taken as the whole JSON reply.
                    URL url = new URL("http://203.0.113.10:8080/appserver/rest/iptv/userauth");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("uname", userName);
                    conn.setRequestProperty("password", password);
                    conn.setRequestProperty("subdeviceidentifier", getMACAddress());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    // Each line gets a newline appended, which JSON parsing ignores.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    conn.disconnect();

                    return buffer.toString();

                } catch (Exception e) {
                    // Any failure here, including getInputStream throwing on an HTTP error status,
                    // ends in the null return below, which onPostExecute treats as an unreachable
                    // server.
                    Log.e("Error", e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String jsonString) {
                super.onPostExecute(jsonString);
                try {
                    if (jsonString != null) {

                        JSONObject jsonObject = new JSONObject(jsonString);
                        try {
                            // The reply must hold a responseStatus object with statusCode and
                            // statusMessage, and the code is compared as the string "200", not as
                            // a number.
                            String statusCode = jsonObject.getJSONObject("responseStatus").getString("statusCode");
                            String statusMessage = jsonObject.getJSONObject("responseStatus").getString("statusMessage");
                            if (statusCode.equals("200")) {
                                commonUtils.hideProgressDialog();
                                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                // A missing sessionId makes getString throw, which the catch below
                                // routes into the unreachable-server branch.
                                i.putExtra("sessionId", jsonObject.getString("sessionId"));
                                i.putExtra("email", userName);
                                startActivity(i);
                                finish();
                            } else {
                                // Any other status turns auto-login off so the next start shows
                                // the sign in screen, and passes the server's message on to it.
                                commonUtils.hideProgressDialog();
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("REMEMBER_ENABLED", false);
                                editor.apply();
                                Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                                i.putExtra("statusMsg", statusMessage);
                                startActivity(i);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Calling again with null reuses the null branch, so a reply without
                            // the expected fields is reported the same way as a network failure.
                            onPostExecute(null);
                        }
                    } else {
                        commonUtils.hideProgressDialog();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("REMEMBER_ENABLED", false);
                        editor.apply();
                        Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                        i.putExtra("statusMsg", "Cannot reach server at this moment. Please try after some time.");
                        startActivity(i);
                        finish();
                    }

                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    // An invalid top-level JSON reply also ends up in the null branch.
                    onPostExecute(null);
                }


            }
        }.execute(null, null, null);
    }

    // Get Mac address
    public String getMACAddress() {
        // An empty string comes back when the Wi-Fi service or its connection info can't be read,
        // so the header is still set.
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            return wInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
