/*
 * Runs a two-step password recovery screen. In the first step the user picks a recovery method
 * from a spinner (username, mobile number or email). The entry is checked for that method and sent
 * to the server, asking it to send a reset code. A "200" status hides that layout and shows the
 * second one, where the user enters the code and a new password twice; these are checked and
 * posted as JSON, and a "202" status returns to SignInActivity. The two steps share
 * forgot_request_text, which is captured when the first request starts and reused as the "email"
 * field of the update. Each submit button is disabled while its request runs and is re-enabled on
 * every failure path shown.
 */
package com.lantatia.ott.amazetv;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lantatia.ott.broadcast.ConnectivityChangeReceiver;
import com.lantatia.ott.util.AppUtils;
import com.lantatia.ott.util.NetworkUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    public EditText forgotInput;
    public Spinner spinner;
    /**
     * Last non-zero spinner position: 1 is username, 2 is mobile and 3 is email. It chooses both
     * the input configuration and the validation rule. Selecting position 0 does not reset it.
     */
    public int curSpinnerPos;
    public AppCompatButton forgotSubmit;
    /**
     * Identifier the user entered in the first step, kept so the second step can send it with the
     * reset code.
     */
    public String forgot_request_text;
    public CommonUtils commonUtils;
    LinearLayout forgotPasswordLayout, resetPasswordLayout;
    private AppCompatButton resetPasswordSubmit;
    EditText et_reset_otp,et_forgot_new_pwd,et_forgot_confirm_new_pwd;
    /**
     * Trimmed contents of the code, new password and confirm fields, captured on each reset click
     * before validation reads them.
     */
    public String resetPasswordText,resetPasswordNewText,resetPasswordConfirmText;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired for the
     * activity's lifetime.
     */
    ConnectivityChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        commonUtils = new CommonUtils(this);
        // Fixes the orientation so the activity is not recreated by rotation while a request is in
        // flight.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        forgotPasswordLayout = (LinearLayout) findViewById(R.id.forgotpassword_layout);
        resetPasswordLayout = (LinearLayout) findViewById(R.id.reset_password_layout);
        // Only the request layout is visible at start; the reset layout is revealed after the
        // server accepts the first request.
        forgotPasswordLayout.setVisibility(View.VISIBLE);

        resetPasswordLayout.setVisibility(View.GONE);
        forgotSubmit = (AppCompatButton) findViewById(R.id.forgot_submit);
        forgotInput = (EditText) findViewById(R.id.forgot_input);
        resetPasswordSubmit = (AppCompatButton)findViewById(R.id.button_reset_password);
        et_reset_otp = (EditText)findViewById(R.id.editext_resetpassword_otp);
        et_forgot_new_pwd = (EditText)findViewById(R.id.editext_resetpassword_new);
        et_forgot_confirm_new_pwd = (EditText)findViewById(R.id.editext_resetpassword_confirm);

        // Inputs and buttons get a height proportional to the screen. For example, if getHeight
        // returned 1920, 1920 × 0.063 = 120.96, and intValue truncates it to 120 pixels.
        Double screenHeight = AppUtils.getHeight(ForgotPasswordActivity.this)*0.063;
        int h = screenHeight.intValue();

        LinearLayout.LayoutParams forgotInputParams = (LinearLayout.LayoutParams) forgotInput.getLayoutParams();
        // Changing the existing LayoutParams object in place works here because the view has not
        // been laid out yet; the new height is picked up on the first layout pass.
        forgotInputParams.height = h;
        LinearLayout.LayoutParams forgotSubmitParams = resetPasswordSubmit!=null?(LinearLayout.LayoutParams) forgotSubmit.getLayoutParams():null;
        if (forgotSubmitParams != null) {
            forgotSubmitParams.height = h;
        }
        AppUtils.setArialFont(ForgotPasswordActivity.this, forgotSubmit);

        LinearLayout.LayoutParams reset_pwd_otp_Params = (LinearLayout.LayoutParams) et_reset_otp.getLayoutParams();
        reset_pwd_otp_Params.height = h;
        LinearLayout.LayoutParams reset_pwd_new_Params = (LinearLayout.LayoutParams) et_forgot_new_pwd.getLayoutParams();
        reset_pwd_new_Params.height = h;
        LinearLayout.LayoutParams reset_pwd_confirm_Params = (LinearLayout.LayoutParams) et_forgot_confirm_new_pwd.getLayoutParams();
        reset_pwd_confirm_Params.height = h;
        LinearLayout.LayoutParams resetPasswordSubmitParams = resetPasswordSubmit!=null?(LinearLayout.LayoutParams) resetPasswordSubmit.getLayoutParams():null;
        if (resetPasswordSubmitParams != null) {
            resetPasswordSubmitParams.height = h;
        }
        AppUtils.setArialFont(ForgotPasswordActivity.this, resetPasswordSubmit);


        resetPasswordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks double submission; the button is re-enabled either below
                // when validation fails or by UpdatePassword when the server call fails.
                resetPasswordSubmit.setEnabled(false);
                resetPasswordText = et_reset_otp.getText().toString().trim();
                resetPasswordNewText = et_forgot_new_pwd.getText().toString().trim();
                resetPasswordConfirmText = et_forgot_confirm_new_pwd.getText().toString().trim();
                // Validation shows an error on at most one field, so nothing is sent until all
                // four rules pass.
                if (isValidResetData()){
                   JSONObject resetPasswordObj = new JSONObject();
                    try {
                        AppUtils.writeErrorLog("2===>forgot-text"," : "+forgot_request_text);
                        resetPasswordObj.put("email",forgot_request_text);
                        resetPasswordObj.put("passwordResetCode",resetPasswordText);
                        resetPasswordObj.put("newPassword",resetPasswordNewText);
                        resetPasswordObj.put("reenterNewPassword",resetPasswordConfirmText);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // The JSON string reaches doInBackground as informationParams[0].
                    new UpdatePassword().execute(resetPasswordObj.toString());
                }else {
                resetPasswordSubmit.setEnabled(true);
                }

            }
        });


        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.recovery_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is treated as a prompt entry: it hides the input and submit
                        // button instead of configuring them.
                        if (position!=0){
                        curSpinnerPos = position;

                        forgotInput.setVisibility(View.VISIBLE);
                        forgotSubmit.setVisibility(View.VISIBLE);
                        switch (curSpinnerPos){
                            case 1:
                                forgotInput.setError(null);
                                // Clearing text and error on every switch stops input typed for
                                // one method from being checked under another method's rules.
                                forgotInput.setText("");
                                forgotInput.setInputType(InputType.TYPE_CLASS_TEXT);
                                forgotInput.setHint(R.string.username_hint);
                                // An empty filter array removes the 11-character limit that the
                                // mobile case installs, so usernames and emails can be longer.
                                forgotInput.setFilters(new InputFilter[] {});
                                break;
                            case 2:
                                forgotInput.setError(null);
                                forgotInput.setText("");
                                forgotInput.setInputType(InputType.TYPE_CLASS_PHONE);
                                forgotInput.setHint(R.string.mobile_number_hint);
                                // Caps mobile input at 11 characters; validateForgotPassword also
                                // requires at least 8, so accepted numbers are 8 to 11 characters
                                // long.
                                forgotInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                break;
                            case 3:
                                forgotInput.setError(null);
                                forgotInput.setText("");
                                forgotInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                forgotInput.setHint(R.string.email_id_hint);
                                forgotInput.setFilters(new InputFilter[] {});

                                break;
                        }
                        }else {
                            forgotInput.setVisibility(View.GONE);
                            forgotSubmit.setVisibility(View.GONE);

                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        forgotSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the request only when commonUtils does not report
                // NetworkUtil.TYPE_NOT_CONNECTED; otherwise it only shows an alert, and the button
                // stays enabled.
                if (commonUtils.getNetworkStatus() != NetworkUtil.TYPE_NOT_CONNECTED) {
                    forgotPassword();
                } else {
                    commonUtils.showAlert("Forgot Password", "No Internet Connection");
                }
            }
        });
        networkReceiver = new ConnectivityChangeReceiver(commonUtils);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    /**
     * Checks run in a fixed order and the first failure wins. It sets that field's error and
     * clears the other two errors, so stale messages never remain. Lengths are measured after
     * trimming. For example, code "abc", new "abcd" and confirm "abce" pass the first three checks
     * and fail on mismatch, and the error is shown on the new-password field.
     */
    private boolean isValidResetData() {
        boolean val = false;
        if (resetPasswordText.isEmpty()) {
            et_reset_otp.setError("Enter reset code ");
            et_forgot_confirm_new_pwd.setError(null);
            et_forgot_new_pwd.setError(null);
        } else if (resetPasswordNewText.length() < 4) {
            et_forgot_new_pwd.setError("Enter New Password and contains atleast 4 digits");
            et_forgot_confirm_new_pwd.setError(null);
            et_reset_otp.setError(null);
        } else if (resetPasswordConfirmText.length() < 4) {
            et_forgot_confirm_new_pwd.setError("Enter Confirm Password and contains atleast 4 digits");
            et_reset_otp.setError(null);
            et_forgot_new_pwd.setError(null);
        }  else if (!resetPasswordConfirmText.equals(resetPasswordNewText)) {
            et_forgot_new_pwd.setError("New Password and Confirm Password should be same");
            et_forgot_confirm_new_pwd.setError(null);
            et_reset_otp.setError(null);
        } else {
            et_forgot_confirm_new_pwd.setError(null);
            et_forgot_new_pwd.setError(null);
            et_reset_otp.setError(null);
            val = true;
        }
        return val;
    }

    /**
     * Back always starts SignInActivity with launchOtpScreen set to false and finishes this
     * activity, from either step.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),
                SignInActivity.class);
        intent.putExtra("launchOtpScreen", false);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Disables the button before validating, so on a validation failure onForgotPasswordFailed
     * must re-enable it. The raw, untrimmed text is stored only after validation passes.
     */
    public void forgotPassword() {

        forgotSubmit.setEnabled(false);

        if (!validateForgotPassword()) {
            onForgotPasswordFailed();
            return;
        }
        forgot_request_text = forgotInput.getText().toString();
        AppUtils.writeErrorLog("1===>forgot-text", " : " + forgot_request_text);
        new GetForgotPasswordResponse().execute();
    }

    public void onForgotPasswordFailed() {
        forgotSubmit.setEnabled(true);
    }

    /**
     * Applies the rule for the current spinner position. With curSpinnerPos still 0, no case
     * matches and the method returns true.
     */
    public boolean validateForgotPassword() {
        String text = forgotInput.getText().toString();
        switch (curSpinnerPos) {
            case 1:
                if (text.isEmpty()) {
                    forgotInput.setError("Enter a valid username");
                    return false;
                } else if (text.contains(" ")) {
                    forgotInput.setError("Spaces not allowed");
                    return false;
                } else {
                    forgotInput.setError(null);
                }
                break;
            case 2:
                // Needs a non-empty string that fully matches Patterns.PHONE and has at least 8
                // characters. For example, "1234567" fails on length alone.
                if (text.isEmpty() || !isValidMobile(text) || text.length() < 8) {
                    forgotInput.setError("Enter a valid mobile number");
                    return false;
                } else {
                    forgotInput.setError(null);
                }
                break;
            case 3:
                // matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so
                // surrounding spaces cause a failure.
                if (!isValidMail(text)) {
                    forgotInput.setError("Enter a valid email id");
                    return false;
                } else {
                    forgotInput.setError(null);
                }
                break;

        }
        return true;
    }

    private static boolean isValidMobile(String phone) {
        return !TextUtils.isEmpty(phone) && android.util.Patterns.PHONE.matcher(phone).matches();
    }

    private boolean isValidMail(String mailId) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(mailId).matches();
    }

    /**
     * Sends the stored identifier in a GET request and turns the reply into a JSONObject.
     * onPostExecute runs on the UI thread and either switches to the reset layout or restores the
     * request step.
     */
    private class GetForgotPasswordResponse extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is hidden in every branch of onPostExecute.
            commonUtils.showProgressDialog("We are processing your request, please wait...");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                AppUtils.writeErrorLog("3===>forgot-text", " : " + forgot_request_text);
                String url = "http://203.0.113.10:8080/appserver/rest/iptv/forgotPassword";
                URL forgotPasswordUrl = new URL(url);
                HttpURLConnection forgotPasswordCon = (HttpURLConnection) forgotPasswordUrl.openConnection();
                forgotPasswordCon.setRequestMethod("GET");
                // The identifier travels as a request header named "uname", not in the URL or a
                // body.
                forgotPasswordCon.setRequestProperty("uname", forgot_request_text);
                forgotPasswordCon.setRequestProperty("username", "admin");
                forgotPasswordCon.setRequestProperty("apikey", "YOUR_API_KEY");
                // HttpURLConnection throws here for error status codes, so those, network errors
                // and unparseable bodies all end in the catch below as a null result.
                InputStream inputStream = forgotPasswordCon.getInputStream();
                String response = AppUtils.getStringFromBuffer(inputStream);
                AppUtils.writeErrorLog("forgotpassword", "" + response);
                return new JSONObject(response);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (jsonObject!=null) {
                try {
                    // getJSONObject and getString throw JSONException when responseStatus or
                    // statusCode is missing, which leads to the generic server alert.
                    JSONObject statusObject = jsonObject.getJSONObject("responseStatus");
                    String statusCode = statusObject.getString("statusCode");
                    // The status code is compared as a string, so a numeric 200 in the JSON still
                    // matches after getString converts it.
                    if (statusCode.equals("200")) {
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("Login","Password Reset Code has been sent to your Email ID.");
                        // On success forgotSubmit is left disabled because its layout is hidden
                        // and the flow moves to the reset step.
                        resetPasswordLayout.setVisibility(View.VISIBLE);
                        forgotPasswordLayout.setVisibility(View.GONE);
                } else {
                        forgotSubmit.setEnabled(true);
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("Forgot Password",
                                jsonObject.getJSONObject("responseStatus").
                                        getString("statusMessage"));
                }
                } catch (JSONException e) {
                    e.printStackTrace();
                    forgotSubmit.setEnabled(true);
                    commonUtils.hideProgressDialog();
                    commonUtils.showAlert("Forgot Password","Cannot reach server at this moment. Please try after some time.");
                }
            }else{
                forgotSubmit.setEnabled(true);
                commonUtils.hideProgressDialog();
                commonUtils.showAlert("Forgot Password","Cannot reach server at this moment. Please try after some time.");
            }

        }
    }

    /**
     * Posts the JSON built in the reset click handler and, on a "202" status, hands control back
     * to SignInActivity with a success message.
     */
    private class UpdatePassword extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            commonUtils.showProgressDialog("We are processing your request, please wait...");
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... informationParams) {

            try {
                // With no parameters nothing is sent and null is returned, which onPostExecute
                // treats like a failed connection.
                if (informationParams.length > 0) {
                    String informationParameters = informationParams[0];

                    String informationUrl = "http://203.0.113.10:8080/appserver/rest/iptv/updatePassword";
                    URL url = new URL(informationUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    // setDoOutput(true) must come before getOutputStream so a request body can be
                    // written.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
                    urlConnection.setRequestProperty("username", "admin");
                    urlConnection.setRequestProperty("apikey", "YOUR_API_KEY");
                    OutputStream os = urlConnection.getOutputStream();
                    // The body is encoded as UTF-8 to match the charset declared in Content-Type.
                    os.write(informationParameters.getBytes("UTF-8"));
                    // The stream is closed before the response is read, which finishes the request
                    // body.
                    os.close();
                    InputStream inputStream = urlConnection.getInputStream();
                    String response = AppUtils.getStringFromBuffer(inputStream);
                    AppUtils.writeErrorLog("updatePassword", "" + response);
                    return new JSONObject(response);
                }else{
                    AppUtils.writeErrorLog("updatePassword", "params null");
                }
                return null;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            AppUtils.writeErrorLog("===forgot-result==>", " : " + jsonObject);
            if (jsonObject!=null) {
                try {
                    // optJSONObject returns null when responseStatus is absent. The optString call
                    // on the next line then throws a NullPointerException, which is caught by the
                    // general catch below.
                    JSONObject statusObject = jsonObject.optJSONObject("responseStatus");
                    // optString returns an empty string for a missing statusCode, so that case
                    // goes to the else branch. There the alert message is also empty unless
                    // statusMessage is present.
                    if (statusObject.optString("statusCode").equals("202")) {
                        commonUtils.hideProgressDialog();
                        Intent loginActivityIntent = new Intent(getApplicationContext(), SignInActivity.class);
                        // SignInActivity receives isForgot and a message text, and finish()
                        // removes this screen so back does not return to the reset form.
                        loginActivityIntent.putExtra("isForgot", true);
                        loginActivityIntent.putExtra("forgotMsg","Your Password has updated Successfully , Please Login with new credentials.");
                        startActivity(loginActivityIntent);
                        finish();

                    } else {
                        resetPasswordSubmit.setEnabled(true);
                        commonUtils.hideProgressDialog();
                        commonUtils.showAlert("Update Password",statusObject.optString("statusMessage"));
                    }
                } catch (Exception ex) {
                    // Catches any runtime failure while reading the reply, restores the button and
                    // shows the generic alert.
                    resetPasswordSubmit.setEnabled(true);
                    commonUtils.hideProgressDialog();
                    commonUtils.showAlert("Update Password","Cannot reach server at this moment. Please try after some time.");
                    ex.printStackTrace();
                }
            }else{
                resetPasswordSubmit.setEnabled(true);
                commonUtils.hideProgressDialog();
                commonUtils.showAlert("Update Password","Cannot reach server at this moment. Please try after some time.");
            }
            super.onPostExecute(jsonObject);
        }
    }

}
