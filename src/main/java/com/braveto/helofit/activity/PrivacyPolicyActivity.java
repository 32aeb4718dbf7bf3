/*
 * Writes the local acceptance flag before anything else, so it is set even if the network call
 * later fails. The profile update is queued without waiting for it, and the screen is left at
 * once. The server's reply only reaches the log and changes nothing in the app.
 */
package com.braveto.helofit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.braveto.connector.SafePreferences;
import com.braveto.helofit.R;
import com.braveto.helofit.utils.AppPreferences;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the privacy policy. Accepting stores "Accepted" (read by HeloFitWelcome), sends tcFlag 1 to
 * the profile script and goes on to the motivation screen.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.btn_accept_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().setbool("Accepted", true);
                String userId = "0";
                // If reading the secure store throws, userId stays "0" and the update is still
                // sent with that id.
                try {
                    userId = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Call<JsonObject> call = RetrofitObject.getInstance().create(RetroJson.class)
                        .profile_update_special("update_profile", userId, "1");
                // enqueue runs the call in the background. Neither callback changes state, so a
                // failed call leaves the server flag unset while the local flag is already true.
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Log.d("PrivacyPolicy", "tcFlag sent: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.e("PrivacyPolicy", t.toString());
                    }
                });
                // finish takes this screen off the back stack, so Back from the motivation screen
                // does not come here again.
                startActivity(new Intent(PrivacyPolicyActivity.this, HeloFitMotivation.class));
                finish();
            }
        });
    }
}
