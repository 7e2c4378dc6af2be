package com.misano.ebs.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misano.ebs.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every push message received (data keys "title" and "body") for
 * NotificationInboxFragment.
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Key in the MainActivity.MY_PREFS file: a JSON array of {title, body}, oldest first.
     */
    private static final String MESSAGES = "messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        JSONArray messages = getMessages(this);
        try {
            messages.put(new JSONObject()
                    .put("title", remoteMessage.getData().get("title"))
                    .put("body", remoteMessage.getData().get("body")));
        } catch (JSONException e) {
            // put throws only for a null name
            throw new IllegalStateException(e);
        }
        new PrefsUtils(this).putString(MESSAGES, messages.toString());
    }

    public static JSONArray getMessages(Context context) {
        String stored = new PrefsUtils(context).getString(MESSAGES);
        if (stored.equals("")) {
            return new JSONArray();
        }
        try {
            return new JSONArray(stored);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
