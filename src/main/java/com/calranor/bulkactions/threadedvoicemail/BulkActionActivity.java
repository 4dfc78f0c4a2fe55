/*
 * Hosts BulkActionVoicemailFragment for the phone number in the "otherPhoneNumber" intent extra.
 * The activity titles the toolbar with that number's contact name or its formatted number, and
 * loads contacts once the contacts permission is granted. As a ProximityListener, startProximity
 * registers for the proximity sensor. onSensorChanged then blanks the screen while the sensor
 * reads 0 and audio goes to the earpiece. stopProximity, also run from onStop, restores the screen
 * and unregisters.
 */
package com.calranor.bulkactions.threadedvoicemail;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.calranor.bulkactions.BulkActionVoicemailFragment;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.interfaces.ProximityListener;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PermissionManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.OutputUtils;

public class BulkActionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener, ProximityListener {
    
    private FragmentManager fm;
    private SensorManager mSensorManager;
    /**
     * Created with the activity; onCreate gives it its arguments before it is added.
     */
    private final BulkActionVoicemailFragment bulkActionFragment = new BulkActionVoicemailFragment();
    
    @BindView(R.id.background)
    View background;
    @BindView(R.id.content_frame)
    LinearLayout content;
    
    @Override
    public int getLayoutResourceId() {
        return R.layout.voicemail_bulk_activity_layout;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before content and background are used by the screen on/off methods.
        ButterKnife.bind(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        setNavigationToDashIcon(false);
        setBackButtonClickListener();
        Intent intent = getIntent();
        // A missing extra leaves the toolbar title unchanged.
        updateToolbarTitle(intent.getStringExtra("otherPhoneNumber"));
        // hand phone number (via bundle) over to bulkActionFragment
        Bundle bundle = new Bundle();
        bundle.putString("otherPhoneNumber", intent.getStringExtra("otherPhoneNumber"));
        bulkActionFragment.setArguments(bundle);
        
        final PermissionManager permissionManager = PermissionManager.getInstance(this);
        permissionManager.checkPermission(this, PermissionManager.PermissionEnum.READ_CONTACTS);

        fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            fm.beginTransaction().addToBackStack(null).add(R.id.content, bulkActionFragment).commit();
        }
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }
    
    public void setBackButtonClickListener(){
        setNavigationOnClickListener(view -> onBackPressed());
    }
    
    private void updateToolbarTitle(String phoneNumberString) {
        if (phoneNumberString == null) {
            return;
        }
        PhoneNumber phoneNumber = new PhoneNumber(phoneNumberString);
        Contact contact = ContactManager.getInstance(this).getContactByNumber(phoneNumber);
        // Falls back to the formatted number when no contact matches or the contact's name is
        // empty.
        if (contact == null || contact.getName().isEmpty()) {
            setToolbarTitle(phoneNumber.getFormattedNumber());
        } else {
            setToolbarTitle(contact.getNameAndType(phoneNumber));
        }
    }
    
    
    @Override
    public void onBackPressed() {
        AudioPlayerManager player = AudioPlayerManager.getInstance(this);
        // Clears the preparing file and finishes directly; super.onBackPressed is not called, so
        // the fragment back stack is never popped.
        player.setAudioFilePreparing(null);
        finish();
    }
    
    @Override
    public void onRequestPermissionsResult(int permsRequestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the contacts request is handled; a denial or an empty result leaves contacts
        // unloaded.
        if (grantResults.length > 0 && permsRequestCode == PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS) {
            if(grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED){
                ContactUtils.loadContacts(BulkActionActivity.this);
            }
        }
    }
    
    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    
    }
    
    /**
     * Hides the content and paints the background black; any failure is logged to Crashlytics
     * rather than thrown.
     */
    public void turnOffScreen(){
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
            content.setVisibility(View.INVISIBLE);
            background.setBackgroundColor(Color.BLACK);
        } catch (Exception e){
            Crashlytics.logException(e);
        }
    }
    public void turnOnScreen(){
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            background.setBackgroundColor(ContextCompat.getColor(BulkActionActivity.this, R.color.background_color));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Android reports proximity distance in centimetres, and only an exact 0 counts as
        // covered. Readings are ignored unless output goes to the earpiece.
        float distance = event.values[0];
        if (OutputUtils.isOutputEarpiece()) {
            if (distance == 0) {
                turnOffScreen();
            } else {
                turnOnScreen();
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Makes sure the sensor is released and the screen restored whenever the activity leaves
        // view.
        stopProximity();
    }
    
    
    @Override
    public void stopProximity(){
        turnOnScreen();
        mSensorManager.unregisterListener(this);
    }
    
    @Override
    public void startProximity(){
        // Registers this activity for the default proximity sensor at normal delay; readings
        // arrive in onSensorChanged until stopProximity.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
    }
}
