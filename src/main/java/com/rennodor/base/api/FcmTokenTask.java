/*
 * Fetches the Firebase instance-ID token on a background thread and passes it to a TokenCallback
 * on the UI thread. If the task is cancelled, it shows the network error and finishes the context
 * instead, which is cast to Activity, so callers must pass an Activity.
 */
package com.rennodor.base.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.food.hottv6.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rennodor.base.callback.TokenCallback;

public class FcmTokenTask extends AsyncTask<Void, Void, String> {
    private TokenCallback callback;
    private Context context;

    public FcmTokenTask(Context activity, TokenCallback callback) {
        this.callback = callback;
        this.context = activity;
    }

    protected String doInBackground(Void... params) {
        String token = "";
        // Any exception leaves the empty string in place, so callers get "" rather than an error
        // and must treat empty and null alike as "no token".
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception ignored) {
        }

        return token;
    }

    @Override
    protected void onCancelled(String token) {
        super.onCancelled(token);
        Toast.makeText(context, context.getResources().getString(R.string.network_error2), Toast.LENGTH_SHORT).show();
        ((Activity) context).finish();
    }

    @Override
    protected void onPostExecute(String token) {
        super.onPostExecute(token);
        callback.onTokenReceived(token);
    }
}
