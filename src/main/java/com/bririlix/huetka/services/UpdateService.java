/*
 * Base for services that open one screen after a short pause. On each start command, a background
 * task sleeps for 200 ms. Back on the main thread, it calls the subclass's launchActivity and then
 * stopSelf. Subclasses supply only the screen to open.
 */
package com.bririlix.huetka.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

abstract class UpdateService extends Service {
    abstract void launchActivity();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new DelayTask().execute();
        // Returns the platform's default start mode. The service stops itself once the activity
        // has been launched.
        return super.onStartCommand(intent, flags, startId);
    }

    private class DelayTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // An interruption only cuts the wait short. The activity is still launched
                // afterwards.
                TimeUnit.MILLISECONDS.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            launchActivity();
            stopSelf();
        }
    }
}
