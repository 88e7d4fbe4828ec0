/*
 * Checks HomeActivity's two reminder comparisons against a preset remindersArray. The activity is
 * built with Robolectric's get() and no lifecycle calls. checkReminderConflict returns 1 only for
 * a slot that starts at the same time as a booked one. checkReminderOverlap returns 1 for any
 * shared time and -1 otherwise.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    private static JSONObject slot(long start, long end) throws Exception {
        return new JSONObject().put("startTime", start).put("endTime", end);
    }

    @Test
    public void conflictIsSameStartOverlapIsAnySharedTime() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        // Booked slots are 0–10 and 100–200.
        home.remindersArray = new JSONArray().put(slot(0, 10)).put(slot(100, 200));
        assertEquals(1, home.checkReminderConflict(slot(100, 130)));
        assertEquals(-1, home.checkReminderConflict(slot(130, 200)));
        // Each slot shares time with 100–200, either inside it, across one edge, covering it, or
        // sharing its end.
        long[][] overlapping = {{130, 170}, {50, 150}, {150, 250}, {50, 250}, {130, 200}};
        for (long[] s : overlapping) {
            assertEquals(s[0] + "-" + s[1], 1, home.checkReminderOverlap(slot(s[0], s[1])));
        }
        // These slots only touch booked edges or fall between them, for example 10–100 meets both
        // slots at single points, so touching ends does not count as overlap.
        long[][] apart = {{200, 300}, {10, 100}, {20, 90}};
        for (long[] s : apart) {
            assertEquals(s[0] + "-" + s[1], -1, home.checkReminderOverlap(slot(s[0], s[1])));
        }
    }
}
