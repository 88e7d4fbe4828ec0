/*
 * Exercises the Movies section, drawer row 2: the category rows and a movie's detail panel with
 * its counts and similar titles. Like, dislike and favourite taps are checked against what the
 * server records, preview and full playback against their AMS messages, and back presses against
 * the path out to Home. A movie's view id is its movie id, and text looks up detail views by
 * resource name. Other tests cover a rating kept after reopening, a load held while the app is
 * left, a favourite set on the server beforehand, and the stream URL vodSearch picks for each
 * movie.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatia.ott.player.DemoPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MoviesTest extends HomeTest {

    private void openMovie(int id) {
        tap(run.view("vod_movies").findViewById(id));
    }

    private String text(String id) {
        // getIdentifier resolves the id name at run time, so a test can name any detail view by
        // string.
        View detail = run.view("vod_desc_scroll");
        return ((TextView) detail.findViewById(detail.getResources().getIdentifier(id, "id", detail.getContext().getPackageName())))
                .getText().toString();
    }

    /** The detail's image labelled so (the favourite star takes the movie's id as its view id). */
    private ImageView labelled(String description) {
        // The star is found by its content description, since its view id is the movie id; get(0)
        // fails if nothing matches.
        ArrayList<View> found = new ArrayList<>();
        run.view("vod_desc_scroll").findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (ImageView) found.get(0);
    }

    private static int image(ImageView view) {
        // The shadow reports the resource the drawable was built from, so tests can compare it
        // with R ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the server's AMS log as JSON text, or an empty string on any failure, which makes an
     * await check false and keeps it polling.
     */
    private static String ams() {
        try {
            return AppRun.server("/operator/state", null).getJSONArray("ams").toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void browseDetailRateFavouriteAndPlayPreview() throws Exception {
        signIn();
        showMovies();
        List<String> rows = run.screenTexts();
        assertTrue(rows.toString(), rows.containsAll(List.of("Drama", "Action", "Comedy", "Summit", "Night Shift")));

        openMovie(204);
        // The year follows a space inside the parenthesis, and the category names end with a
        // space.
        assertEquals("Summit ( 2023)", text("movie_name"));
        assertEquals("Action | Drama ", text("category_names"));
        assertEquals("2 hrs 11 mins", text("movie_duration"));
        assertEquals("Two climbers, one storm, no way down.", text("movie_synopsis"));
        assertEquals("Director : S. Nakamura", text("movieDirector"));
        assertEquals("Starring : E. Novak, P. Okoye", text("movieCastCrew"));
        // The three values are the like, dislike and view counts.
        assertEquals(List.of("210", "9", "510"), List.of(text("movieLikeCount"), text("movieDisLikeCount"), text("movieViewCount")));
        List<String> similar = AppRun.texts(run.view("similarMovieList"), new ArrayList<>(), false);
        assertTrue(similar.toString(), similar.containsAll(List.of("Fast Lane", "Night Shift", "Harbour Lights", "Second Chances")));

        // A like raises the count from 210 to 211, and the server must record {"204":"Like"}
        // together with the favourite [204].
        run.tap("movie_likes");
        assertEquals("211", text("movieLikeCount"));
        tap(labelled("Favourite"));
        assertEquals(R.drawable.fav_selected, image(labelled("Favourite")));
        assertTrue(run.await(() -> recorded("likes").equals("{\"204\":\"Like\"}") && recorded("favourites").equals("[204]"), 20000));

        run.tap("movie_image");
        assertTrue(home.isLandscape);
        assertTrue(home.getPlaybackUrl().endsWith("/streams/vod/summit-preview.mp4"));
        assertTrue(run.await(() -> ams().contains("\"command\":\"MOVIE\",\"subject\":\"204\",\"action\":\"PLAYSTART\""), 20000));
        // After 30 seconds the app is left and reopened, and the player's position must be at
        // least 30000 ms.
        run.advance(Duration.ofSeconds(30));
        run.leaveAndReturn();
        assertTrue(ReflectionHelpers.<DemoPlayer>getField(home, "player").getCurrentPosition() >= 30000);

        home.onBackPressed();
        run.settle();
        home.onBackPressed();
        run.settle();
        // Within the parent of the "Action" label, the row's More view has id 11.
        tap(((View) withText(run.view("vod_movies"), "Action").getParent()).findViewById(11));
        assertEquals("Action", ((TextView) run.view("detailed_cat_name")).getText().toString());
        assertTrue(run.await(() -> AppRun.texts(run.view("detailed_vod_scroll"), new ArrayList<>(), false)
                .containsAll(List.of("Fast Lane", "Summit", "Night Shift")), 5000));

        tap(run.view("detailed_vod_scroll").findViewById(202)); // a tile plays its movie at once
        assertEquals("Fast Lane ( 2021)", text("movie_name"));
        assertTrue(run.await(() -> ams().contains("\"command\":\"MOVIE\",\"subject\":\"202\",\"action\":\"PLAYSTART\""), 20000));
        // Back from playback returns to the detail and logs PLAYSTOP; play_imageView then plays
        // again, so two PLAYSTARTs must be logged.
        home.onBackPressed();
        run.settle();
        assertEquals(View.VISIBLE, run.view("vod_desc_scroll").getVisibility());
        assertTrue(amsReceived(1, "PLAYSTOP", "202"));
        run.tap("play_imageView");
        assertTrue(amsReceived(2, "PLAYSTART", "202"));
        home.onBackPressed();
        run.settle();
        // Each later back press steps out one level: from the detail to the category list, then to
        // the movie rows, then to Home.
        home.onBackPressed();
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(run.view("detailed_vod").getVisibility(), run.view("vod_desc_scroll").getVisibility()));
        home.onBackPressed();
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(run.view("detailed_vod").getVisibility(), run.view("vod_movies_scroll_view").getVisibility()));
        home.onBackPressed();
        run.settle();
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void ratingKeptWhenMoviesReopen() throws Exception {
        signIn();
        showMovies();
        openMovie(201);
        // Two dislike taps must leave the counts at 41 and 3 and the recorded rating at Like. The
        // same must hold after reopening the detail and after reloading Movies through drawer row
        // 4.
        run.tap("movie_dislikes");
        run.tap("movie_dislikes");
        assertEquals(List.of("41", "3"), List.of(text("movieLikeCount"), text("movieDisLikeCount")));
        assertTrue(run.await(() -> recorded("likes").equals("{\"201\":\"Like\"}"), 20000));

        run.top().onBackPressed();
        run.settle();
        openMovie(201);
        assertEquals(List.of(R.drawable.like_enable, R.drawable.dislikes), List.of(image(run.view("movie_likes")), image(run.view("movie_dislikes"))));
        assertEquals(List.of("41", "3"), List.of(text("movieLikeCount"), text("movieDisLikeCount")));
        drawer(4);
        drawer(2);
        assertTrue(run.await(() -> run.view("vod_movies").findViewById(201) != null, 20000));
        openMovie(201);
        assertEquals(List.of(R.drawable.like_enable, R.drawable.dislikes), List.of(image(run.view("movie_likes")), image(run.view("movie_dislikes"))));
        assertEquals(List.of("41", "3"), List.of(text("movieLikeCount"), text("movieDisLikeCount")));
    }

    @Test
    public void loadStoppedByLeavingTheAppGoesOnOnReturn() {
        signIn();
        run.advance(Duration.ofSeconds(4));
        CountDownLatch load = AppRun.holdBackground(); // the load is still under way when the user leaves
        drawer(2);
        run.leaveAndReturn();
        // The held load is released only after the return, and once background work drains,
        // vod_loading must be hidden and the rows filled.
        load.countDown();
        run.finishBackground();
        assertEquals(View.GONE, run.view("vod_loading").getVisibility());
        assertTrue(((ViewGroup) run.view("vod_movies")).getChildCount() > 0);
    }

    @Test
    public void favouriteFromServerShownAndToggled() throws Exception {
        signIn();
        // Posting to the favourites endpoint puts 203 on the server's list before Movies loads, so
        // the detail opens with the star selected and each tap flips both the icon and the
        // recorded list.
        AppRun.server("/appserver/rest/" + home.getSessionId() + "/vod/favourites",
                "{\"favourite\":[{\"serviceassetid\":203,\"isFavourite\":true}]}");
        showMovies();
        openMovie(203);
        assertEquals(R.drawable.fav_selected, image(labelled("Favourite")));
        tap(labelled("Favourite"));
        assertEquals(R.drawable.fav, image(labelled("Favourite")));
        assertTrue(run.await(() -> recorded("favourites").equals("[]"), 20000));
        tap(labelled("Favourite"));
        assertEquals(R.drawable.fav_selected, image(labelled("Favourite")));
        assertTrue(run.await(() -> recorded("favourites").equals("[203]"), 20000));
    }

    @Test
    public void purchaseDecidesStreamAndPlayback() throws Exception {
        signIn();
        showMovies();
        // The Backup profile added to 201 must not change its stream: vodSearch must give
        // harbour.mp4 for 201, fastlane.m3u8 for 202 and the Summit preview for 204.
        addOtherProfile(home.getMoviesList(), "id", 201, "playbackStreamProfile");
        home.vodSearch(201);
        assertTrue(home.getPlaybackUrl().endsWith("/streams/vod/harbour.mp4"));
        home.vodSearch(202);
        assertTrue(home.getPlaybackUrl().endsWith("/streams/vod/fastlane.m3u8"));
        home.vodSearch(204);
        assertTrue(home.getPlaybackUrl().endsWith("/streams/vod/summit-preview.mp4"));

        openMovie(204);
        // Tapping play for 204 must open no dialog and play the same preview URL.
        tap(home.playIconImageView);
        assertNull(AppRun.dialog());
        assertTrue(home.videoPlaying && home.getPlaybackUrl().endsWith("/streams/vod/summit-preview.mp4"));
    }
}
