/*
 * Saves a non-blank typed agent id and replaces this screen with MapsActivity; a blank entry only
 * reddens the field's hint and stays here.
 */
package com.garnovo.bigbosscash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

/** The launcher: saves the agent's id as "uid" in SharedPreferences "login", then opens MapsActivity. */
public class LoginActivity extends FragmentActivity {

    EditText agentIdInput;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        agentIdInput = findViewById(R.id.agentId);
        Button loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes an all-space entry count as empty and keeps spaces out of the saved
                // id.
                String uid = agentIdInput.getText().toString().trim();
                if (uid.length() == 0) {
                    agentIdInput.setHintTextColor(Color.RED);
                    return;
                }
                getSharedPreferences("login", MODE_PRIVATE).edit().putString("uid", uid).apply();
                startActivity(new Intent(LoginActivity.this, MapsActivity.class));
                // finish() takes the login screen off the back stack, so Back from the map does
                // not return to it.
                finish();
            }
        });
    }
}
