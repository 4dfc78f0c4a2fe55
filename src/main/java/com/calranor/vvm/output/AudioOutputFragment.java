/*
 * Shows a collapsible bottom banner for choosing where audio plays (earpiece, speaker, wired
 * headphones or Bluetooth), with a volume slider for the active stream. Every output change goes
 * through one of the *Set methods, which store the choice in OutputUtils, switch the speakerphone,
 * pick the stream the slider controls and send a local outputChanged broadcast; updateUI then
 * redraws label, icon, slider and list. Headset and Bluetooth events arrive through OutputReceiver
 * and BluetoothService callbacks, and Bluetooth state is re-read by passing this fragment to
 * BluetoothService.request, with the A2DP proxy handled in onA2DPProxyReceived. The service,
 * receiver and settings observer are attached in onResume and released in onPause.
 */
package com.calranor.vvm.output;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.vvm.R;
import com.calranor.vvm.services.BluetoothService;
import com.calranor.vvm.utils.OutputUtils;

import java.util.List;

public class AudioOutputFragment extends Fragment implements OutputReceiver.Callback, BluetoothService.Callback {

    private final static String TAG = AudioOutputFragment.class.getSimpleName();

    private AudioManager audioManager;

    private OutputReceiver outputReceiver;
    private BluetoothAdapter bluetoothAdapter;

    @BindView(R.id.output_banner_top_close) ImageView closeButton;
    @BindView(R.id.output_banner_top_text) TextView currentOutputText;
    @BindView(R.id.output_banner_top_icon) ImageView currentOutputIcon;
    @BindView(R.id.output_banner_seekbar) SeekBar volumeBar;
    @BindView(R.id.output_banner_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.output_banner_layout) View outputBannerLayout;
    @BindView(R.id.output_banner_top_layout) View topLayout;
    @BindView(R.id.output_banner_bottom_layout) View bottomLayout;
    @BindView(R.id.output_banner_dim_background) View dimBackground;

    private Handler bounceHandler;
    private Unbinder unbinder;
    /**
     * Stream whose volume the slider reads and sets; earpieceSet switches it to STREAM_VOICE_CALL,
     * while headphones, speaker and Bluetooth use STREAM_MUSIC.
     */
    private int currentStreamType = AudioManager.STREAM_MUSIC;
    /**
     * True while the banner is expanded; it shows the close button and makes a pending bounce hint
     * do nothing.
     */
    private boolean bannerShown;
    /**
     * Last known wired headset state; it picks the fallback when Bluetooth goes away and filters
     * repeated plug events.
     */
    private boolean areHeadphonesPlugged;
    /**
     * Name of the connected A2DP device, or null when none is known; a change from null to a name
     * is what moves output to Bluetooth.
     */
    private String currentBluetoothDevice;
    private BluetoothService bluetoothService;
    private SettingsContentObserver settingsContentObserver;
    private Context context;
    private OutputAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.output_banner_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Must be set before setupOutput, whose *Set calls switch the speakerphone on this
        // manager.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        topLayout.setOnClickListener(v -> toggleVisibility());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        outputReceiver = new OutputReceiver(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter needs its default rows before setupOutput, because updateUI calls
        // notifyDataSetChanged on it.
        adapter = new OutputAdapter(context, onOutputItemClickListener);
        adapter.addDefaultItems();
        recyclerView.setAdapter(adapter);
        // Reapplies the stored output to the audio system for this new view.
        setupOutput();

        dimBackground.setOnClickListener(v -> onDimBackgroundClicked());

