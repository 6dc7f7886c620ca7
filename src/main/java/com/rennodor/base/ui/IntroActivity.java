/*
 * Startup gate that registers the device with the server before the main screen opens. onCreate
 * clears the badge, then either requests an FCM token through FcmTokenTask with retries or reuses
 * the token saved under "RegId". loadDeviceId picks a device id, and sendRegistration posts it
 * with the token through FcmResult. The reply decides whether to force an update, open a web page,
 * or save server settings and start MainActivity; failures toast and close. Back presses are
 * ignored throughout.
 */
package com.rennodor.base.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.food.hottv6.R;
import com.rennodor.base.BaseActivity;
import com.rennodor.base.PrefUtil;
import com.rennodor.base.api.AdIdTask;
import com.rennodor.base.api.FcmTokenTask;
import com.rennodor.base.api.ServerApi;
import com.rennodor.base.callback.AdIdCallback;
import com.rennodor.base.callback.TokenCallback;
import com.rennodor.base.response.Response_GCM;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends BaseActivity {
    /**
     * Counts token attempts for this activity instance, so the limit of 10 applies per launch.
     */
    private int retryCount;
    private TokenCallback tokenCallback;
    private AdIdCallback adIdCallback;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
    }

    private void requestToken() {

        // Kept in a field because the retry Runnable starts a fresh FcmTokenTask with this same
        // callback.
        tokenCallback = new TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                // The count rises before the check. Attempts 1–9 with no token each schedule
                // another try one second later; the 10th shows the error and finishes.
                retryCount++;
                if (token != null && !token.isEmpty()) {
                    // Saving the token lets later launches skip the request, since onCreate checks
                    // "RegId".
                    PrefUtil.putString(IntroActivity.this, "RegId", token);
                    loadDeviceId();
                } else {
                    if (retryCount < 10) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                new FcmTokenTask(IntroActivity.this, tokenCallback).execute();
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error2),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        };

        new FcmTokenTask(this, tokenCallback).execute();

    }

    private void loadDeviceId() {
        try {
            // A null or empty ANDROID_ID sends the literal "empty"; only an exception falls back
            // to AdIdTask, whose result is sent as is.
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            sendRegistration(androidId == null || androidId.isEmpty() ? "empty" : androidId);
        } catch (Exception e) {
            adIdCallback = new AdIdCallback() {
                @Override
                public void onAdIdReceived(String id) {
                    sendRegistration(id);
                }
            };
            new AdIdTask(this, adIdCallback).execute();
        }


    }

    private void sendRegistration(String id) {

        ServerApi api = apiFactory.create(ServerApi.class);
        // Sends fixed package, category and version strings with the device id and the stored
        // token; SubCat is empty.
        Call<Response_GCM> call = api.FcmResult("com.food.hottv6", id, PrefUtil.getString(this, "RegId"), "만물상 레시피","", "10.0");

        call.enqueue(new Callback<Response_GCM>() {

            @Override
            public void onFailure(Call<Response_GCM> call, Throwable t) {

                // Any call failure, such as no connection, shows the error and closes the intro.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error2),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(Call<Response_GCM> call, Response<Response_GCM> response) {

                // Status must equal "SUCESS" exactly; anything else, or an HTTP error with no body,
                // shows the network error and closes.
                if (response.body() != null && response.body().getStatus().equals("SUCESS")) {
                    // Any update value other than "false" blocks on a prompt that cannot be
                    // cancelled. The return skips the finish below, so the intro stays up until OK
                    // opens the store listing, or closes it where nothing can open that.
                    if (!response.body().getUpdate().equals("false")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("새로운 버전이 출시되었습니다.\n업데이트 후 재실행 해주세요.");
                        builder.setPositiveButton(getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.food.hottv6"));
                                    startActivity(browserIntent);
                                    finish();
                                } catch (Exception e) {
                                    finish();
                                }
                            }
                        });
                        builder.create().show();
                        return;
                    } else if (!response.body().getWeb().isEmpty()) {
                        if (!response.body().getWeb_msg().isEmpty())
                            Toast.makeText(getApplicationContext(), response.body().getWeb_msg(),
                                    Toast.LENGTH_SHORT).show();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().getWeb()));
                        startActivity(browserIntent);
                        return;
                    } else {
                        // Stores each server setting under its own preference key for later
                        // screens, then opens MainActivity; the finish below closes the intro.
                        PrefUtil.putString(IntroActivity.this, "type", response.body().getType());
                        PrefUtil.putString(IntroActivity.this, "key", response.body().getKey());
                        PrefUtil.putString(IntroActivity.this, "keyword", response.body().getKeyword());
                        PrefUtil.putString(IntroActivity.this, "banner", response.body().getBanner());
                        PrefUtil.putString(IntroActivity.this, "banner_img", response.body().getBanner_img());
                        PrefUtil.putString(IntroActivity.this, "banner_view", response.body().getBanner_view());
                        PrefUtil.putString(IntroActivity.this, "end_ad", response.body().getEnd_ad());
                        PrefUtil.putString(IntroActivity.this, "view", response.body().getView());
                        PrefUtil.putString(IntroActivity.this, "privacy", response.body().getPrivacy());
                        PrefUtil.putString(IntroActivity.this, "simple", response.body().getSimple());
                        PrefUtil.putString(IntroActivity.this, "screen", response.body().getScreen());
                        PrefUtil.putString(IntroActivity.this, "showad", response.body().getShowad());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error2),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        PrefUtil.init(this);
    
        try {
            // Launching resets the counter that MessageRecevie raises per notification.
            PrefUtil.putInt(getApplicationContext(), "BADGE", 0);
            PrefUtil.updateBadge(getApplicationContext(), PrefUtil.getInt(getApplicationContext(), "BADGE", 0));
        }catch (Exception ignored){}

        // An empty stored token means one must be fetched first; otherwise registration proceeds
        // with the saved token.
        if (PrefUtil.getString(this, "RegId").isEmpty()) {
            requestToken();
        } else {
            loadDeviceId();
        }
    }

}
