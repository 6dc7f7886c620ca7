/*
 * Has no layout: onCreate builds a plain-text send intent, opens the chooser and finishes at once,
 * so the user returns to the previous screen after choosing.
 */
package com.rennodor.base.ui;

import android.content.Intent;
import android.os.Bundle;

import com.rennodor.base.BaseActivity;

/**
 * Shares the title ("msg") and the link ("url") it is handed through the system chooser, then
 * closes.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // A missing extra becomes the text "null" through string concatenation.
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("msg") + "\n" + getIntent().getStringExtra("url"));
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
