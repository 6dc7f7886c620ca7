/*
 * Makes one request per hop with automatic redirects off, reading the status and the Location
 * header and resolving the next URL against the current one. It stops at the first reply that is
 * not a 3xx with a Location. A final status under 400 gives the address. Anything else, including
 * an exception or too many hops, ends as null, and onPostExecute turns null into a toast instead
 * of a callback.
 */
package com.rennodor.base.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.food.hottv6.R;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts as soon as it is built: follows the link's redirects off the main thread and hands the
 * address it ends at to the callback on the main thread. A failed load shows network_error2.
 */
public class LinkPreviewTask extends AsyncTask<String, Void, String> {
    private static final int MAX_REDIRECTS = 10;
    private Context context;
    private LinkPreviewCallback callback;

    public LinkPreviewTask(Context context, String url, LinkPreviewCallback callback) {
        this.context = context;
        this.callback = callback;
        execute(url);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            // Allows eleven requests, the start plus ten redirects; if the eleventh reply is still
            // a redirect, the loop ends and the result is null.
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (code < 300 || code >= 400 || location == null) {
                    // For example, a 301 to /a followed by a 200 returns the resolved /a address,
                    // while a 404 returns null.
                    return code < 400 ? url.toString() : null;
                }
                url = new URL(url, location);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(String url) {
        if (url == null) {
            Toast.makeText(context, context.getResources().getString(R.string.network_error2), Toast.LENGTH_SHORT).show();
        } else {
            callback.onResult(url);
        }
    }
}
