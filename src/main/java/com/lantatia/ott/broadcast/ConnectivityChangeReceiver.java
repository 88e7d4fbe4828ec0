/*
 * Receives connectivity changes, turns each into a status code via NetworkUtil and forwards it to
 * whichever CommonUtils or HomeActivity it was built with.
 */
package com.lantatia.ott.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantatia.ott.amazetv.CommonUtils;
import com.lantatia.ott.amazetv.HomeActivity;
import com.lantatia.ott.util.NetworkUtil;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private CommonUtils commonUtils;
    private HomeActivity homeActivity;

    public ConnectivityChangeReceiver(CommonUtils commonUtils) {
        this();
        this.commonUtils = commonUtils;
    }

    public ConnectivityChangeReceiver(HomeActivity homeActivity) {
        this();
        this.homeActivity = homeActivity;
    }

    public ConnectivityChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Either target may be null, and the no-argument constructor leaves both null, so a
        // receiver built that way forwards nothing.
        int networkStatus = NetworkUtil.getConnectivityStatusString(context);

        if (commonUtils != null) {
            commonUtils.updateNetworkStatus(networkStatus);
        }

        if (homeActivity != null) {
            homeActivity.updateNetworkStatus(networkStatus);
        }
    }
}
