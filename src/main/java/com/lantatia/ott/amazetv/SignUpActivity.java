/*
 * Runs the registration screen: it collects a name, an email and a mobile number and checks them
 * in a fixed order. It then posts them as JSON through PostUserRegistrationData on a background
 * thread. A responseStatus code of "202" counts as accepted. Unless the response says
 * otpValidationEnabled is false, the subscriber code, an "NC" otp status and an expiry time go
 * into the shared preferences file and OtpActivity opens; with false, SignInActivity opens with
 * regSuccess. Other codes, parse errors and network failures re-enable the register button and
 * show an alert, and back press returns to SignInActivity with launchOtpScreen false.
 */
package com.lantatia.ott.amazetv;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatia.ott.broadcast.ConnectivityChangeReceiver;
import com.lantatia.ott.util.AppUtils;
import com.lantatia.ott.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    private AppCompatButton register_button;
    private EditText input_full_name;
    private EditText input_email;
    private EditText input_mobile_number;

    /**
     * Filled in userRegistration just before the task starts and read by doInBackground to build
     * the request.
     */
    public String fullName;
    public String email;
    public String mobileNumber;

    public CommonUtils commonUtils;
    public TextView reg_login_link;

    public SharedPreferences preferences;
    ConnectivityChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        commonUtils = new CommonUtils(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Same file name as SignInActivity, which reads the "otp" key written here to decide
        // whether to show or open the OTP screen.
        preferences = getSharedPreferences("com.lantatia.mobile_native.amazetv", MODE_PRIVATE);

        initView();

        networkReceiver = new ConnectivityChangeReceiver(commonUtils);
        registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void initView() {
        // All view setup sits in one try, so an exception at any step is only printed and every
        // later step is skipped, including attaching the click listener.
        try {
            TextView headerText;
            headerText = (TextView) findViewById(R.id.reg_header_text);
            AppUtils.setArialNarFont(this, headerText);

            input_full_name = (EditText) findViewById(R.id.input_full_name);
            input_email = (EditText) findViewById(R.id.input_email);
            input_mobile_number = (EditText) findViewById(R.id.input_mobile_number);

            int height = AppUtils.getHeight(this);
            // The same 6.3%-of-height rule as the sign-in screen, so a height of 1280 gives (int)
            // 80.64 = 80 for each field and the button.
            int buttonHeight = (int) (0.063 * height);

            LinearLayout.LayoutParams params;
            params = (LinearLayout.LayoutParams) input_full_name.getLayoutParams();
            params.height = buttonHeight;
            params = (LinearLayout.LayoutParams) input_email.getLayoutParams();
            params.height = buttonHeight;
            params = (LinearLayout.LayoutParams) input_mobile_number.getLayoutParams();
            params.height = buttonHeight;
            input_email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            register_button = (AppCompatButton) findViewById(R.id.btn_signup);
            // Reset so a missing button does not reapply the height through the mobile field's
            // leftover params.
            params = null;
            if (register_button != null)
                params = (LinearLayout.LayoutParams) register_button.getLayoutParams();
            if (params != null)
                params.height = buttonHeight;

            AppUtils.setArialFont(this, register_button);

            register_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration is attempted unless the status is exactly TYPE_NOT_CONNECTED.
                    if (commonUtils.getNetworkStatus() != NetworkUtil.TYPE_NOT_CONNECTED)
                        userRegistration();
                    else
                        commonUtils.showAlert("User Registration", "No Internet Connection");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // launchOtpScreen false lets SignInActivity show its OTP link for a pending "NC" status
        // without forwarding straight back to OtpActivity.
        Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("launchOtpScreen", false);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    public void userRegistration() {
        // Disabled before validation; the validation failure and every failing branch of
        // onPostExecute enable it again.
        register_button.setEnabled(false);

        if (!validateUserRegistration()) {
            onUserRegistrationFailed();
            return;
        }

        fullName = input_full_name.getText().toString();
        email = input_email.getText().toString();
        mobileNumber = input_mobile_number.getText().toString();

        new PostUserRegistrationData().execute();
    }

    public void onUserRegistrationFailed() {
        register_button.setEnabled(true);
    }

    /**
     * The checks form one else-if chain, so only the first failing check sets an error and the
     * rest are skipped. For example, the name "Al" fails the length test (2 < 3) and the email is
     * not examined. Errors on all three fields are cleared only when every check passes.
     */
    public boolean validateUserRegistration() {
        boolean valid = true;
        String fullname = input_full_name.getText().toString();
        String email = input_email.getText().toString();
        String mobileNumber = input_mobile_number.getText().toString();


        if (fullname.isEmpty()) {
            input_full_name.setError("Enter a valid Name");
            valid = false;
        } else if (fullname.length() < 3) {
            input_full_name.setError("Minimum three characters required");
            valid = false;
        } else if (email.isEmpty() || (!AppUtils.isValidMail(email))) {
            input_email.setError("Enter a valid email id");
            valid = false;
        } else if (email.length() < 3) {
            input_email.setError("Minimum three characters required");
            valid = false;
        } else if (email.contains(" ")) {
            input_email.setError("Spaces not allowed");
            valid = false;
        } else if (mobileNumber.isEmpty() || !isValidMobile(mobileNumber)) {
            input_mobile_number.setError("Enter a valid mobile number");
            valid = false;
        } else if (mobileNumber.length() < 8) {
            input_mobile_number.setError("Minimum eight characters required");
            valid = false;
        } else {
            input_full_name.setError(null);
            input_email.setError(null);
            input_mobile_number.setError(null);
        }

        return valid;
    }

    //Mobile validation
    private static boolean isValidMobile(String phone) {
        // TextUtils.isEmpty is true for both null and "", and matches() requires the whole string
        // to fit the phone pattern.
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    private class PostUserRegistrationData extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden on every path through onPostExecute.
            commonUtils.showProgressDialog("We are processing your request, please wait...");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonResponse = null;

            try {
                URL url = new URL("http://203.0.113.70:8080/appserver/rest/iptv/mobileregistration");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Only a connect timeout is set; reading the response uses the connection's
                // default read timeout.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
                urlConnection.setRequestProperty("username", "admin");
                urlConnection.setRequestProperty("apikey", "YOUR_API_KEY");

                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");

                // Body shape: a top-level devicecategory and a nested subscriber object, with
                // streamProfile fixed to "Global" and remarks empty.
                JSONObject jsonObjectRequest = new JSONObject();
                JSONObject jsonSubscriber = new JSONObject();
                jsonSubscriber.put("firstname", fullName);
                jsonSubscriber.put("contactno", mobileNumber);
                jsonSubscriber.put("emailid", email);
                jsonSubscriber.put("streamProfile", "Global");
                jsonSubscriber.put("remarks", "");
                jsonObjectRequest.put("devicecategory", "USER_AUTHENTICATION");
                jsonObjectRequest.put("subscriber", jsonSubscriber);

                Log.e("User reg obj", jsonObjectRequest.toString());

                // The body is written and the stream closed before the response is read;
                // setDoOutput(true) above is what permits getOutputStream.
                OutputStream os = urlConnection.getOutputStream();
                os.write(jsonObjectRequest.toString().getBytes("UTF-8"));
                os.close();

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String responseBody = IOUtils.toString(inputStream, "UTF-8");

                // Assigned before the streams are closed, so an exception thrown while closing
                // still returns the parsed response; an exception before this line leaves it null.
                jsonResponse = new JSONObject(responseBody);
                Log.e("reg-resp===>", jsonResponse.toString());

                inputStream.close();
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONObject responseObject) {
            super.onPostExecute(responseObject);

            if (responseObject != null) {
                try {
                    // "202", compared as a string, is the only accepted code; a missing
                    // responseStatus or statusCode throws JSONException and falls to the catch.
                    if ((responseObject.getJSONObject("responseStatus").getString("statusCode").equals("202"))) {

                        // isNull is true both for a missing key and for a JSON null, and both
                        // cases take the else branch, which acts as if OTP validation were on.
                        if (!responseObject.isNull("otpValidationEnabled")) {
                            commonUtils.hideProgressDialog();

                            if (responseObject.getBoolean("otpValidationEnabled")) {
                                //OTP enabled
                                SharedPreferences.Editor editor = preferences.edit();
                                // The response key "subscribercode" is stored under
                                // "subscriberCode". If it is missing, the throw happens before
                                // apply(), so nothing is saved and the catch shows the generic
                                // error.
                                editor.putString("subscriberCode", responseObject.getString("subscribercode"));
                                editor.putString("otp", "NC");
                                // Stores an absolute expiry time in milliseconds, not a length.
                                // For example, a current time of 1,000,000 plus an OTP_DURATION of
                                // 300,000 stores 1,300,000.
                                editor.putLong("otp_duration", System.currentTimeMillis() + Config.OTP_DURATION);
                                editor.apply();

                                //Navigate to otp page
                                Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                                // Marks this start of OtpActivity as coming from registration.
                                intent.putExtra("fromReg",true);
                                startActivity(intent);
                                finish();

                            } else {
                                //OTP disabled
                                //Navigate to sign in page with success message
                                Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                                // SignInActivity reads this as isReg and shows the registration
                                // success alert.
                                intent.putExtra("regSuccess", true);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // A missing or null otpValidationEnabled runs the same steps as the
                            // OTP-enabled branch above.
                            commonUtils.hideProgressDialog();

                            //OTP ENABLED
                            //Set the sharepreferenced values
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("subscriberCode", responseObject.getString("subscribercode"));
                            editor.putString("otp", "NC");
                            editor.putLong("otp_duration", System.currentTimeMillis() + Config.OTP_DURATION);
                            editor.apply();

                            //Navigate to otp page
                            Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                            intent.putExtra("fromReg",true);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Any code other than "202" shows the server's statusMessage; if that key
                        // is missing, the catch shows the generic message instead.
                        register_button.setEnabled(true);
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("User Registration", responseObject.getJSONObject("responseStatus").getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    register_button.setEnabled(true);
                    commonUtils.hideProgressDialog();
                    commonUtils.showAlert("User Registration", "Cannot reach server at this moment. Please try after some time.");
                }
            } else {
                // A null result means doInBackground failed before parsing a response, so the
                // generic unreachable-server alert is shown.
                register_button.setEnabled(true);
                commonUtils.hideProgressDialog();
                commonUtils.showAlert("User Registration", "Cannot reach server at this moment. Please try after some time.");
            }
        }
    }
}
