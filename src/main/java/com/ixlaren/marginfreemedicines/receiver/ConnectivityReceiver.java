/*
 * Reports network changes to one listener held in a static field. The system delivers each
 * broadcast to onReceive, which checks the active network and passes the result on; the static
 * isConnected lets other code ask the same question at any time through the application instance.
 */
package com.ixlaren.marginfreemedicines.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the registered listener when the network comes or goes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Only one listener at a time; MyApplication.setConnectivityListener replaces whatever was
     * here.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before any listener is set are dropped.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(context, isConnected(context));
        }
    }

    public static boolean isConnected() {
        // Needs MyApplication.onCreate to have run, since it reads the stored instance.
        return isConnected(MyApplication.getInstance());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network still connecting already counts as connected; no active network gives false.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(Context context, boolean isConnected);
    }
}
