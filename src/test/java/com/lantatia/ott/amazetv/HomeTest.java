package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Home after signing in as demo (Remember me ticked) through the sign-in screen, and the stand-in's operator calls. */
public abstract class HomeTest extends AppTest {
    protected HomeActivity home;

    protected HomeActivity signIn() {
        if (!(run.top() instanceof SignInActivity)) {
            run.launch(SignInActivity.class, null);
        }
        ((CheckBox) run.view("remember_password")).setChecked(true);
        Accounts.signIn(run, "demo", "demo123");
        assertTrue(run.await(() -> run.top() instanceof HomeActivity && ((HomeActivity) run.top()).channelList != null
                && !((HomeActivity) run.top()).trapServerUrl.isEmpty(), 20000));
        return home = (HomeActivity) run.top();
    }

    /** Lets home's start-up timer fetch reminders and favourites, then opens Movies from the drawer. */
    protected void showMovies() {
        run.advance(Duration.ofSeconds(4));
        drawer(2);
        assertTrue(run.await(() -> run.view("vod_movies") != null
                && ((ViewGroup) run.view("vod_movies")).getChildCount() > 0, 20000));
    }

    /** Opens a drawer row while the stand-in can't be reached: its loading view gives way to its empty one; then back. */
    protected void openUnreached(int position, String loading, String empty) {
        run.unreached(() -> drawer(position));
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(run.view(loading).getVisibility(), run.view(empty).getVisibility()));
        home.onBackPressed();
    }

    /** Opens a drawer row and goes back before the stand-in's reply arrives. */
    protected void leaveBeforeReply(int position) {
        CountDownLatch reply = AppRun.holdBackground();
        drawer(position);
        home.onBackPressed();
        reply.countDown();
        run.finishBackground();
    }

    /** Taps a view of the Live TV rows: a channel (by its service id) or a row's "More" (by its category id). */
    protected void tapInRows(int id) {
        run.view("ltv_genres").findViewById(id).performClick();
        run.settle();
    }

    /** Appends to an item's stream profiles a last one named neither Global nor Local, as the server may send. */
    protected static void addOtherProfile(JSONArray items, String idKey, int id, String profiles) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt(idKey) == id) {
                items.getJSONObject(i).getJSONArray(profiles).put(new JSONObject().put("name", "Backup"));
            }
        }
    }

    /** Taps a row of the navigation drawer. */
    protected void drawer(int position) {
        run.tapRow(run.view("drawerList"), position);
    }

    /** The first shown view below root that reads text. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void tap(View view) {
        view.performClick();
        run.settle();
    }

    /** What the stand-in recorded for demo under key (favourites, likes, reminders), as JSON text. */
    protected static String recorded(String key) {
        try {
            return AppRun.server("/operator/state", null).getJSONObject("subscribers").getJSONObject("demo").get(key).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Waits until the trap server has had this many AMS messages with this action and subject. */
    protected boolean amsReceived(int count, String action, String subject) {
        return run.await(() -> {
            try {
                JSONArray ams = AppRun.server("/operator/state", null).getJSONArray("ams");
                int found = 0;
                for (int i = 0; i < ams.length(); i++) {
                    JSONObject a = ams.getJSONObject(i).getJSONObject("ams");
                    if (a.getString("action").equals(action) && a.getString("subject").equals(subject)) {
                        found++;
                    }
                }
                return found >= count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000);
    }
}
