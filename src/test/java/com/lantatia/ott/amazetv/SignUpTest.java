/*
 * Robolectric tests of registration: a new account moves to OTP entry with a code sent to the
 * phone, a server started with --no-otp sends the user back to sign in, a taken email keeps the
 * form open, and a table of bad inputs checks each field's error message.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignUpTest extends AppTest {

    @Test
    public void signUpOpensOtpScreen() throws Exception {
        Accounts.signUp(run, "Asha Rao", "asha@example.com", "9123456780");
        assertTrue(run.await(() -> run.top() instanceof OtpActivity, 20000));
        assertTrue(AppRun.dialogMessage().startsWith("Please verify yourself"));
        // Accounts.sent lists the messages recorded for that number; the first one must carry the
        // OTP.
        assertTrue(Accounts.sent("9123456780").get(0).startsWith("your OTP is"));
    }

    @Test
    public void signUpWithoutOtpReturnsToSignIn() throws Exception {
        // The server is restarted with --no-otp so registration finishes without a code; the
        // success text is looked for among all dialog texts, not only the top message.
        run.stopServer();
        run.startServer("--no-otp");
        Accounts.signUp(run, "Asha Rao", "asha@example.com", "9123456780");
        assertTrue(run.await(() -> run.top() instanceof SignInActivity
                && Accounts.dialogTexts().contains("Registration Successful"), 20000));
    }

    @Test
    public void takenEmailShowsServerMessage() {
        Accounts.signUp(run, "Other Demo", "demo@example.com", "9123456780");
        assertTrue(run.await(() -> "Email id is already registered".equals(AppRun.dialogMessage()), 20000));
        assertEquals(SignUpActivity.class, run.top().getClass());
    }

    @Test
    public void fieldChecks() {
        SignUpActivity signUp = run.launch(SignUpActivity.class, null);
        // Each row gives name, email and mobile, then the one field expected to fail and its
        // message; earlier fields are valid whenever a later one is tested. Example: 91234 has
        // five digits, under the eight required.
        String[][] cases = {
                {"", "asha@example.com", "9123456780", "input_full_name", "Enter a valid Name"},
                {"As", "asha@example.com", "9123456780", "input_full_name", "Minimum three characters required"},
                {"Asha", "asha@example", "9123456780", "input_email", "Enter a valid email id"},
                {"Asha", "asha@example.com", "91x", "input_mobile_number", "Enter a valid mobile number"},
                {"Asha", "asha@example.com", "91234", "input_mobile_number", "Minimum eight characters required"},
        };
        Accounts.fieldErrors(run, new String[]{"input_full_name", "input_email", "input_mobile_number"},
                cases, signUp::validateUserRegistration);
        // Exactly eight digits, the minimum, makes validation pass and clears every field error.
        run.type("input_mobile_number", "91234567");
        assertTrue(signUp.validateUserRegistration());
        for (String field : new String[]{"input_full_name", "input_email", "input_mobile_number"}) {
            assertNull(Accounts.error(run, field));
        }
    }
}
