/*
 * Runs a slide-up player panel for one voicemail: showLoading slides the panel in with a spinner,
 * and the playback callbacks from VoicemailPlayController then drive the seek bar and the
 * play/pause button, with the panel sliding out on completion or stop. Taps, long presses and seek
 * drags are passed to the controller. A parent fragment that implements PlayerFragmentListener is
 * told when the panel opens and closes. The controller is created in onCreateView, so play, stop
 * and the listeners need a view to exist first. onDestroyView nulls the bound views, which is why
 * the callbacks check isAdded and hidePlayer tolerates a missing panel.
 */
package com.calranor.vvm.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.calranor.bulkactions.VoicemailPlayController;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dashboard.views.PlayPauseButton;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.uihelpers.LauncherBadgeHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.VoicemailOverviewFragment;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.interfaces.AudioPlaybackServiceListener;
import com.calranor.vvm.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoicemailPlayerFragment extends Fragment implements AudioPlaybackServiceListener
{
    /**
     * Cached in onCreate and kept after that, so callbacks that pass the isAdded check can use it
     * for preferences, broadcasts and the AudioPlayerManager singleton.
     */
    private Context context;

    /**
     * The bound views are set when onCreateView binds and are nulled again by unbind in
     * onDestroyView, so they are null outside that window.
     */
    @BindView(R.id.seekBar) SeekBar mSeekBar;
    @BindView(R.id.contact_name) TextView mContactName;
    @BindView(R.id.date_time) TextView mDateTime;
    @BindView(R.id.contact_image) CircleImageView mContactImage;
    @BindView(R.id.pause_play_button) PlayPauseButton mPausePlayButton;
    @BindView(R.id.initial) TextView mInitial;
    @BindView(R.id.audio_player_area) View mPlayerArea;
    @BindView(R.id.player_loading) ProgressBar mPlayerLoading;

    /**
     * Stays null when the parent fragment does not implement the interface, and every use checks
     * for that.
     */
    private PlayerFragmentListener playerFragmentListener;
    /**
     * Null until onCreateView runs, and a new controller is made for each view creation.
     */
    private VoicemailPlayController voicemailPlayController;

    private View.OnClickListener mPausePlayButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the controller's state is toggled here; the button's icon is switched later by
            // onPlaybackPaused and onPlaybackResumed.
            if (!voicemailPlayController.isPaused())
            {
                voicemailPlayController.pause();
            } else
            {
                voicemailPlayController.resume();
            }
        }
    };

    private View.OnLongClickListener mPausePlayButtonLongPressListener = new View.OnLongClickListener()
    {
        @Override public boolean onLongClick(View v)
        {
            // Stops with the slide-out animation and sends a local broadcast inside the app.
            // Returning true consumes the long press.
            stop(true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("noVoicemailsPlaying"));
            return true;
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // check if fragment is still attached to prevent IllegalStateException
            if (isAdded())
            {
                // Only user drags seek. The programmatic setProgress in onUpdateProgressView
                // arrives with fromUser false, so it does not seek back into the player.
                if (fromUser)
                    voicemailPlayController.continuePlayingAt(progress);
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar)
        {
            // nothing needed to do
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar)
        {
            // nothing needed to do
        }
    };

    private Unbinder unbinder;

    public static VoicemailPlayerFragment newInstance()
    {
        return new VoicemailPlayerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The parent is checked once at creation, and if it does not match, the listener stays
        // null for the fragment's lifetime.
        onAttachToParentFragment(getParentFragment());
    }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.voicemail_player_layout, container, false);
        unbinder = ButterKnife.bind(this, view);

        mPausePlayButton.setOnClickListener(mPausePlayButtonListener);
        mPausePlayButton.setOnLongClickListener(mPausePlayButtonLongPressListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

        voicemailPlayController = new VoicemailPlayController(getActivity(), this);

        return view;
    }

    public void onAttachToParentFragment(Fragment fragment)
    {
        if (fragment instanceof PlayerFragmentListener)
        {
            playerFragmentListener = (PlayerFragmentListener) fragment;
        } else
        {
            // Only logs instead of throwing, so the player still works without open and close
            // notices.
            AppUtils.log(this, "fragment does not implement PlayerFragmentListener!");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Runs before unbind, while the views are still bound, so the controller is shut down
        // before the fields become null.
        voicemailPlayController.stopEverything();

        unbinder.unbind();
    }

    public void hideLoading()
    {
        // The null check lets this run after unbind without failing.
        if (mPlayerLoading != null)
            mPlayerLoading.setVisibility(View.GONE);
    }

    public boolean isPlayerAreaVisible()
    {
        return mPlayerArea.getVisibility() == View.VISIBLE;
    }

    public void showLoading(AudioFile audioFile)
    {
        // only start animate when the visibility is hidden
        if (mPlayerArea.getVisibility() != View.VISIBLE)
        {
            if (playerFragmentListener != null)
            {
                playerFragmentListener.onOpenPlayer();
            }

            // The animation starts one full panel height below and moves up to rest over 300 ms,
            // with the overshoot interpolator passing the target and settling back. A panel that
            // has never been laid out has height 0, so it just appears.
            TranslateAnimation animation = new TranslateAnimation(0, 0, mPlayerArea.getHeight(), 0);
            animation.setDuration(300);
            animation.setInterpolator(new OvershootInterpolator());
            mPlayerArea.startAnimation(animation);
            mPlayerArea.setVisibility(View.VISIBLE);
        }

        // The contact photo or initials, the name and the date are refreshed even when the panel
        // is already open, so switching voicemails updates them.
        Contact contact = audioFile.getContact();
        ContactPhotoOrInitialsHelper.showPhotoOrInitials(context, contact, mInitial, mContactImage,
                R.color.ic_player_fragment_image_color,
                R.drawable.ic_vector_unknown_account);
        mContactName.setText(audioFile.getContactName(context));
        mDateTime.setText(StringUtils.toCapitalFirstChar(DateUtils.getDateAndTimeShortMonth(context, audioFile.getCreationDate())));

        // The seek bar and button stay disabled and hidden behind the spinner until
        // onPlaybackStarted enables them again.
        mSeekBar.setEnabled(false);
        mSeekBar.setProgress(0);
        mPausePlayButton.setEnabled(false);
        mPausePlayButton.setVisibility(View.GONE);
        mPlayerLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBeforePlaybackStarted(AudioFile audioFile)
    {
        // do nothing yet
    }

    @Override
    public void onPlaybackStarted(AudioFile audioFile)
    {
        if (!isAdded())
        {
            // Fragment is already destroyed!
            return;
        }

        // Any NullPointerException in this block is reported to Crashlytics, and the remaining
        // setup steps after it are skipped.
        try
        {
            if (audioFile.getState().equals("new"))
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                // For example, a stored count of 3 becomes 2, and that value goes to the launcher
                // badge and is written back. With no stored value the default of 0 yields -1.
                int newVoicemails = prefs.getInt("new_messages", 0) - 1;

                LauncherBadgeHelper.setBadge(newVoicemails);

                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("new_messages", newVoicemails).apply();
            }

            // The seek bar maximum is set to the controller's duration, so the progress values
            // from onUpdateProgressView use the same units.
            mSeekBar.setMax(voicemailPlayController.getDurationOfAudioFile());
            hideLoading();
            mPausePlayButton.setEnabled(true);
            mPausePlayButton.showPauseButton(true);
            mPausePlayButton.setVisibility(View.VISIBLE);
            mSeekBar.setEnabled(true);
            voicemailPlayController.updatePlayer(audioFile);

            // Records the file in the AudioPlayerManager singleton, and onPlaybackComplete clears
            // it again.
            AudioPlayerManager.getInstance(context).setAudioFileCurrentlyPlaying(audioFile);
        } catch (NullPointerException e)
        {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPlaybackComplete(AudioFile audioFile)
    {
        if (!isAdded())
        {
            // Fragment is already destroyed!
            return;
        }

        // Slides the panel out, then stops the progress updates.
        hidePlayer(true);

        // stop the progress updates
        voicemailPlayController.stopHandler();

        AudioPlayerManager.getInstance(context).setAudioFileCurrentlyPlaying(null);
        AudioPlayerManager.getInstance(context).setAudioFilePreparing(null);

        Fragment parent = getParentFragment();
        // The snackbar is shown only when the connection state is not OK. For example, with
        // CONNECTION_STATE_OK, hide is true and showSnackbar gets false.
        if (parent != null && parent instanceof VoicemailOverviewFragment)
        {
            int state = NetworkUtils.getConnectionState(context, false);
            boolean hide = state == NetworkUtils.CONNECTION_STATE_OK;

            ((VoicemailOverviewFragment) parent).showSnackbar(!hide);
        }
    }

    @Override
    public void onPlaybackPaused(AudioFile audioFile)
    {
        if (!isAdded())
        {
            // Fragment is already destroyed!
            return;
        }

        // Progress updates stop while paused, and onPlaybackResumed restarts them through
        // updatePlayer.
        voicemailPlayController.stopHandler();
        mPausePlayButton.showPlayButton(true);
    }

    @Override
    public void onPlaybackResumed(AudioFile audioFile)
    {
        if (!isAdded())
        {
            // Fragment is already destroyed!
            return;
        }

        voicemailPlayController.updatePlayer(audioFile);
        mPausePlayButton.showPauseButton(true);
    }

    @Override
    public void onUpdateProgressView(AudioFile audioFile, int progress)
    {
        if (!isAdded())
        {
            // Fragment is already destroyed!
            return;
        }

        mSeekBar.setProgress(progress);
    }

    /**
     * Stops the controller first, then hides the panel. The long press calls this with animate
     * true.
     */
    public void stop(boolean animate)
    {
        voicemailPlayController.stop();
        hidePlayer(animate);
    }

    public void play(AudioFile audioFile)
    {
        voicemailPlayController.play(audioFile);
    }

    /**
     * Does nothing unless the panel is VISIBLE, and notifies the parent before hiding. If the
     * panel is already null, the resulting NullPointerException is swallowed.
     */
    public void hidePlayer(boolean animate)
    {
        try
        {
            if (mPlayerArea.getVisibility() == View.VISIBLE)
            {
                if (playerFragmentListener != null)
                {
                    playerFragmentListener.onClosePlayer();
                }

                if (animate)
                {
                    // The panel slides from its place down by its own height over 300 ms. It is
                    // set to GONE only when the animation ends, so it still counts as VISIBLE
                    // during that time.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, mPlayerArea.getHeight());
                    animation.setDuration(300);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override public void onAnimationStart(Animation animation)
                        {
                            //not implemented
                        }

                        @Override public void onAnimationEnd(Animation animation)
                        {
                            // The view may have been unbound while the animation ran, so it is
                            // checked before use.
                            if (mPlayerArea != null)
                            {
                                mPlayerArea.setVisibility(View.GONE);
                            }
                        }

                        @Override public void onAnimationRepeat(Animation animation)
                        {
                            //not implemented
                        }
                    });
                    mPlayerArea.startAnimation(animation);
                } else
                {
                    mPlayerArea.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException ex)
        {
            // mPlayerArea == null
            // ignore
        }
    }

    /**
     * Implemented by the parent fragment and picked up in onAttachToParentFragment.
     */
    public interface PlayerFragmentListener
    {
        void onOpenPlayer();
        void onClosePlayer();
    }
}
