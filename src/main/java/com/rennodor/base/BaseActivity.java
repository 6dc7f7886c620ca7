/*
 * Every screen extends this activity. On create it opens the like store and builds a Retrofit
 * client on the fixed server base path, both before the superclass's onCreate runs. A subclass can
 * move the client to another URL with setBaseUrl, and Gson converts the JSON bodies.
 */
package com.rennodor.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of every screen: the server API factory and the like store.
 */
public class BaseActivity extends AppCompatActivity {
    public Retrofit apiFactory;
    public DataBaseHelper database;

    /**
     * Rebuilds apiFactory on the given base URL. Replies are handed to the main thread.
     */
    public void setBaseUrl(String url) {
        final Handler handler = new Handler(Looper.getMainLooper());
        apiFactory = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(handler::post)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so anything that runs inside it, such as
        // restored fragments, already finds them.
        database = new DataBaseHelper(this);
        setBaseUrl("http://recipes.example/api/naverblog/");
        super.onCreate(savedInstanceState);
    }
}
