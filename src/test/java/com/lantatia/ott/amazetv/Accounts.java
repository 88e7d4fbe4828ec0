package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A person's steps around an account, and what the app server stand-in sent them. */
final class Accounts {
    private Accounts() {
    }

    static void signIn(AppRun run, String user, String password) {
        run.type("input_username", user);
        run.type("input_password", password);
        run.tap("btn_login");
    }

    static void signUp(AppRun run, String name, String email, String mobile) {
        run.launch(SignInActivity.class, null);
        run.tap("link_signup");
        run.type("input_full_name", name);
        run.type("input_email", email);
        run.type("input_mobile_number", mobile);
        run.tap("btn_signup");
    }

    static String error(AppRun run, String id) {
        CharSequence error = run.<TextView>view(id).getError();
        return error == null ? null : error.toString();
    }

    /** The dialog's title and message as shown. */
    static List<String> dialogTexts() {
        return AppRun.dialog() == null ? new ArrayList<>() : AppRun.texts(AppRun.dialog().getWindow().getDecorView(), new ArrayList<>(), false);
    }

    /** The texts of the SMS and mail the stand-in sent to this number or address, oldest first. */
    static List<String> sent(String to) throws Exception {
        JSONArray messages = AppRun.server("/operator/state", null).getJSONArray("messages");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("to").equals(to)) {
                texts.add(messages.getJSONObject(i).getString("text"));
            }
        }
        return texts;
    }

    /** The code (OTP, reset code) ending the last message to this address. */
    static String lastCode(String to) throws Exception {
        List<String> texts = sent(to);
        String last = texts.get(texts.size() - 1);
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    /** Each case fills the fields in order; the check must then fail with the message on the named field. */
    static void fieldErrors(AppRun run, String[] fields, String[][] cases, BooleanSupplier check) {
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                run.type(fields[i], c[i]);
            }
            assertFalse(c[fields.length + 1], check.getAsBoolean());
            assertEquals(c[fields.length + 1], error(run, c[fields.length]));
        }
    }
}
