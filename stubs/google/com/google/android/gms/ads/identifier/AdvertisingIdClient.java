// Stand-in for Google Play services' advertising id, which these machines lack: an id made once for
// this install and kept in the app's storage.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Unlike Play services, there is no thread check here; the real call throws
     * IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences store = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        if (!store.contains("id")) store.edit().putString("id", UUID.randomUUID().toString()).commit();
        return new Info(store.getString("id", ""));
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
