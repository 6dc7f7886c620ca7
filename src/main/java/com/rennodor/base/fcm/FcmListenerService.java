package com.rennodor.base.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    private Context context;
    @Override
    public void onMessageReceived(RemoteMessage message) {
        context = this;
        Map<String, String> data = message.getData();
        Log.d("Msg","Msg:"+data.get("msg"));
        Intent myIntent = new Intent(context, MessageRecevie.class);
        myIntent.setAction("MessageRecevie");
        // Missing keys become "" rather than null, because the receiver calls isEmpty() on msg.
        // The action string must match the one MessageRecevie checks.
        myIntent.putExtra("msg", data.get("msg") == null ? "" : data.get("msg").toString());
        myIntent.putExtra("type", data.get("type") == null ? "" : data.get("type").toString());
        myIntent.putExtra("url", data.get("url") == null ? "" : data.get("url").toString());
        sendBroadcast(myIntent);
    }
}
