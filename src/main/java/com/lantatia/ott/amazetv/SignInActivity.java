/*
 * Runs the sign-in screen. On start it reads intent extras that pick which notices to show, sizes
 * the input fields from the screen height, and wires the login button and the links to the
 * forgot-password, sign-up and OTP screens. login() checks both fields and saves the remember-me
 * choice to the shared preferences file. It then runs GetLoginResponse off the UI thread, whose
 * result either opens HomeActivity with the session id or re-enables the button and shows the
 * server's message. An "otp" value of "NC" in the same preferences file, written by
 * SignUpActivity, shows the OTP link and, unless launchOtpScreen is false, forwards straight to
 * OtpActivity.
 */
package com.lantatia.ott.amazetv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatia.ott.broadcast.ConnectivityChangeReceiver;
import com.lantatia.ott.util.AppUtils;
import com.lantatia.ott.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {
    private static final String TAG = "SignInActivity";

    private EditText input_email;
    private EditText input_password;
    private Button login_button;

    public TextView forgot_password_link;
    public TextView user_registration_link;
    public TextView confirm_otp_link;

    public CheckBox rememberPassword;
    /**
     * Copied from the inputs in login() and later read by GetLoginResponse on its background
     * thread and passed on to HomeActivity; they stay empty until a login passes validation.
     */
    public String email = "", password = "";
    public boolean changePassword, otpSuccess, forgotPassword, session_expired;
    /**
     * "N_A" is the marker for no message; any other value from the statusMsg extra is shown as an
     * alert.
     */
    public String status_msg = "N_A";

    /**
     * Defaults to true, so a pending OTP auto-opens OtpActivity unless the caller passes
     * launchOtpScreen false, as SignUpActivity's back press does.
     */
    public boolean launchOtp = true;
    public boolean isReg;
    public CommonUtils commonUtils;

    public SharedPreferences preferences;
    ConnectivityChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        commonUtils = new CommonUtils(this);

        // Each extra is read with a default, so an absent key leaves its flag false, launchOtp
        // true and status_msg "N_A", the same values the fields hold when there are no extras at
        // all.
        if (getIntent().getExtras() != null) {
            launchOtp = getIntent().getExtras().getBoolean("launchOtpScreen", true);
            changePassword = getIntent().getExtras().getBoolean("changepassword", false);
            forgotPassword = getIntent().getExtras().getBoolean("isForgot", false);
            status_msg = getIntent().getExtras().getString("statusMsg", "N_A");
            session_expired = getIntent().getExtras().getBoolean("session_expired", false);
            isReg = getIntent().getExtras().getBoolean("regSuccess", false);
            otpSuccess = getIntent().getExtras().getBoolean("isOTP", false);
        }

        // These checks are independent ifs rather than else-ifs, so one start can request several
        // alerts; for example session_expired plus a statusMsg gives two showAlert calls.
        if (otpSuccess) {
            commonUtils.showAlert("Registration Successful", "Please check your email for login details.");
        }

        if (isReg) {
            commonUtils.showAlert("Registration Successful", "Please check your email for login details.");
        }

        if (changePassword) {
            commonUtils.showAlert("Change Password", "Password change sucessful.Login with new credentials");
        }

        if (forgotPassword) {
            commonUtils.showAlert("Login", "Your Password has updated Successfully , Please Login with new credentials.");
        }

        if (session_expired) {
            commonUtils.showAlert("Login", "Your current session has been expired.");
        }

        if (!(status_msg.equals("N_A"))) {
            commonUtils.showAlert("Login", status_msg);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The file name must match the one SignUpActivity writes to, or the "otp" status set
        // during registration would not be seen here.
        preferences = getSharedPreferences("com.lantatia.mobile_native.amazetv", MODE_PRIVATE);

        input_email = findViewById(R.id.input_username);
        input_password = findViewById(R.id.input_password);

        login_button = findViewById(R.id.btn_login);
        forgot_password_link = findViewById(R.id.link_forgot_password);
        user_registration_link = findViewById(R.id.link_signup);
        confirm_otp_link = findViewById(R.id.link_confirm_otp);
        rememberPassword = findViewById(R.id.remember_password);

        // Each field's height is set to 6.3% of the screen height and truncated; for example, a
        // height of 1080 gives (int) 68.04 = 68.
        int height = AppUtils.getHeight(this);
        int buttonHeight = (int) (0.063 * height);
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) input_email.getLayoutParams();
        params.height = buttonHeight;
        params = (LinearLayout.LayoutParams) input_password.getLayoutParams();
        params.height = buttonHeight;
        input_email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Resetting params keeps a missing login button from resizing the password field again
        // through the params left over from the line above.
        params = null;
        if (login_button != null)
            params = (LinearLayout.LayoutParams) login_button.getLayoutParams();
        if (params != null)
            params.height = buttonHeight;
        AppUtils.setArialFont(this, login_button);

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only TYPE_NOT_CONNECTED blocks the attempt; any other network status goes on to
                // login().
                if (commonUtils.getNetworkStatus() != NetworkUtil.TYPE_NOT_CONNECTED)
                    login();
                else
                    commonUtils.showAlert("Login", "No Internet Connection");
            }
        });

        forgot_password_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity finishes after each link, so going back from the next screen does
                // not return here.
                Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                startActivity(intent);
                finish();
            }
        });

        user_registration_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        confirm_otp_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // getOtpStatus returns "" when the key was never written, so only an exact "NC" counts.
        // finish() does not stop onCreate, so the receiver below is still registered and is later
        // released in onDestroy.
        if ("NC".equals(getOtpStatus())) {
            confirm_otp_link.setVisibility(View.VISIBLE);

            if (launchOtp) {
                Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            confirm_otp_link.setVisibility(View.GONE);
        }

        // Paired with unregisterReceiver in onDestroy; each registration here must be matched
        // there.
        networkReceiver = new ConnectivityChangeReceiver(commonUtils);
        registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    //Get the stored otp confirmation status
    public String getOtpStatus() {
        return preferences.getString("otp", "");
    }

    @Override
    public void onBackPressed() {
        // Back press asks first; the negative button has no listener and only dismisses the
        // dialog.
        new AlertDialog.Builder(this).setTitle("Exit App").setMessage("Are you sure you want to close the application?")
                .setPositiveButton(R.string.exit_app_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.exit_app_no, null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    public void login() {
        // Disabled first so repeated taps cannot start a second request; every failure path,
        // whether onLoginFailed or the failing branches in onPostExecute, enables it again.
        login_button.setEnabled(false);

        if (!validateLogin()) {
            onLoginFailed();
            return;
        }

        email = input_email.getText().toString();
        password = input_password.getText().toString();

        // When remember-me is unchecked, the username and password are overwritten with empty
        // strings, which clears any stored earlier. Readers of these keys must use the same
        // spelling.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("REMEMBER_ENABLED", rememberPassword.isChecked());
        editor.putString("REMEMEBER_USERNAME", rememberPassword.isChecked() ? email : "");
        editor.putString("REMEMEBER_PASSWORD", rememberPassword.isChecked() ? password : "");
        editor.apply();

        // Runs with no arguments; the task takes the credentials from the email and password
        // fields set just above.
        new GetLoginResponse().execute();
    }

    public void onLoginFailed() {
        login_button.setEnabled(true);
    }

    /**
     * Both fields are always checked, so both errors can show at once; a field's error is cleared
     * once it is non-empty. Only emptiness is tested here.
     */
    public boolean validateLogin() {
        boolean valid = true;
        String email = input_email.getText().toString();
        String password = input_password.getText().toString();

        if (email.isEmpty()) {
            input_email.setError("Enter a valid email id");
            valid = false;
        } else {
            input_email.setError(null);
        }

        if (password.isEmpty()) {
            input_password.setError("Enter password");
            valid = false;
        } else {
            input_password.setError(null);
        }
        return valid;
    }

    private class GetLoginResponse extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request; every branch of onPostExecute hides it.
            commonUtils.showProgressDialog("Authenticating..");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                // The username, password and device identifier travel as request headers of a GET
                // with no body.
                URL url = new URL("http://203.0.113.70:8080/appserver/rest/iptv/userauth");
                HttpURLConnection myConnection = (HttpURLConnection) url.openConnection();
                myConnection.setRequestMethod("GET");
                myConnection.setRequestProperty("uname", email);
                myConnection.setRequestProperty("password", password);
                myConnection.setRequestProperty("subdeviceidentifier", getMACAddress());

                // Only a read timeout is set here; connecting uses the connection's default
                // timeout.
                myConnection.setReadTimeout(10000);

                InputStream responseBody = new BufferedInputStream(myConnection.getInputStream());
                String response = IOUtils.toString(responseBody, "UTF-8");
                responseBody.close();
                myConnection.disconnect();

                // Any failure is caught and null is returned, which onPostExecute reports as an
                // unreachable server. This covers no network, an error status (where
                // getInputStream throws) and a body that is not JSON.
                return new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // The status code is compared as the string "200" inside responseStatus; a
                    // missing object or key throws JSONException and lands in the catch below.
                    if ((result.getJSONObject("responseStatus").getString("statusCode").equals("200"))) {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        // If sessionId is missing, the JSONException is thrown before
                        // startActivity, so the user stays here with the generic error instead of
                        // reaching HomeActivity.
                        intent.putExtra("sessionId", result.getString("sessionId"));
                        intent.putExtra("email", email);
                        intent.putExtra("password", password);
                        startActivity(intent);
                        commonUtils.hideProgressDialog();
                        finish();
                    } else {
                        login_button.setEnabled(true);
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("Login", result.getJSONObject("responseStatus").getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    login_button.setEnabled(true);
                    commonUtils.hideProgressDialog();
                    commonUtils.showAlert("Login", "Cannot reach server at this moment. Please try after some time.");
                }
            } else {
                login_button.setEnabled(true);
                commonUtils.hideProgressDialog();
                commonUtils.showAlert("Login", "Cannot reach server at this moment. Please try after some time.");
            }
        }
    }

    /**
     * Returns "" only when the lookup throws; otherwise it returns whatever WifiInfo reports as
     * the MAC address.
     */
    public String getMACAddress() {
        String mac_number = "";
        try {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            mac_number = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_number;
    }

}