        return view;
    }

    /**
     * One-time hint that the banner can be pulled up: 750 ms after scheduling, the collapsed
     * banner rises 180 px in 150 ms and bounces back in 600 ms, then OutputUtils records it so
     * onResume stops scheduling it. With a bottom layout 400 px tall, translationY goes from 400
     * to 220 and back to 400. The handler is kept so onPause can cancel it.
     */
    private void bounceView() {
        bounceHandler = new Handler();
        bounceHandler.postDelayed(() -> {
            // The delayed task can run after the view is gone or after the user opened the banner,
            // and must do nothing then.
            if (!isAdded() || outputBannerLayout == null || bannerShown) {
                return;
            }
            outputBannerLayout.animate()
                    .setDuration(150)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            outputBannerLayout.animate()
                                    .setDuration(600)
                                    .setInterpolator(new BounceInterpolator())
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            OutputUtils.setOutputBarBounced();
                                        }
                                    })
                                    .translationY(bottomLayout.getHeight());
                        }
                    })
                    .translationY(bottomLayout.getHeight() - 180);
        }, 750);
    }

    /**
     * Applies the A2DP devices reported by the proxy. With connected devices the last in the list
     * is taken, e.g. index 1 of two; output moves to Bluetooth only when no device was known
     * before, so an output picked while a device stays connected is kept. With none, output falls
     * back to headphones if plugged, else to earpiece or speaker. Once handled, the proxy is
     * closed through the adapter.
     */
    @Override
    public void onA2DPProxyReceived(int profile, BluetoothProfile proxy) {
        if (!isAdded()) {
            return;
        }
        if (profile == BluetoothProfile.A2DP) {
            BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
            List<BluetoothDevice> connectedDevices = bluetoothA2dp.getConnectedDevices();
            Log.i(TAG, "onA2DPProxyReceived: connected devices: " + connectedDevices);
            if (connectedDevices.size() > 0) {
                if (currentBluetoothDevice == null) {
                    bluetoothSet();
                }
                BluetoothDevice device = connectedDevices.get(connectedDevices.size() - 1);
                setCurrentBluetoothDevice(device.getName());
                adapter.bluetoothDeviceConnected(device.getName());
            } else {
                setCurrentBluetoothDevice(null);
                adapter.bluetoothDeviceDisconnected();
                if (areHeadphonesPlugged) {
                    headphonesSet();
                } else {
                    setDefaultOutput();
                }
            }
        }
        updateUI();
        bluetoothAdapter.closeProfileProxy(profile, proxy);
    }

    private void onDimBackgroundClicked() {
        dismiss();
    }

    /**
     * Fallback when no Bluetooth device remains: keeps earpiece if that is the stored output,
     * otherwise switches to speaker.
     */
    private void setDefaultOutput() {
        if (OutputUtils.isOutputEarpiece()) {
            earpieceSet();
        } else {
            speakerSet();
        }
    }

    /**
     * Checks the stored output in the order headphones, earpiece, speaker, Bluetooth and reapplies
     * the first match; if none matches nothing is set, currentStreamType stays STREAM_MUSIC and
     * updateUI shows the speaker label.
     */
    private void setupOutput() {
        if (OutputUtils.isOutputHeadphones()) {
            headphonesSet();
        } else if (OutputUtils.isOutputEarpiece()) {
            earpieceSet();
        } else if (OutputUtils.isOutputSpeaker()) {
            speakerSet();
        } else if (OutputUtils.isOutputBluetooth()) {
            bluetoothSet();
        }
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding with flags 0 does not create the service; startService does, and the connection
        // then delivers onServiceConnected.
        Intent intent = new Intent(context, BluetoothService.class);
        context.bindService(intent, serviceConnection, 0);
        context.startService(intent);

        // Watches Settings.System and its descendants so updateUI re-reads the volume whenever
        // system settings change.
        settingsContentObserver = new SettingsContentObserver(new Handler());
        context.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                settingsContentObserver);

        IntentFilter intentFilter = new IntentFilter();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset
        // state at once.
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(outputReceiver, intentFilter);

        // The hint keeps being scheduled until the banner has bounced or been opened once.
        if (!OutputUtils.hasOutputBarBounced()) {
            bounceView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapse the banner so it is not left open when the fragment comes back.
        dismiss();

        // Drop a bounce hint still waiting in its 750 ms delay.
        if (bounceHandler != null) {
            bounceHandler.removeCallbacksAndMessages(null);
        }

        // make sure that stopService is called before unbindService
        context.stopService(new Intent(context, BluetoothService.class));
        context.unbindService(serviceConnection);

        // Unregister the same instances registered in onResume; each resume creates a new
        // observer.
        context.getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
        context.unregisterReceiver(outputReceiver);
    }

    private void toggleVisibility() {
        if (!bannerShown) {
            show();
        } else {
            dismiss();
        }
    }

    /**
     * Expands the banner to translationY 0 over 200 ms with the dim layer behind it; opening it
     * also counts as the bounce hint having been seen. updateUI runs when the animation ends so
     * the close button appears once the banner is up.
     */
    public void show() {
        showDimBackground();
        bannerShown = true;
        OutputUtils.setOutputBarBounced();
        outputBannerLayout.animate()
                .setDuration(200)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateUI();
                    }
                })
                .translationY(0f);
    }

    /**
     * Collapses the banner by shifting it down by the bottom layout's height; updateUI runs first
     * so the close button hides at once.
     */
    public void dismiss() {
        hideDimBackground();
        bannerShown = false;
        updateUI();
        // setListener(null) clears the listener left by show or the bounce hint, since the
        // animator keeps it for later animations; without it their end actions would run again
        // after this one.
        outputBannerLayout.animate()
                .setDuration(200)
                .setInterpolator(new LinearInterpolator())
                .setListener(null)
                .translationY(bottomLayout.getHeight());
    }

    /**
     * Starts fully transparent so each show fades in to 62% opacity.
     */
    private void showDimBackground() {
        dimBackground.setAlpha(0);
        dimBackground.setVisibility(View.VISIBLE);
        dimBackground.animate()
                .setDuration(200)
                .alpha(0.62f)
                .setListener(null);
    }

    /**
     * Fades out and then makes the dim layer invisible so it stops catching taps; the null check
     * covers the view being unbound before the 200 ms fade ends.
     */
    private void hideDimBackground() {
        dimBackground.animate()
                .setDuration(200)
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (dimBackground != null) {
                            dimBackground.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * Redraws the banner from stored state: label and icon follow the first match of earpiece,
     * headphones, Bluetooth, else speaker; the slider takes range and level of currentStreamType;
     * the close button shows only while expanded. Receivers, the settings observer and animation
     * ends call it, so it returns early once the views are unbound.
     */
    private void updateUI() {
        if (currentOutputText == null || currentOutputIcon == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (OutputUtils.isOutputEarpiece()) {
            currentOutputText.setText(R.string.output_banner_play_via_earpiece);
            currentOutputIcon.setImageResource(R.drawable.ic_vector_output_banner_earpiece);
        } else if (OutputUtils.isOutputHeadphones()) {
            currentOutputText.setText(R.string.output_banner_play_via_headphones);
            currentOutputIcon.setImageResource(R.drawable.ic_vector_output_banner_headphones);
        } else if (OutputUtils.isOutputBluetooth()) {
            // Names the device when one is known, else shows a generic Bluetooth label.
            if (currentBluetoothDevice == null) {
                currentOutputText.setText(R.string.output_banner_play_via_bluetooth);
            } else {
                currentOutputText.setText(getString(R.string.output_banner_play_via, currentBluetoothDevice));
            }
            currentOutputIcon.setImageResource(R.drawable.ic_vector_output_banner_bluetooth);
        } else {
            currentOutputText.setText(R.string.output_banner_play_via_speaker);
            currentOutputIcon.setImageResource(R.drawable.ic_vector_output_banner_loudspeaker);
        }

        // A stream with maximum 15 at level 7 gives a slider range of 0 to 15 positioned at 7.
        volumeBar.setMax(audioManager.getStreamMaxVolume(currentStreamType));
        volumeBar.setProgress(audioManager.getStreamVolume(currentStreamType));
        // A new listener replaces the old one on each call and always writes to the current
        // stream; only user drags set volume, so setProgress above does not loop back, and flag 0
        // shows no system volume UI.
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audioManager.setStreamVolume(currentStreamType, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        if (bannerShown) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views, which makes updateUI stop early from here on.
        unbinder.unbind();
    }

    /**
     * Each *Set method stores the choice, sets the speakerphone, picks the slider stream and
     * broadcasts; callers run updateUI themselves.
     */
    private void headphonesSet() {
        Log.i(TAG, "headphonesSet: ");
        OutputUtils.setOutputToHeadphones();
        audioManager.setSpeakerphoneOn(false);
        currentStreamType = AudioManager.STREAM_MUSIC;
        sendOutputChangedBroadcast();
    }

    private void earpieceSet() {
        Log.i(TAG, "earpieceSet: ");
        OutputUtils.setOutputToEarpiece();
        audioManager.setSpeakerphoneOn(false);
        // The slider adjusts the voice call volume while the earpiece is chosen.
        currentStreamType = AudioManager.STREAM_VOICE_CALL;
        sendOutputChangedBroadcast();
    }

    private void speakerSet() {
        Log.i(TAG, "speakerSet: ");
        OutputUtils.setOutputToSpeaker();
        // Speaker is the only output that turns the speakerphone on.
        audioManager.setSpeakerphoneOn(true);
        currentStreamType = AudioManager.STREAM_MUSIC;
        sendOutputChangedBroadcast();
    }

    private void bluetoothSet() {
        Log.i(TAG, "bluetoothSet: ");
        OutputUtils.setOutputToBluetooth();
        audioManager.setSpeakerphoneOn(false);
        currentStreamType = AudioManager.STREAM_MUSIC;
        sendOutputChangedBroadcast();
    }

    /**
     * Local broadcast inside this app; it carries no extras.
     */
    private void sendOutputChangedBroadcast() {
        Intent intent = new Intent("outputChanged");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Keeps the adapter's Bluetooth row in step; null marks it disconnected.
     */
    private void setCurrentBluetoothDevice(String device) {
        currentBluetoothDevice = device;
        adapter.setBluetoothConnected(device != null, device);
    }

    private void setHeadphonesPluggedIn(boolean plugged) {
        areHeadphonesPlugged = plugged;
        adapter.setHeadphonesPluggedIn(plugged);
    }

    /**
     * On the first plug (wasPlugged false) output switches to headphones and the adapter is told;
     * the sticky plug event delivered on each resume with the headset still in changes nothing.
     */
    private void onHeadphonesPluggedIn() {
        boolean wasPlugged = areHeadphonesPlugged;
        setHeadphonesPluggedIn(true);
        // A repeated plug event for a headset already recorded as plugged keeps the current output.
        if (!wasPlugged) {
            headphonesSet();
            adapter.headphonesPluggedIn();
        }
    }

    /**
     * Acts only if a headset was recorded as plugged, so a sticky unplugged event at resume
     * changes nothing; output drops to earpiece unless Bluetooth is the current output.
     */
    private void onHeadphonesUnplugged() {
        if (areHeadphonesPlugged) {
            setHeadphonesPluggedIn(false);
            if (!OutputUtils.isOutputBluetooth()) {
                earpieceSet();
            }
            adapter.headphonesUnplugged();
        }
    }

    @Override
    public void onHeadphonesPlugged(boolean plugged) {
        if (plugged) {
            onHeadphonesPluggedIn();
        } else {
            onHeadphonesUnplugged();
        }
        updateUI();
    }

    /**
     * An ACL link event does not tell whether A2DP audio is connected, so the service is asked to
     * report devices again; before the service is bound this is skipped and the request in
     * onServiceConnected covers it.
     */
    @Override
    public void onACLConnected(BluetoothDevice btDevice) {
        Log.i(TAG, "onACLConnected: " + btDevice.getName() + " (" + btDevice.getAddress() + ")");
        if (bluetoothService != null) {
            bluetoothService.request(this);
        }
    }

    /**
     * Same re-query after a link drops; onA2DPProxyReceived then clears or keeps the device.
     */
    @Override
    public void onACLDisconnected(BluetoothDevice btDevice) {
        Log.i(TAG, "onACLDisconnected: " + btDevice.getName() + " (" + btDevice.getAddress() + ")");
        if (bluetoothService != null) {
            bluetoothService.request(this);
        }
    }

    /**
     * A connected state names the device directly, so it is applied without a re-query; every
     * other state re-queries so the list shows what is still connected.
     */
    @Override
    public void onConnectionStateChanged(BluetoothDevice btDevice, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            if (currentBluetoothDevice == null) {
                bluetoothSet();
            }
            setCurrentBluetoothDevice(btDevice.getName());
            adapter.bluetoothDeviceConnected(btDevice.getName());
            updateUI();
        } else {
            if (bluetoothService != null) {
                bluetoothService.request(this);
            }
        }
    }

    /**
     * Holds the bound BluetoothService and makes a first request as soon as it connects, so the
     * banner shows current devices without waiting for an event.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BluetoothService.BluetoothServiceBinder b = (BluetoothService.BluetoothServiceBinder) binder;
            bluetoothService = b.getService();
            bluetoothService.request(AudioOutputFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the ACL and state callbacks stop calling a lost service.
            bluetoothService = null;
        }
    };

    /**
     * Built with a Handler on the thread running onResume, so onChange and its updateUI run on
     * that thread.
     */
    public class SettingsContentObserver extends ContentObserver {
        SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateUI();
        }
    }

    /**
     * Maps a tapped row to its output; any type other than earpiece, speaker or headphones is
     * treated as Bluetooth. A tap does not collapse the banner.
     */
    private RecyclerClickListener onOutputItemClickListener = (view, position, item) -> {
        OutputItem outputItem = ((OutputItem) item);
        if (OutputItem.Type.EARPIECE.equals(outputItem.getType())) {
            earpieceSet();
        } else if (OutputItem.Type.SPEAKER.equals(outputItem.getType())) {
            speakerSet();
        } else if (OutputItem.Type.HEADPHONES.equals(outputItem.getType())) {
            headphonesSet();
        } else {
            bluetoothSet();
        }
        updateUI();
    };
}
