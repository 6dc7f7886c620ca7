/*
 * The caller builds the task with a context and a callback and runs execute. doInBackground asks
 * Google Play services for the id, and AsyncTask delivers the result to onPostExecute on the main
 * thread.
 */
package com.rennodor.base.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rennodor.base.callback.AdIdCallback;

/**
 * Fetches the advertising id off the main thread and hands it to the callback on the main thread;
 * a failure yields the empty string.
 */
public class AdIdTask extends AsyncTask<Void, Void, String> {
    private AdIdCallback callback;
    private Context context;

    public AdIdTask(Context context, AdIdCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    protected String doInBackground(Void... params) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String id) {
        super.onPostExecute(id);
        callback.onAdIdReceived(id);
    }
}
