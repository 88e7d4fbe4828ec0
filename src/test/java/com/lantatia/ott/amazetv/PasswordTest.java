/*
 * Exercises password recovery by mailed code and password change from the drawer, including what
 * happens when the server's reply lacks its fields. The flows are judged by the top activity and
 * dialog messages. forgotByEmail opens recovery from the sign-in screen and picks the spinner
 * entry used for email addresses. The checks tests feed rows of field values into
 * Accounts.fieldErrors, and each row names the field that must carry the expected message.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

public class PasswordTest extends AppTest {

    private void choose(int recoveryOption) {
        // settle lets the spinner's selection listener run before the input is typed, so the input
        // rules match the chosen option.
        run.<Spinner>view("spinner").setSelection(recoveryOption);
        run.settle();
    }

    private void forgotByEmail(String email) {
        run.launch(SignInActivity.class, null);
        run.tap("link_forgot_password");
        // Index 3 is the option whose check, in forgotPasswordChecks, expects an email address.
        choose(3);
        run.type("forgot_input", email);
    }

    @Test
    public void forgotPasswordResetsWithMailedCode() throws Exception {
        forgotByEmail("demo@example.com");
        run.tap("forgot_submit");
        assertTrue(run.await(() -> "Password Reset Code has been sent to your Email ID.".equals(AppRun.dialogMessage()), 20000));
        // The reset code is read back from what was sent to the address.
        run.type("editext_resetpassword_otp", Accounts.lastCode("demo@example.com"));
        run.type("editext_resetpassword_new", "fresh1");
        run.type("editext_resetpassword_confirm", "fresh1");
        run.tap("button_reset_password");
        assertTrue(run.await(() -> run.top() instanceof SignInActivity && AppRun.dialogMessage() != null
                && AppRun.dialogMessage().startsWith("Your Password has updated Successfully"), 20000));
        // Signing in as demo with the new password shows that the reset took effect on the server.
        Accounts.signIn(run, "demo", "fresh1");
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
    }

    @Test
    public void forgotPasswordReplyShortOfItsFieldsLetsUserRetry() throws Exception {
        forgotByEmail("demo@example.com");
        // serveOnly answers with an empty JSON object, so the reply lacks every expected field.
        // The flow must show the generic server message and re-enable submit so the user can
        // retry.
        run.serveOnly("{}");
        run.tap("forgot_submit");
        assertTrue(run.await(() -> "Cannot reach server at this moment. Please try after some time.".equals(AppRun.dialogMessage()), 10000));
        assertTrue(run.view("forgot_submit").isEnabled());
    }

    @Test
    public void changePasswordFromDrawer() {
        run.launch(SignInActivity.class, null);
        Accounts.signIn(run, "demo", "demo123");
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
        // Row 7 of the drawer opens the change-password screen.
        run.tapRow(run.view("drawerList"), 7);
        run.type("input_cur_password", "demo123");
        run.type("input_new_password", "fresh1");
        run.type("input_confirm_new_password", "fresh1");
        run.tap("changePasswordButton");
        // A successful change sends the user back to sign-in with a confirmation message, and the
        // old password no longer applies.
        assertTrue(run.await(() -> run.top() instanceof SignInActivity
                && "Password change sucessful.Login with new credentials".equals(AppRun.dialogMessage()), 20000));
        Accounts.signIn(run, "demo", "fresh1");
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
    }

    @Test
    public void changePasswordChecks() {
        // The sessionId and email extras let the screen be launched and validated without a real
        // sign-in.
        ChangePasswordActivity change = run.launch(ChangePasswordActivity.class,
                new Intent().putExtra("sessionId", "s").putExtra("email", "demo"));
        // Columns are current, new and confirm values, the field that should show the error, and
        // its text. New and confirm must be 4 to 8 characters, must match, and must differ from
        // current. The last row trips only the same-as-current rule.
        String[][] cases = {
                {"", "abcd", "abcd", "input_cur_password", "Enter current password"},
                {"old1", "", "abcd", "input_new_password", "Enter new password"},
                {"old1", "abc", "abcd", "input_new_password", "Minimum four characters required"},
                {"old1", "abcdefghi", "abcd", "input_new_password", "Maximum eight characters allowed"},
                {"old1", "abcd", "", "input_confirm_new_password", "Confirm New password"},
                {"old1", "abcd", "abc", "input_confirm_new_password", "Minimum four characters required"},
                {"old1", "abcd", "abcdefghi", "input_confirm_new_password", "Maximum eight characters allowed"},
                {"old1", "abcd", "abce", "input_confirm_new_password", "New password and confirm password are not matching"},
                {"abcd", "abcd", "abcd", "input_new_password", "New password and current password should not be same"},
        };
        Accounts.fieldErrors(run, new String[]{"input_cur_password", "input_new_password", "input_confirm_new_password"},
                cases, change::validateChangePassword);
        // The last row left abcd in all three fields, so changing only the current password makes
        // every rule pass.
        run.type("input_cur_password", "old1");
        assertTrue(change.validateChangePassword());
        assertNull(Accounts.error(run, "input_new_password"));
    }

    @Test
    public void forgotPasswordChecks() {
        ForgotPasswordActivity forgot = run.launch(ForgotPasswordActivity.class, null);
        // Columns are the spinner option, the typed input, and the expected error. Option 1 takes
        // a username with no spaces, option 2 a mobile number (seven digits fail), and option 3 an
        // email address.
        Object[][] requests = {
                {1, "", "Enter a valid username"},
                {1, "de mo", "Spaces not allowed"},
                {2, "9876543", "Enter a valid mobile number"},
                {3, "demo@example", "Enter a valid email id"},
        };
        for (Object[] r : requests) {
            choose((Integer) r[0]);
            run.type("forgot_input", (String) r[1]);
            assertFalse((String) r[2], forgot.validateForgotPassword());
            assertEquals(r[2], Accounts.error(run, "forgot_input"));
        }
        // The spinner is still on option 3 from the last row, so a full address passes.
        run.type("forgot_input", "demo@example.com");
        assertTrue(forgot.validateForgotPassword());

        // Columns are the reset code, the new and confirm passwords, the field expected to show
        // the error, and its text. Passwords shorter than four characters fail, and mismatched
        // ones are flagged on the new-password field.
        String[][] resets = {
                {"", "abcd", "abcd", "editext_resetpassword_otp", "Enter reset code "},
                {"123456", "abc", "abc", "editext_resetpassword_new", "Enter New Password and contains atleast 4 digits"},
                {"123456", "abcd", "abc", "editext_resetpassword_confirm", "Enter Confirm Password and contains atleast 4 digits"},
                {"123456", "abcd", "abce", "editext_resetpassword_new", "New Password and Confirm Password should be same"},
        };
        // The reset button is tapped and false is returned, so each row is judged only by its
        // field error. The final check confirms that none of the taps opened a dialog.
        Accounts.fieldErrors(run, new String[]{"editext_resetpassword_otp", "editext_resetpassword_new", "editext_resetpassword_confirm"},
                resets, () -> {
                    run.tap("button_reset_password");
                    return false;
                });
        assertNull(AppRun.dialog());
    }
}
