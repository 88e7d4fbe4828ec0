/*
 * Drives the signed-in home screen through simulated connectivity changes and checks what the user
 * sees, then checks how NetworkUtil classifies single active-network states. The UI tests switch
 * the network with run.setNetwork and then call run.settle, so the queued connectivity work runs
 * before any view is read. The status helper replaces the shadow ConnectivityManager's active
 * network and asks NetworkUtil to classify it. Each call in connectivityStatuses therefore stands
 * alone.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lantatia.ott.player.DemoPlayer;
import com.lantatia.ott.util.NetworkUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class NetworkTest extends HomeTest {

    @Test
    public void noNetworkScreenWhileOffline() {
        signIn();
        // Without settle the change would not yet be delivered, and the layouts would still show
        // their online state.
        run.setNetwork(false);
        run.settle();
        assertEquals(View.VISIBLE, run.view("no_network_layout").getVisibility());
        assertEquals(View.GONE, run.view("container_body").getVisibility());
        assertFalse(home.getSupportActionBar().isShowing());

        run.setNetwork(true);
        run.settle();
        assertEquals(View.GONE, run.view("no_network_layout").getVisibility());
        assertEquals(View.VISIBLE, run.view("container_body").getVisibility());
        assertTrue(home.getSupportActionBar().isShowing());
    }

    @Test
    public void playbackStopsOfflineAndResumesOnReconnect() {
        signIn();
        run.tap("play_imageView");
        run.setNetwork(false);
        run.settle();
        // Going offline releases the player, so the activity's private player field, read by
        // reflection, must be null.
        assertNull(ReflectionHelpers.getField(home, "player"));
        run.setNetwork(true);
        run.settle();
        // Reconnecting builds a new player that is already playing, and the activity asks for
        // sensor landscape orientation.
        DemoPlayer player = ReflectionHelpers.getField(home, "player");
        assertTrue(player.getPlayerControl().isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.getRequestedOrientation());
    }

    /**
     * A negative type installs no active network at all. Any other type gets a NetworkInfo with
     * subtype 0, marked available, whose detailed and coarse states both follow connected. For
     * example, status(-1, false) sets a null network, and status(TYPE_WIFI, false) sets a
     * disconnected Wi-Fi network.
     */
    private static int status(int type, boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return NetworkUtil.getConnectivityStatusString(context);
    }

    @Test
    public void connectivityStatuses() {
        assertEquals(NetworkUtil.TYPE_WIFI, status(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(NetworkUtil.TYPE_MOBILE, status(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(NetworkUtil.TYPE_NOT_CONNECTED, status(ConnectivityManager.TYPE_WIFI, false));
        // Ethernet counts as not connected even when it is up, so only Wi-Fi and mobile report a
        // connected type.
        assertEquals(NetworkUtil.TYPE_NOT_CONNECTED, status(ConnectivityManager.TYPE_ETHERNET, true));
        assertEquals(NetworkUtil.TYPE_NOT_CONNECTED, status(-1, false));
    }
}
