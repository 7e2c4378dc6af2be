/*
 * Chains up to three asynchronous Retrofit calls, each started from the success callback of the
 * one before: registerDevice, then getToken, then getMainContent. Every request is a string map
 * carrying a Method name and the restaurant id read from resources. A reply counts as success only
 * when its body is present and its error field equals the string "false". Anything else, including
 * transport failures, goes to onError.
 */
package com.misano.ebs.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.DB;
import com.misano.ebs.ServerAuthentication;
import com.misano.ebs.application.MyApplication;
import com.misano.ebs.rest.ApiClient;
import com.misano.ebs.rest.ApiInterface;
import com.misano.ebs.rest.models.RegisterDevice;
import com.misano.ebs.rest.models.Token;
import com.misano.ebs.rest.models.TopLevelCMS;
import com.misano.ebs.utils.PrefsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. Registers the device once (its client_id kept in the settings table), gets a fresh
 * access token and the CMS pages, then opens MainActivity, which reads all of them in onCreate.
 * Any failure shows the network toast and closes the app.
 */
public class SplashActivity extends Activity {

    /**
     * The Retrofit service interface for the server's API.
     */
    private ApiInterface mApiInterface;
    private ServerAuthentication mServerAuthentication;
    /**
     * The restaurant id from the string resource ResId. It is read once in onCreate and sent with
     * every request.
     */
    private String resId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrofit's Android callbacks run on the main thread, so the callbacks below can start
        // activities and show toasts directly.
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        mServerAuthentication = new ServerAuthentication();
        resId = getResources().getText(R.string.ResId).toString();

        // A device registered earlier reuses its stored client id and goes straight to the token
        // request. A new device first registers a random UUID.
        if (mServerAuthentication.isRegister(this)) {
            getToken(getClientId());
        } else {
            // The UUID is stored only after the server accepts it. If registration fails, the next
            // launch tries again with a new UUID.
            registerDevice(UUID.randomUUID().toString());
        }
    }

    private void registerDevice(final String uuid) {
        Map<String, String> mValues = new HashMap<>();
        mValues.put("Method", "registerDevice");
        mValues.put("client_id", uuid);
        mValues.put("ResId", resId);

        mApiInterface.registerDevice(mValues).enqueue(new Callback<RegisterDevice>() {
            @Override
            public void onResponse(Call<RegisterDevice> call, Response<RegisterDevice> response) {
                // A null body, which covers non-2xx replies and replies that could not be parsed,
                // fails here. So does any error value other than exactly "false".
                if (response.body() != null && "false".equals(response.body().getError())) {
                    // The client id is persisted before the token request, so a later failure does
                    // not cause a second registration on the next launch.
                    mServerAuthentication.registerDevice(SplashActivity.this, uuid);
                    getToken(uuid);
                } else {
                    onError(null);
                }
            }

            @Override
            public void onFailure(Call<RegisterDevice> call, Throwable t) {
                onError(t);
            }
        });
    }

    private void getToken(String clientId) {
        Map<String, String> mValues = new HashMap<>();
        mValues.put("Method", "getToken");
        mValues.put("client_id", clientId);
        mValues.put("ResId", resId);

        mApiInterface.getToken(mValues).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.body() != null && "false".equals(response.body().getError())) {
                    String token = response.body().getAccessToken();
                    // The token is kept in two places: in preferences under "AccessToken", which
                    // RegistrationIntentService reads, and through ServerAuthentication.
                    new PrefsUtils(SplashActivity.this).putString("AccessToken", token);
                    mServerAuthentication.addToken(SplashActivity.this, token);
                    getMainContent(token);
                } else {
                    onError(null);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                onError(t);
            }
        });
    }

    private void getMainContent(String token) {
        Map<String, String> mValues = new HashMap<>();
        mValues.put("Method", "getMainContent");
        mValues.put("ResId", resId);
        mValues.put("access_token", token);

        mApiInterface.getMainContent(mValues).enqueue(new Callback<TopLevelCMS>() {
            @Override
            public void onResponse(Call<TopLevelCMS> call, Response<TopLevelCMS> response) {
                // A successful reply without a pages list is also treated as a failure.
                if (response.body() != null && "false".equals(response.body().getError())
                        && response.body().getPages() != null) {
                    ((MyApplication) getApplicationContext()).setData(response.body().getPages());
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing removes the splash screen from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onFailure(Call<TopLevelCMS> call, Throwable t) {
                onError(t);
            }
        });
    }

    /**
     * t is null when the server answered but refused; it is non-null for a transport or parsing
     * failure. Only the latter has a stack trace to print.
     */
    private void onError(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
        Toast.makeText(this, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The value of the settings row "client_id" that ServerAuthentication.registerDevice stored.
     */
    private String getClientId() {
        // Stays "" when no settings row is named client_id.
        String clientId = "";
        DB myDB = new DB(this);
        // Rows are scanned in cursor order until the first one whose name column equals client_id.
        // Column 0 is the name and column 1 is the value, matching the order of the projection.
        Cursor c = myDB.viewall("settings", new String[] { "name", "value" });
        while (c.moveToNext()) {
            if (c.getString(0).equals("client_id")) {
                clientId = c.getString(1);
                break;
            }
        }
        // The cursor is closed before the database that owns it.
        c.close();
        myDB.closeDB();
        return clientId;
    }
}
