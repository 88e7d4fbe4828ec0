package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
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
        assertTrue(run.await(() -> AppRun.dialogMessage() != null && !AppRun.dialogMessage().startsWith("Auth"), 10000));
        assertEquals(SignInActivity.class, run.top().getClass());
        System.out.println(AppRun.dialogMessage());
    }
}
