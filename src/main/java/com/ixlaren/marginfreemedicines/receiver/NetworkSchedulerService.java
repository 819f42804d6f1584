/*
 * Keeps a ConnectivityReceiver registered for connectivity broadcasts for as long as this service
 * object lives: it registers in onCreate and unregisters in onDestroy, while the job and start
 * callbacks do no work of their own.
 */
package com.ixlaren.marginfreemedicines.receiver;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Keeps the connectivity receiver registered while the app runs, as a scheduled job and as a
 * started service.
 */
public class NetworkSchedulerService extends JobService {

    private ConnectivityReceiver mConnectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mConnectivityReceiver = new ConnectivityReceiver();
        // Registration here must stay paired with the unregister in onDestroy.
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mConnectivityReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // True tells the job scheduler the job is still running.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks for the job to be rescheduled after it is stopped.
        return true;
    }
}
