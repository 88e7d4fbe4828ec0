/*
 * Checks that channel 103 asks for a subscription instead of playing, that accepting opens
 * PaymentGatewayActivity, and that coming back without paying asks again.
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest extends HomeTest {

    private static final String ALERT = "Subscription required to watch this channel. Do you want to subscribe now?";

    @Test
    public void unpaidChannelAsksForSubscriptionAndStaysUnpaid() {
        signIn();
        tapInRows(103);
        run.tap("play_imageView");
        assertEquals(ALERT, AppRun.dialogMessage());
        assertFalse(home.videoPlaying);
        run.dialogButton(android.R.id.button1);
        assertTrue(run.top() instanceof PaymentGatewayActivity);

        // Backing out of payment leaves the channel unpaid, so a second tap on play shows the same
        // alert and still plays nothing.
        run.top().onBackPressed();
        run.settle();
        assertEquals(home, run.top());
        run.tap("play_imageView");
        assertEquals(ALERT, AppRun.dialogMessage());
        assertFalse(home.videoPlaying);
    }
}
