/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), which is
 * not served here: a received push message and its data map.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
