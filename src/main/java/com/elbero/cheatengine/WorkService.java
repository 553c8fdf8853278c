package com.elbero.cheatengine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs the work at screen off and undoes it at screen on. The two screen broadcasts can only be
 * received by a receiver registered at run time, so this service holds it while it lives.
 */
public class WorkService extends Service {

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only screen off and screen on, so any other action here is screen
            // on.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                WorkSettings.screenOff(context);
                // Hibernation is only stopped at screen off; screen on leaves the stopped apps as
                // they are.
                WorkHibernation.stop(context);
                WorkCPU.work(context);
            } else {
                WorkSettings.screenOn(context);
                WorkCPU.stock(context);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must not outlive the service.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound: a bind request gets no binder.
        return null;
    }
}
