/*
 * Hosts a SpecificConversationFragment that receives this activity's intent extras, and blanks the
 * screen while the phone is held to the ear. The ProximityListener methods switch this on and off.
 * startProximity registers for proximity readings. A reading of distance zero while audio goes to
 * the earpiece hides the content and blacks out the background, and any other reading on the
 * earpiece restores them. stopProximity, which onStop also runs, restores the screen and
 * unregisters the listener.
 */
package com.calranor.storage.activities.recordings;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.interfaces.ProximityListener;
import com.calranor.managers.PermissionManager;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.OutputUtils;

public class SpecificConversationActivity extends BaseActivity implements SensorEventListener, ProximityListener {

    private final SpecificConversationFragment specificConversationFragment = new SpecificConversationFragment();

    @BindView(R.id.content_frame)
    LinearLayout content;

    @BindView(R.id.background)
    RelativeLayout background;

    private FragmentManager fm;

    private SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The launching intent's extras become the fragment's arguments before the fragment is
        // added to the layout.
        specificConversationFragment.setArguments(getIntent().getExtras());
        fm = this.getSupportFragmentManager();
        // replace swaps out whatever R.id.content holds, so the fragment is never stacked on top
        // of another one in that container.
        fm.beginTransaction().replace(R.id.content, specificConversationFragment).commit();
    }

    /**
     * The layout must contain content_frame and background, because the activity's bindings for
     * both views are required.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.specific_conversation_activity_layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        try {
            // Only the write-files request is looked at, and only when at least one result came
            // back; an empty result array means the request was interrupted.
            if (grantResults.length > 0 && requestCode == PermissionManager.PERMISSIONS_REQUEST_WRITE_FILES) {
                final int grantedPermission = grantResults[0];
            }
        }catch(ArrayIndexOutOfBoundsException exception){
            AppUtils.log(this, exception.getMessage());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing on this screen.
        return false;
    }

    /**
     * Makes the screen look off without releasing the window: fullscreen flag, hidden content and
     * a black background.
     */
    public void turnOffScreen(){
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            content.setVisibility(View.INVISIBLE);
            background.setBackgroundColor(Color.BLACK);
        }catch(Exception e){
            // Failures are logged to Crashlytics and not rethrown, so a sensor event can't crash
            // the activity.
            Crashlytics.logException(e);
        }
    }

    public void turnOnScreen(){
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            content.setVisibility(View.VISIBLE);
            background.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        }catch(Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void stopProximity() {
        // The screen is restored before unregistering, so the display is never left black once
        // readings stop.
        turnOnScreen();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void startProximity() {
        // Readings arrive in onSensorChanged at normal delay until stopProximity unregisters this
        // listener.
        Sensor mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // For a proximity sensor, values[0] is the distance, and exactly 0 is treated as near. Any
        // non-zero reading counts as far.
        float distance = event.values[0];
        // When output is not the earpiece, readings are ignored and the screen keeps its current
        // state.
        if(OutputUtils.isOutputEarpiece()) {
            if (distance == 0) {
                turnOffScreen();
            } else {
                turnOnScreen();
            }
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Releases the sensor whenever the activity leaves the screen, and leaves the views
        // restored for its return.
        stopProximity();
    }

}
