/*
 * Holds per-screen helper state: the last known network status, a session id and three separate
 * progress dialogs, plus an OK-only alert. Dialogs and alerts are built on the Activity from the
 * first constructor; the Fragment constructor leaves activity null.
 */
package com.lantatia.ott.amazetv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.lantatia.ott.util.NetworkUtil;

public class CommonUtils{
    private Activity activity;
    private Fragment fragment;
    /**
     * Stays not connected until a caller pushes a status through updateNetworkStatus.
     */
    private int networkStatus = NetworkUtil.TYPE_NOT_CONNECTED;
    private String sessionId;
    private ProgressDialog progressDialog;
    private ProgressDialog ltvprogressDialog;
    private ProgressDialog vodprogressDialog;

    public CommonUtils(Activity activity) {
        this.activity = activity;
    }

    public CommonUtils(Fragment fragment) {
        this.fragment = fragment;
    }

    public void updateNetworkStatus(int networkStatus)
    {
        this.networkStatus = networkStatus;
    }

    public int getNetworkStatus()
    {
        return networkStatus;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * Each call creates a new dialog and overwrites the field, so hideProgressDialog dismisses
     * only the latest one, and it needs a show first because the field starts null.
     */
    public void showProgressDialog(String data) {
        progressDialog = new ProgressDialog(activity, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(data);
        progressDialog.show();
    }

    public void hideProgressDialog()
    {
        progressDialog.dismiss();
    }

	/**
	 * Kept apart from progressDialog so this dialog can be shown and hidden without touching the
	 * general one; the same show-before-hide rule applies.
	 */
	public void showLtvUpdateDialog(String data) {
        ltvprogressDialog = new ProgressDialog(activity, R.style.AppTheme_Dark_Dialog);
        ltvprogressDialog.setIndeterminate(true);
        ltvprogressDialog.setMessage(data);
        ltvprogressDialog.show();
    }

    public void hideLtvUpdateDialog()
    {
        ltvprogressDialog.dismiss();
    }
	/**
	 * Same pattern as the other two dialogs, with its own field so it can overlap them.
	 */
	public void showVodUpdateDialog(String data) {
        vodprogressDialog = new ProgressDialog(activity, R.style.AppTheme_Dark_Dialog);
        vodprogressDialog.setIndeterminate(true);
        vodprogressDialog.setMessage(data);
        vodprogressDialog.show();
    }

    public void hideVodUpdateDialog()
    {
        vodprogressDialog.dismiss();
    }
	
    /**
     * The OK button only closes the dialog, and nothing is returned to the caller.
     */
    public void showAlert(String title, String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .show();
    }
}
