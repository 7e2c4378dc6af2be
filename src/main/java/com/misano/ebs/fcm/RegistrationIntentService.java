/*
 * Runs on the IntentService worker thread. It builds a sendRegistrationToServer map from the
 * current Firebase instance token and the access token stored under "AccessToken". It sends the
 * map with a blocking Retrofit execute. The result is only logged: the server's error field when a
 * body came back, otherwise the HTTP status. An IOException is logged as a warning and nothing is
 * retried.
 */
package com.misano.ebs.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.misano.ebs.rest.ApiClient;
import com.misano.ebs.rest.ApiInterface;
import com.misano.ebs.rest.models.FCM;
import com.misano.ebs.utils.PrefsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Sends this install's push token to the server with the stored access token.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * This also names the service's worker thread, through the superclass constructor.
     */
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> mValues = new HashMap<>();
        mValues.put("Method", "sendRegistrationToServer");
        // FirebaseInstanceId.getToken returns null while no token has been generated yet, in which
        // case the map carries a null token.
        mValues.put("token", FirebaseInstanceId.getInstance().getToken());
        mValues.put("access_token", new PrefsUtils(this).getString("AccessToken"));

        try {
            Response<FCM> response = ApiClient.getClient().create(ApiInterface.class)
                    .sendRegistrationToServer(mValues).execute();
            Log.d(TAG, "push token sent, error: "
                    + (response.body() != null ? response.body().getError() : "HTTP " + response.code()));
        } catch (IOException e) {
            Log.w(TAG, "push token not sent", e);
        }
    }
}
