/*
 * Screen for the voicemail greeting. It loads a toolbar layout, places a new
 * VoicemailGreetingFragment into its content container and closes itself when the toolbar's
 * navigation button is pressed.
 */
package com.calranor.vvm.activities.greeting;

import android.os.Bundle;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class VoicemailGreetingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoicemailGreetingFragment voicemailGreetingFragment = new VoicemailGreetingFragment();
        // replace swaps out any fragment already in the container, so only one greeting fragment
        // is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, voicemailGreetingFragment).commit();

        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.empty_with_toolbar;
    }
}
