/*
 * Checks connectivity through ConnectivityManager's active network info. As a broadcast receiver,
 * it shows a short toast when no connected network is found while HpclApplication reports an
 * activity visible. Its static helper tells callers such as MyTaskActivity whether a connected
 * network is present right now.
 */
package com.quateto.myhpcl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // If HpclApplication reports no visible activity, the broadcast is ignored and no
            // toast appears.
            if (HpclApplication.isActivityVisible()) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                // A null active network means no network at all, so it counts as not connected.
                boolean isConnected = activeNetInfo != null && activeNetInfo.isConnected();


                if (!isConnected) {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    context.stopService(intent);

                }



            }
        } catch (Exception ex) {
            // Any exception thrown while handling the broadcast is printed and swallowed, so the
            // receiver always returns normally.
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network is non-null and
     * connected. Every other case, including no active network, gives false.
     */
    public static boolean isNetworkStatusAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }
        return false;

    }
}
