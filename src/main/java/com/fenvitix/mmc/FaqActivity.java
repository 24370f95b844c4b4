/*
 * Shows a FAQ text taken from Firebase Remote Config and closes when OK is tapped. The view fields
 * are filled by FaqActivity_ViewBinding when ButterKnife.bind runs, so that call must come before
 * tvMessage or btnOk is used.
 */
package com.fenvitix.mmc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenvitix.mmc.device.AppUtils;

public class FaqActivity extends AppCompatActivity {

    TextView tvMessage;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        ButterKnife.bind(this);


        // The stored text holds literal backslash-n pairs, and replace turns each pair into a real
        // line break, so "A\\nB" is shown as two lines.
        tvMessage.setText(FirebaseRemoteConfig.getInstance().getString(AppUtils.FAQ_KEY).replace("\\n","\n"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
