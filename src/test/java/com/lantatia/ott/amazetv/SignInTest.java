/*
 * Robolectric tests of the sign-in screen: a good login reaching home, a refused password, a reply
 * missing its fields, empty inputs and no network, each judged by the screen left on top and the
 * dialog or field errors shown.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void signInOpensHome() {
        run.launch(SignInActivity.class, null);
        run.type("input_username", "demo");
        run.type("input_password", "demo123");
        run.tap("btn_login");
        assertTrue(run.await(() -> run.top() instanceof HomeActivity, 20000));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        run.launch(SignInActivity.class, null);
        run.type("input_username", "demo");
        run.type("input_password", "nope");
        run.tap("btn_login");
        assertTrue(run.await(() -> "Invalid username or password".equals(AppRun.dialogMessage()), 10000));
        // Comparing the exact class rather than instanceof shows the screen stayed on sign-in.
        assertEquals(SignInActivity.class, run.top().getClass());
    }

    @Test
    public void replyShortOfItsFieldsLetsUserRetry() throws Exception {
        run.launch(SignInActivity.class, null);
        // From here every request gets an empty JSON object, so the login reply lacks the fields
        // the app reads; the button must be enabled again so the user can retry.
        run.serveOnly("{}");
        Accounts.signIn(run, "demo", "demo123");
        assertTrue(run.await(() -> "Cannot reach server at this moment. Please try after some time.".equals(AppRun.dialogMessage()), 10000));
        assertTrue(run.view("btn_login").isEnabled());
    }

    @Test
    public void emptyFieldsAreMarked() {
        run.launch(SignInActivity.class, null);
        run.tap("btn_login");
        assertEquals("Enter a valid email id", Accounts.error(run, "input_username"));
        assertEquals("Enter password", Accounts.error(run, "input_password"));
        // Empty fields are reported only on the inputs themselves, with no dialog.
        assertNull(AppRun.dialog());
        assertTrue(run.view("btn_login").isEnabled());
    }

    @Test
    public void offlineSaysNoInternet() {
        run.launch(SignInActivity.class, null);
        run.setNetwork(false);
        // settle runs pending work so the app has seen the network loss before the tap, which is
        // why the message is asserted without an await.
        run.settle();
        run.type("input_username", "demo");
        run.type("input_password", "demo123");
        run.tap("btn_login");
        assertEquals("No Internet Connection", AppRun.dialogMessage());
    }
}
