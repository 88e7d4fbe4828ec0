/*
 * Tests the programme guide, drawer row 5: its channel spinner, the number of programme rows
 * shown, and reminder booking, checked both against the reminder list the server records and
 * against the conflict and overlap dialogs. The booking test reads the guide JSON the activity
 * loaded, home.EPGChannels. From it the test picks a future News 24 programme that has a
 * same-start partner and an overlapping partner on other channels. It then uses tapReminder to
 * switch channels and tap icons tagged serviceassetid_index. The second test covers an unreachable
 * fetch, leaving before the reply arrives, and a channel emptied of programmes.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EpgTest extends HomeTest {

    /**
     * Must be set before programme, tapReminder or partner runs, since all three read it.
     */
    private JSONArray channels;

    private JSONObject programme(int channel, int index) throws Exception {
        return channels.getJSONObject(channel).getJSONArray("program").getJSONObject(index);
    }

    /** Shows a channel's guide from the spinner and taps the reminder icon of its programme at index. */
    private ImageView tapReminder(int channel, int index) throws Exception {
        Spinner spinner = run.view("channel_list");
        spinner.setSelection(channel);
        // Advancing 50 ms lets the new selection redraw epg_events before the icon is looked up.
        run.advance(Duration.ofMillis(50));
        ImageView icon = run.view("epg_events").findViewWithTag(channels.getJSONObject(channel).getInt("serviceassetid") + "_" + index);
        tap(icon);
        return icon;
    }

    /** A programme of another channel that starts with p ({channel, index}), or one that overlaps it starting at another time. */
    private int[] partner(JSONObject p, boolean sameStart, long now) throws Exception {
        // Starting at 1 skips channel 0, the one being booked, so partners come only from other
        // channels. For example, if p runs 10:00 to 11:00, a programme from 10:30 to 11:30
        // overlaps it, because 10:30 is before 11:00 and 11:30 is after 10:00.
        for (int c = 1; c < channels.length(); c++) {
            JSONArray programs = channels.getJSONObject(c).getJSONArray("program");
            for (int j = 0; j < programs.length(); j++) {
                long start = programs.getJSONObject(j).getLong("starttime");
                boolean overlaps = start < p.getLong("endtime") && programs.getJSONObject(j).getLong("endtime") > p.getLong("starttime");
                if (start > now && (sameStart ? start == p.getLong("starttime") : overlaps && start != p.getLong("starttime"))) {
                    return new int[] {c, j};
                }
            }
        }
        // Null when no future programme matches; the caller then leaves booked at -1.
        return null;
    }

    private static List<String> dialogTexts() {
        return AppRun.texts(AppRun.dialog().getWindow().getDecorView(), new ArrayList<>(), false);
    }

    @Test
    public void guideBookConflictOverlapCancel() throws Exception {
        signIn();
        // Four seconds lets home's start-up timer run, as in showMovies, before the guide opens.
        run.advance(Duration.ofSeconds(4));
        drawer(5);
        assertTrue(run.await(() -> ((ViewGroup) run.view("epg_events")).getChildCount() > 0, 20000));
        Spinner spinner = run.view("channel_list");
        assertEquals(6, spinner.getCount());
        assertEquals("News 24", spinner.getSelectedItem());
        channels = home.EPGChannels.getJSONArray("EPG").getJSONObject(0).getJSONArray("channel");
        // Only programmes starting more than a minute from now are picked for booking or as
        // partners.
        long now = System.currentTimeMillis() + 60000;
        JSONArray news = channels.getJSONObject(0).getJSONArray("program");
        int shown = 0;
        int booked = -1;
        int[] conflict = null;
        int[] overlap = null;
        for (int j = 0; j < news.length(); j++) {
            // Counts programmes not yet ended, including one ending exactly now; this count must
            // equal the guide's row count.
            shown += news.getJSONObject(j).getLong("endtime") >= System.currentTimeMillis() ? 1 : 0;
            // The first future programme with both partners wins; a candidate lacking either one
            // resets booked to -1, so the loop keeps looking.
            if (booked < 0 && news.getJSONObject(j).getLong("starttime") > now) {
                conflict = partner(news.getJSONObject(j), true, now);
                overlap = partner(news.getJSONObject(j), false, now);
                booked = conflict != null && overlap != null ? j : -1;
            }
        }
        assertEquals(shown, ((ViewGroup) run.view("epg_events")).getChildCount());
        // If no programme qualified, booked is still -1 and programme(0, -1) throws here, failing
        // the test.
        JSONObject p = programme(0, booked);
        // The recorded reminders must be a JSON array holding just this channelprogramid.
        String cpid = "[" + p.getLong("channelprogramid") + "]";

        ImageView icon = tapReminder(0, booked);
        // After booking, the icon shows reminders_hover; after cancelling, further down, it shows
        // reminders_new.
        assertEquals(R.mipmap.reminders_hover, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(run.await(() -> recorded("reminders").equals(cpid), 20000));

        tapReminder(conflict[0], conflict[1]);
        assertEquals(channels.getJSONObject(conflict[0]).getString("name"), spinner.getSelectedItem());
        // The conflict message gives the booked start time in 12-hour US form, for example "09:30
        // PM".
        String at = new SimpleDateFormat("hh:mm a", Locale.US).format(p.getLong("starttime"));
        assertEquals(List.of("Reminder Conflict", "Cannot book a reminder... \nReminder already exists for News 24 at " + at, "OK"),
                dialogTexts());
        // button1 is the dialog's positive button, OK here.
        run.dialogButton(android.R.id.button1);
        tapReminder(overlap[0], overlap[1]);
        assertEquals("Reminder Overlap", dialogTexts().get(0));
        run.dialogButton(android.R.id.button1);

        // Tapping the booked icon again cancels the reminder and empties the recorded list.
        icon = tapReminder(0, booked);
        assertEquals(R.mipmap.reminders_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(run.await(() -> recorded("reminders").equals("[]"), 20000));
    }

    @Test
    public void failedOrLeftGuideAndChannelWithoutProgrammes() throws Exception {
        signIn();
        // epg_loading must give way to no_epg_found while unreachable; after backing out while the
        // fetch is held, the next open must still fill the guide.
        openUnreached(5, "epg_loading", "no_epg_found");
        leaveBeforeReply(5);
        drawer(5);
        assertTrue(run.await(() -> ((ViewGroup) run.view("epg_events")).getChildCount() > 0, 20000));
        // a guide in which the second channel has no programmes
        home.EPGChannels.getJSONArray("EPG").getJSONObject(0).getJSONArray("channel").getJSONObject(1).put("program", new JSONArray());
        // Reopening makes the guide use the altered JSON, in which channel 1 has no programmes.
        home.onBackPressed();
        drawer(5);
        ((Spinner) run.view("channel_list")).setSelection(1);
        run.advance(Duration.ofMillis(50));
        // A channel with an empty program array hides the scroll and shows no_epg_found.
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(run.view("epg_scroll").getVisibility(),
                run.view("no_epg_found").getVisibility()));
    }
}
