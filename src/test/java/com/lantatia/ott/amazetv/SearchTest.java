/*
 * Checks the home search across channels and movies. A typed query fills search_list_view, and
 * picking a row tunes the channel or opens the movie. search expands the action view and sets the
 * query without submitting, then settles so the list updates. Movies appear in results only after
 * drawer row 2 has loaded the movies list.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class SearchTest extends HomeTest {

    private ListView search(String text) {
        home.searchItem.expandActionView();
        home.searchView.setQuery(text, false);
        run.settle();
        return run.view("search_list_view");
    }

    private void pick(ListView list, int position) {
        // The position doubles as the row id passed to the click.
        list.performItemClick(list.getChildAt(position), position, position);
        run.settle();
    }

    @Test
    public void findsChannelsAndMoviesByName() throws Exception {
        signIn();
        addOtherProfile(home.getChannelList(), "serviceassetid", 104, "streamProfile");
        ListView list = search("kids");
        // A search for kids matches only Kids Fun, and picking it tunes service 104 with its
        // stream and logo.
        assertEquals(Collections.singletonList("Kids Fun"), AppRun.texts(list, new ArrayList<>(), false));
        pick(list, 0);
        assertEquals(104, home.getCurServiceAssetId());
        assertTrue(home.getPlaybackUrl().endsWith("/streams/kids/live.mp4"));
        assertTrue(home.channelImgUrl.endsWith("/images/e0a020.png"));

        // Opening drawer row 2 loads the movies list, and the test then returns home so the search
        // can find movies.
        drawer(2);
        assertTrue(run.await(() -> home.getMoviesList() != null, 20000));
        drawer(0);
        // An uppercase query still finds Fast Lane, so matching ignores case.
        list = search("LANE");
        assertEquals(Collections.singletonList("Fast Lane"), AppRun.texts(list, new ArrayList<>(), false));
        pick(list, 0);
        assertTrue(run.await(() -> run.view("vod_desc_scroll") != null, 20000));
        assertEquals("Fast Lane ( 2021)",
                ((TextView) run.view("vod_desc_scroll").findViewById(R.id.movie_name)).getText().toString());
        run.tap("movie_image");
        // Playing the movie sends one PLAYSTART event for 202.
        assertTrue(amsReceived(1, "PLAYSTART", "202"));
        home.onBackPressed();
        run.settle();

        list = search("zzz");
        // A query with no matches shows a single placeholder row.
        assertEquals(Collections.singletonList("No results found..."), AppRun.texts(list, new ArrayList<>(), false));
    }
}
