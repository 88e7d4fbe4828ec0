/*
 * Covers the one-time-code step of registration. Signing up leads to OtpActivity, the codes sent
 * are read back through Accounts and typed into the form, and each outcome is judged by the top
 * activity and the dialog text. Each scenario except otpChecks begins with signUp, which also
 * dismisses the dialog shown on arrival so that later taps reach the form. otpChecks launches the
 * activity directly and checks only the local input rules.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.Duration;

public class OtpTest extends AppTest {
    private static final String EMAIL = "asha@example.com";

    private void signUp() {
        Accounts.signUp(run, "Asha Rao", EMAIL, "9123456780");
        // Waits up to 20 seconds for the code screen, then presses the positive button of the
        // dialog shown on it.
        assertTrue(run.await(() -> run.top() instanceof OtpActivity, 20000));
        run.dialogButton(android.R.id.button1);
    }

    @Test
    public void confirmReturnsToSignIn() throws Exception {
        signUp();
        // lastCode gives the most recent code sent to this address, so a fresh sign-up must have
        // mailed one.
        run.type("otp_input", Accounts.lastCode(EMAIL));
        run.tap("confirm_otp_submit");
        assertTrue(run.await(() -> run.top() instanceof SignInActivity
                && Accounts.dialogTexts().contains("Registration Successful"), 20000));
        // The first sign-in after confirmation uses the latest code as its password.
        Accounts.signIn(run, EMAIL, Accounts.lastCode(EMAIL));
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
    }

    @Test
    public void wrongOtpShowsServerMessage() {
        signUp();
        run.type("otp_input", "0000");
        run.tap("confirm_otp_submit");
        // A wrong code keeps the user on OtpActivity and shows the server's message in a dialog.
        assertTrue(run.await(() -> "Invalid OTP, please try again".equals(AppRun.dialogMessage()), 20000));
        assertEquals(OtpActivity.class, run.top().getClass());
    }

    @Test
    public void resendAfterCountdown() throws Exception {
        signUp();
        assertFalse(run.view("resend_otp_submit").isEnabled());
        // Resend stays disabled through the countdown, and 90 seconds of simulated time are enough
        // to enable it.
        run.advance(Duration.ofSeconds(90));
        assertTrue(run.view("resend_otp_submit").isEnabled());
        run.tap("resend_otp_submit");
        assertTrue(run.await(() -> AppRun.dialogMessage() != null && AppRun.dialogMessage().startsWith("One time password has been sent"), 20000));
        // The resend adds a second code for the address and disables the button again for a new
        // countdown.
        assertEquals(2, Accounts.sent(EMAIL).size());
        assertFalse(run.view("resend_otp_submit").isEnabled());
    }

    @Test
    public void signInSendsPendingUserToOtp() {
        signUp();
        run.top().onBackPressed();
        run.settle();
        assertEquals(SignInActivity.class, run.top().getClass());
        // Relaunching the splash screen and letting 2 seconds pass sends the still-unconfirmed
        // account back to the code screen.
        run.launch(SplashScreenActivity.class, null);
        run.advance(Duration.ofSeconds(2));
        assertEquals(OtpActivity.class, run.top().getClass());
    }

    @Test
    public void otpChecks() {
        OtpActivity otp = run.launch(OtpActivity.class, null);
        // Each pair is the typed text and the error expected on the submit control: empty, too
        // short, or containing a space.
        String[][] cases = {{"", "Enter valid otp"}, {"123", "Otp should be 4 numbers"}, {"12 34", "Spaces not allowed"}};
        for (String[] c : cases) {
            run.type("otp_input", c[0]);
            assertFalse(c[1], otp.validateOtp());
            assertEquals(c[1], Accounts.error(run, "confirm_otp_submit"));
        }
        run.type("otp_input", "1234");
        assertTrue(otp.validateOtp());
        assertNull(Accounts.error(run, "confirm_otp_submit"));
    }
}
