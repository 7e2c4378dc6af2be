/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), which is not served here. The push
 * token is a random UUID made once per install and kept in its own preferences file. Like the
 * library, getInstance() takes no Context: it uses the running app's Application, which the
 * platform's ActivityThread.currentApplication() (not in the public SDK, hence reflection) returns.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    public static FirebaseInstanceId getInstance() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FirebaseInstanceId((Context) application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
