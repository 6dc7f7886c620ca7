/*
 * Turns each incoming FCM data message into a broadcast to MessageRecevie with action
 * "MessageRecevie", copying the msg, type and url keys.
 */
package com.rennodor.base.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Log.d("Msg","Msg:"+data.get("msg"));
        Intent myIntent = new Intent(this, MessageRecevie.class);
        myIntent.setAction("MessageRecevie");
        // Missing keys become empty strings, so the receiver never reads null extras; an empty msg
        // later means no notification is shown.
        myIntent.putExtra("msg", data.get("msg") == null ? "" : data.get("msg"));
        myIntent.putExtra("type", data.get("type") == null ? "" : data.get("type"));
        myIntent.putExtra("url", data.get("url") == null ? "" : data.get("url"));
        sendBroadcast(myIntent);
    }
}
