/*
 * Shows the voicemail messages for one phone number in a swipeable list, plays them one at a time,
 * and switches into a selection mode that offers bulk lock, unlock, delete and share. The list is
 * filled from the local database when the view is created, and from the server on pull-to-refresh
 * or when a network becomes available. Playback goes through VoicemailPlayController and the
 * AudioPlayerManager singleton, whose preparing and playing markers tell the adapter which row to
 * draw as loading or playing. Downloads for playback and sharing share one task field, so each new
 * download replaces the one being tracked. onCreateView must build the adapter, controller and
 * connectivity objects before onResume registers the receiver and network callback, and onPause
 * unregisters both.
 */
package com.calranor.bulkactions;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.calranor.bulkactions.threadedvoicemail.BulkActionActivity;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.profile.ShowProfileActivity;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.IntentUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.utils.SnackbarUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.PermissionManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.VoicemailDatabaseManager;
import com.calranor.managers.VoicemailManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.LauncherBadgeHelper;
import com.calranor.uihelpers.LoadingDialogHelper;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.views.CustomSnackbar;
import com.calranor.views.TextViewRegular;
import com.calranor.vvm.R;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.api.MessageState;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.interfaces.AudioLoadListener;
import com.calranor.vvm.interfaces.AudioPlaybackServiceListener;
import com.calranor.vvm.output.AudioOutputFragment;
import com.calranor.vvm.utils.tasks.GetAudioFileTask;

import java.util.ArrayList;
import java.util.List;

public class BulkActionVoicemailFragment extends Fragment {

	/**
	 * The class name is the tag, so the lookup in bulkActionsClickListener finds the child
	 * fragment that onCreateView adds under the same string.
	 */
	private static final String OUTPUT_TAG = AudioOutputFragment.class.getName();

	/**
	 * ButterKnife fills the bound views in onCreateView and clears them again in onDestroyView, so
	 * callbacks that can arrive late check these fields for null.
	 */
	@BindView( R.id.voicemail_recyclerview ) RecyclerView recyclerView;
	@BindView( R.id.voicemail_progressbar ) ProgressBar progressBar;
	@BindView( R.id.swipe_container ) SwipeRefreshLayout swipeLayout;
	private VoicemailMessageAdapter adapter;
	/**
	 * Holds only the last successful server response and is written nowhere else.
	 */
	private List<Message> messageList;

	/**
	 * Taken once in onCreateView and used by later callbacks instead of calling getContext again.
	 */
	private Context mContext;
	/**
	 * One field serves both playback downloads and share downloads. Every start overwrites it, so
	 * cancel reaches only the task started most recently.
	 */
	private GetAudioFileTask mGetAudioFileTask;
	private VoicemailPlayController voicemailPlayController;
	private CustomSnackbar customSnackbar;
	private Unbinder unbinder;
	/**
	 * Set once in onCreateView. It selects what the database load and server fetch return, and the
	 * number that the call and profile actions use.
	 */
	private PhoneNumber currentVoicemailNumber;

	/**
	 * These toolbar views belong to the activity, not to this fragment's layout, and onCreateView
	 * looks them up through getActivity.
	 */
	private TextViewRegular chooseAllButton;
	private ImageView backButton;
	private ImageView bulkEditItem;
	private ImageView callItem;
	private ImageView toolbarNameArrow;
	private View toolbarNameLayout;

	@BindView( R.id.lock_voicemail ) ImageView lockVoicemailButton;
	@BindView( R.id.unlock_voicemail ) ImageView unlockVoicemailButton;
	@BindView( R.id.delete_voicemail ) ImageView deleteVoicemailButton;
	@BindView( R.id.share_voicemail ) ImageView shareBulkActionsButton;

	@BindView( R.id.lock_button_layout ) RelativeLayout lockBulkActionsLayout;
	@BindView( R.id.unlock_button_layout ) RelativeLayout unlockBulkActionsLayout;
	@BindView( R.id.delete_button_layout ) RelativeLayout deleteBulkActionsLayout;
	@BindView( R.id.share_button_layout ) RelativeLayout shareBulkActionsLayout;

	@BindView( R.id.bottom_menu ) RelativeLayout bottomMenuLayout;
	@BindView( R.id.frameContent ) FrameLayout mFrameContent;

	/**
	 * Created in onCreateView and used only by onResume, which registers, and onPause, which
	 * unregisters.
	 */
	private ConnectivityManager                 connectivityManager;
	private ConnectivityManager.NetworkCallback networkConnectivityCallback;
	private NetworkRequest                      connectivityNetworkRequest;

	/**
	 * Dismisses the audio output fragment and stops playback before toggling modes. This assumes
	 * the fragment added under OUTPUT_TAG in onCreateView is still present.
	 */
	private View.OnClickListener bulkActionsClickListener = view -> {
		AudioOutputFragment audioOutputFragment = (AudioOutputFragment) getChildFragmentManager().findFragmentByTag( OUTPUT_TAG );
		audioOutputFragment.dismiss();
		// The output panel is dismissed and playback stopped before the mode flips. The same
		// listener serves the bulk-edit icon and, in selection mode, the close icon.
		stopRecordingCurrentlyPlaying();
		toggleSelectionEditLayout();
	};


	/**
	 * Registered through LocalBroadcastManager in onResume, so only broadcasts sent within the app
	 * that match the two filtered actions arrive here.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			AppUtils.log( this, "onReceive() intent: " + intent.getAction() );

			if ( "updateDataFromDatabase".equals( action ) ) {
				loadVoicemailsFromDatabase();
			} else if ( "voicemailDeleted".equals( action ) ) {
				// Only the empty check runs for this action, and it finishes the activity if no
				// items remain.
				handleEmptyAdapterList();
			}
		}
	};

	/**
	 * Switches between selection mode and normal mode, depending on whether the adapter reports
	 * every item as swiped open. The 500 ms delayed deselect runs after the layout toggle has
	 * started. It checks adapter for null because the view may be gone by then.
	 */
	private void toggleSelectionEditLayout() {
		// The branch below reads isAllItemsSwipedOpen after this call, so the state after the flip
		// decides which mode is being entered.
		adapter.toggleAllSelectLayouts();
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				if ( adapter != null )
					adapter.deselectAll();
			}
		}, 500 );

		// In selection mode, swiping is locked and items become selectable. The toolbar close icon
		// reuses bulkActionsClickListener, so pressing it toggles back out of selection mode.
		if ( adapter.isAllItemsSwipedOpen() ) {
			adapter.setLockSwipeForAllItems( true );
			adapter.setSelectable( true );

			// The label follows the current selection, so items that are still selected when the
			// mode starts show "deselect all".
			if ( adapter.isAllItemsSelected() ) {
				chooseAllButton.setText( getString( R.string.deselect_all ) );
			} else {
				chooseAllButton.setText( getString( R.string.select_all ) );
			}

			FragmentActivity activity = getActivity();

			chooseAllButton.setVisibility( View.VISIBLE );
			backButton.setImageResource( R.drawable.ic_vector_close );
			// Replaces the toolbar back behaviour. The else branch restores it through
			// setBackButtonClickListener.
			backButton.setOnClickListener( bulkActionsClickListener );

			bulkEditItem.setVisibility( View.GONE );
			callItem.setVisibility( View.GONE );

			adapter.updateSwipeForAllItems( false );
			// The bottom buttons are enabled or disabled for the current selection before the menu
			// slides into view.
			updateSelectionLayout();


			moveUp();

			if ( activity != null ) {
				// The WRITE_FILES check runs every time selection mode starts. onItemSwiped runs
				// the same check.
				PermissionManager.getInstance( activity ).checkPermission( activity, PermissionManager.PermissionEnum.WRITE_FILES );
			}

		} else {
			adapter.setLockSwipeForAllItems( false );
			adapter.setSelectable( false );

			chooseAllButton.setVisibility( View.GONE );

			((BaseActivity) getActivity()).setDisplayHomeAsUpEnabled( true );

			((BulkActionActivity) getActivity()).setBackButtonClickListener();

			bulkEditItem.setVisibility( View.VISIBLE );

			// The call action comes back only for numbers that are not withheld, matching the rule
			// applied in onCreateView.
			if ( !currentVoicemailNumber.isWithheldNumber() ) {
				callItem.setVisibility( View.VISIBLE );
			}

			// The menu keeps VISIBLE and only moves down by its own height.
			moveDown();
		}
	}

	@Nullable
	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
	{
		final View view = inflater.inflate( R.layout.voicemail_fragment_layout, container, false );
		// The Unbinder is kept so onDestroyView can release the bindings made here.
		unbinder = ButterKnife.bind( this, view );
		mContext = getContext();

		chooseAllButton = getActivity().findViewById( R.id.select_all );
		backButton = getActivity().findViewById( R.id.homeAsUpIcon );
		bulkEditItem = getActivity().findViewById( R.id.right_menu_icon1 );
		callItem = getActivity().findViewById( R.id.right_menu_icon2 );
		toolbarNameLayout = getActivity().findViewById( R.id.toolbar_name_layout );
		toolbarNameArrow = getActivity().findViewById( R.id.toolbar_name_arrow );

		// The bulk-edit icon opens selection mode through the same listener that closes it.
		bulkEditItem.setImageResource( R.drawable.ic_vector_bulk_edit );
		callItem.setImageResource( R.drawable.ic_vector_call );
		bulkEditItem.setOnClickListener( bulkActionsClickListener );

		// Only cellular and Wi-Fi transports trigger the callback. The callback is registered in
		// onResume and unregistered in onPause.
		connectivityNetworkRequest   = new NetworkRequest.Builder().addTransportType( NetworkCapabilities.TRANSPORT_CELLULAR ).addTransportType( NetworkCapabilities.TRANSPORT_WIFI ).build();
		// Each onResume and onPause pair reuses the same callback object, so unregistering removes
		// exactly what was registered.
		connectivityManager          = (ConnectivityManager) mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		networkConnectivityCallback  = new ConnectivityManager.NetworkCallback() {

			@Override
			public void onAvailable( Network network ) {
				// Network callbacks arrive off the main thread, so UI work is posted to the
				// activity. If the fragment is detached, getActivity() is null and the event is
				// dropped.
				Activity activity = getActivity();

				if ( activity != null ) {
					activity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							showSnackbar( false );
							NoConnectionBarHelper.hideNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
							// Once a network returns, the server list is fetched again and can
							// replace what the database load showed.
							getVoicemailsForNumber();
						}
					} );

				}
			}

			// One lost network does not mean the device is offline, because another may still be
			// active. The no-connection bar is shown only when no active network is connected or
			// connecting.
			@Override
			public void onLost( Network network ) {
				// The active network is read again at the time of the loss event, so a Wi-Fi loss
				// while cellular stays up shows nothing.
				final NetworkInfo activeNetwork        = connectivityManager.getActiveNetworkInfo();
				final boolean     isActiveNetworkInfo = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

				if ( !isActiveNetworkInfo ) {
					Activity activity = getActivity();
					if ( activity != null ) {
						activity.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
								showSnackbar( true );
							}
						} );
					}
				}
			}
		};

		callItem.setOnClickListener( view1 -> {
			// The dialer gets the number with country code and plus. A false return means nothing
			// handled the intent, and a toast is shown.
			if ( ! IntentUtils.startDialerIntent( mContext, currentVoicemailNumber.getNumberWithCountryCodeAndPlus() ) ) {
				ToastUtils.showToast( R.string.noPhoneApp );
			}
		} );

		chooseAllButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				// Works as a toggle: when every item is already selected the press clears the
				// selection, and otherwise it selects everything.
				if ( adapter.isAllItemsSelected() ) {
					chooseAllButton.setText( getString( R.string.select_all ) );
					adapter.deselectAll();
				} else {
					chooseAllButton.setText( getString( R.string.deselect_all ) );
					adapter.selectAll();
				}

				updateSelectionLayout();
			}
		} );

		deleteBulkActionsLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				// The OK connection state is the condition this fragment uses for every server
				// action. Any other value shows the no-connection bar instead of running the
				// action.
				if ( NetworkUtils.getConnectionState( mContext, false ) == NetworkUtils.CONNECTION_STATE_OK ) {

					// Deletion runs only from the positive button. The neutral button's listener
					// is empty.
					RoundedDialog dialog = new RoundedDialog( getActivity() ).setTitle( mContext.getString( R.string.delete_voicemails_title ) ).setMessage( mContext.getString( R.string.delete_voicemails ) ).setNeutralButton( R.string.cancel, new View.OnClickListener() {
						@Override
						public void onClick( View view ) {
						}
					} ).setPositiveButton( getString( R.string.delete ), new View.OnClickListener() {
						@Override
						public void onClick( View view ) {

							// Both lists are captured before the adapter changes. The raw list
							// lets either failure callback restore the view. Locked messages are
							// left out of the ids sent for deletion.
							List<Message> messagesToDelete = adapter.getSelectedRawListNotLocked();
							List<Message> rawItemList = adapter.getRawItemList();

							// Items leave the list right away, before the server answers. On
							// success only the empty-list check runs. On failure the captured list
							// is put back.
							adapter.deleteSelectedFromList();
							toggleSelectionEditLayout();

							List<String> voicemailIds = new ArrayList<>();

							for ( Message message : messagesToDelete ) {
								// The server request takes only ids, and locked messages are not
								// among them.
								voicemailIds.add( message.getId() );
							}

							VoicemailManager.getInstance( mContext ).deleteVoicemailList( voicemailIds, new VoicemailManager.OnDeleteVoicemailsListener() {
								@Override
								public void onSuccessfulResponse() {
									// A response can arrive after the fragment is detached. The
									// guard skips all UI work in that case.
									if ( !isAdded() )
										return;

									handleEmptyAdapterList();
								}

								@Override
								public void onUnsuccessfulResponse( String message ) {
									if ( !isAdded() )
										return;

									ToastUtils.showToast( message );
									// The list captured before the local delete still holds every
									// item, so the view goes back to its state from before the
									// press.
									adapter.setItems( rawItemList );
								}

								@Override
								public void onFailure() {
									if ( !isAdded() )
										return;

									NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
									adapter.setItems( rawItemList );
								}
							} );
						}
					} );
					dialog.show();
					dialog.setTransparentBackground( true );
				} else {
					NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
				}

			}
		} );

		lockBulkActionsLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				if ( NetworkUtils.getConnectionState( mContext, false ) == NetworkUtils.CONNECTION_STATE_OK ) {
					// Lock and unlock share one path. The boolean picks the target state inside
					// updateItem.
					updateItem( true );
				} else {
					NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
				}
			}
		} );

		unlockBulkActionsLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				if ( NetworkUtils.getConnectionState( mContext, false ) == NetworkUtils.CONNECTION_STATE_OK ) {
					updateItem( false );
				} else {
					NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
				}

			}
		} );

		shareBulkActionsLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {

				if ( NetworkUtils.getConnectionState( mContext, false ) == NetworkUtils.CONNECTION_STATE_OK ) {
					// Unlike delete, share takes every selected message, locked ones included.
					List<Message> audioFilesToShare = adapter.getSelectedRawList();
					shareAudioFileList( mContext, audioFilesToShare );
					// Selection mode closes at once, while the downloads and the share continue
					// behind the loading dialog.
					toggleSelectionEditLayout();
				} else {
					NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
				}

			}
		} );

		chooseAllButton.setVisibility( View.GONE );
		backButton.setVisibility( View.VISIBLE );

		// Clears any playing marker left from earlier, so no row starts out drawn as playing.
		AudioPlayerManager.getInstance( mContext ).setAudioFileCurrentlyPlaying( null );

		// When arguments are present, the number comes from "otherPhoneNumber". Otherwise the
		// manager's current number is used, and that may be null.
		Bundle bundle = getArguments();
		if( bundle != null ) {
			// Arguments take priority: a number passed in always wins over the manager's current
			// number.
			String number = bundle.getString( "otherPhoneNumber" );
			currentVoicemailNumber = new PhoneNumber( number );
		} else {
			currentVoicemailNumber = PhoneNumberManager.getInstance( mContext ).getCurrentNumber();
		}

		// A withheld number cannot be called or opened as a profile, so the arrow, call icon and
		// click listener are removed.
		if (currentVoicemailNumber != null && currentVoicemailNumber.isWithheldNumber()) {
			toolbarNameArrow.setVisibility(View.GONE);
			callItem.setVisibility( View.GONE );
			toolbarNameLayout.setOnClickListener(null);
		} else {
			toolbarNameArrow.setVisibility(View.VISIBLE);
			callItem.setVisibility( View.VISIBLE );
			toolbarNameLayout.setOnClickListener(view1 -> {
				Intent intent = new Intent( mContext, ShowProfileActivity.class);
				// The profile screen gets the number with country code but without the plus,
				// unlike the dialer intent.
				intent.putExtra("number", currentVoicemailNumber.getNumberWithCountryCode());
				mContext.startActivity( intent );
			});
		}

		// The controller reports playback events here. Each callback keeps the AudioPlayerManager
		// markers and the adapter rows in step with the player.
		voicemailPlayController = new VoicemailPlayController( getActivity(), new AudioPlaybackServiceListener() {
			@Override
			public void onBeforePlaybackStarted( AudioFile currentAudioFile ) {
			}

			@Override
			public void onPlaybackStarted( final AudioFile currentAudioFile ) {
				try {
					// Any NullPointerException from this point to the end of the block is logged
					// to Crashlytics, and the remaining updates in the block are skipped.
					AudioPlayerManager.getInstance( getActivity() ).setAudioFilePreparing( null );
					// The first time a "new" message plays, it becomes "checked". The stored
					// new-message count and the launcher badge drop by one. The count is not
					// clamped, so a count that is already 0 becomes -1.
					if ( getActivity() != null && currentAudioFile.getState().equals( "new" ) ) {

						currentAudioFile.setState( "checked" );

						int newMessages = PreferenceManager.getDefaultSharedPreferences( mContext ).getInt( "new_messages", 0 );
						newMessages--;

						LauncherBadgeHelper.setBadge( newMessages );
						PreferenceManager.getDefaultSharedPreferences( mContext ).edit().putInt( "new_messages", newMessages ).apply();
						// A null listener is passed, so the result of this state change is never
						// handled here.
						VoicemailManager.getInstance( mContext ).changeVoicemailState( currentAudioFile, null );
					}

					voicemailPlayController.updatePlayer( currentAudioFile );
					AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance( mContext );
					audioPlayerManager.setAudioFilePreparing( null );
					// Preparing is cleared and playing is set, so the row switches from its
					// loading look to its playing look.
					audioPlayerManager.setAudioFileCurrentlyPlaying( currentAudioFile );
                    adapter.setItemPlaying( currentAudioFile );

				} catch ( NullPointerException e ) {
					Crashlytics.logException( e );
				}
			}

			@Override
			public void onPlaybackComplete( final AudioFile currentAudioFile ) {

				if ( adapter != null && currentAudioFile != null && voicemailPlayController != null ) {

					// Looked up by message because the list may have changed while the file
					// played.
					int position = adapter.findPositionFromMessage( currentAudioFile );

					// The position is negative when the finished file is no longer in the list. In
					// that case the player state is left unchanged.
					if ( position >= 0 ) {
						// Undoes the swipe lock that onItemClicked set when playback started.
						adapter.unlockSwipeForItemPosition( position );
						voicemailPlayController.stopHandler();

						AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance( mContext );
						audioPlayerManager.setAudioFileCurrentlyPlaying( null );
						audioPlayerManager.setAudioFilePreparing( null );

                        adapter.setItemPlaying( currentAudioFile );
					}
				}
			}

			@Override
			public void onPlaybackPaused( final AudioFile currentAudioFile ) {
				// The progress updates stop while paused, and every row is rebound to show the
				// paused state.
				voicemailPlayController.stopHandler();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onPlaybackResumed( final AudioFile currentAudioFile ) {
				voicemailPlayController.updatePlayer( currentAudioFile );
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onUpdateProgressView(final AudioFile currentAudioFile, int progressPercentage ) {
				if ( adapter != null ) {
					// Only the view holder that is playing gets the percentage, so other rows keep
					// their drawn state.
					adapter.setPlayingViewHolderProgress( progressPercentage );
				}
			}

		} );

		// The adapter gets the swipe layout and three listeners: one for selection changes, one
		// for row actions, and one for seeks on the progress bar.
		adapter = new VoicemailMessageAdapter( getActivity(), swipeLayout, new BulkActionAdapter.ItemSelectedListener() {

			@Override
			public void onItemSelected( BulkActionItem item ) {
				updateSelectionLayout();

				if ( adapter.isAllItemsSelected() ) {
					chooseAllButton.setText( getString( R.string.deselect_all ) );
				} else {
					chooseAllButton.setText( getString( R.string.select_all ) );
				}
			}

			@Override
			public void onItemDeselected( BulkActionItem item ) {

				updateSelectionLayout();
				// After a deselection not every item can be selected, so the label is always
				// "select all" here.
				chooseAllButton.setText( getString( R.string.select_all ) );
			}

			@Override
			public void onItemSwiped(BulkActionItem item) {
				FragmentActivity activity = getActivity();
				if ( activity != null ) {
					PermissionManager.getInstance( activity ).checkPermission( activity, PermissionManager.PermissionEnum.WRITE_FILES );
				}
			}
		}, new VoicemailMessageAdapter.ItemClickedListener() {
			@Override
			public void onItemClicked( BulkActionItem bulkActionItem ) {

				Object object = bulkActionItem.getItem();

				// Payloads that are not AudioFile, such as header rows, are ignored.
				if ( object instanceof AudioFile ) {

					AudioFile audioFile = (AudioFile) object;

					// A tap on a row that is swiped open does nothing.
					if ( !bulkActionItem.isSwiped() ) {

						if ( adapter.isSelectable() ) {
							// In selection mode a tap toggles the row's selection, and playback is
							// not touched.
							adapter.setSelected( bulkActionItem, !bulkActionItem.isSelected() );
						} else {
							String audioFileId = audioFile.getId();
							String currentlyPlayingId = AudioPlayerManager.getInstance( mContext ).getCurrentlyPlayingId();

							// Tapping the file that is already started toggles pause and resume.
							// Any other file stops the current playback and starts a new download.
							if ( voicemailPlayController.isStarted( audioFile ) ) {

								if ( voicemailPlayController.isPaused() ) {
									voicemailPlayController.resume();
								} else {
									voicemailPlayController.pause();
								}

							} else {
								stopRecordingCurrentlyPlaying();

								// The file is started only if it is not already the one playing.
								// stopRecordingCurrentlyPlaying runs before this check, but the id
								// used in the check was read before the stop.
								if ( !currentlyPlayingId.equals( audioFileId ) ) {
									int position = adapter.getPositionFromItem( bulkActionItem );
									// The row's swipe stays locked while it plays.
									// onPlaybackComplete unlocks it again.
									adapter.lockSwipeForItemPosition( position );
									playAudioFile( mContext, audioFile );
								}
							}
						}
					}
				}
			}

			@Override
			public void onShareClicked( BulkActionItem bulkActionItem ) {
				// Header rows have no audio, so share is skipped for them.
				if ( !bulkActionItem.isHeader() ) {
					shareAudioFile( getActivity(), (AudioFile) bulkActionItem.getItem() );
				}
			}

			@Override
			public void onDeleteClicked( BulkActionItem bulkActionItem ) {
				if ( !bulkActionItem.isHeader() && !bulkActionItem.isLocked() ) {
					// Only non-header, unlocked items can be deleted. A single delete removes the
					// item locally, and the snackbar helper takes over from there.
					if ( NetworkUtils.getConnectionState( mContext, false ) != NetworkUtils.CONNECTION_STATE_OK ) {
						NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
						return;
					}

					Message deletedVoicemail = (Message) bulkActionItem.getItem();
					// The row leaves the list before any server call, and the deleted message goes
					// to the snackbar helper together with this fragment.
					adapter.deleteBulkActionItemFromList( bulkActionItem );

					SnackbarUtils.showVoicemailDeletedSnackbar( mContext, BulkActionVoicemailFragment.this, deletedVoicemail );

				}
			}

			@Override
			public void onItemUpdateClicked( final BulkActionItem bulkActionItem ) {

				if ( NetworkUtils.getConnectionState( mContext, false ) != NetworkUtils.CONNECTION_STATE_OK ) {
					NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
					return;
				}

				// On success nothing runs. On either failure the list is reloaded from the
				// database, which replaces whatever the row shows now.
				VoicemailManager.getInstance( mContext ).changeVoicemailState( (Message) bulkActionItem.getItem(), new VoicemailManager.OnChangeVoicemailsStateListener() {
					@Override
					public void onUnsuccessfulResponse() {
						if ( !isAdded() )
							return;

						loadVoicemailsFromDatabase();
					}

					@Override
					public void onFailure() {
						if ( !isAdded() )
							return;

						NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
						loadVoicemailsFromDatabase();
					}

					@Override
					public void onSuccessfulResponse() {

					}
				} );
			}
		}, new VoicemailMessageAdapter.AudioFileProgressChangeListener() {
			@Override
			public void onProgressChanged( int progressPercentage ) {
				// A drag on a row's progress bar moves the player to that percentage of the file.
				voicemailPlayController.continuePlayingAt( progressPercentage );
			}
		} );

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// A vertical linear list of messages.
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		swipeLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh goes to the server, not the database. A successful fetch can
				// finish the activity when the result is empty.
				getVoicemailsForNumber();
			}
		} );

		swipeLayout.setColorSchemeResources( R.color.color_accent, R.color.color_primary, R.color.color_primary_dark );

		// The output fragment is registered under OUTPUT_TAG. bulkActionsClickListener looks it up
		// by this tag.
		getChildFragmentManager().beginTransaction().addToBackStack( null ).replace( R.id.output_fragment, new AudioOutputFragment(), OUTPUT_TAG ).commit();

		// Loading stays visible until the database returns at least one message or a network fetch
		// ends.
		setLoading( true );

		// Only the database is read at start. Server fetches happen on refresh, when a network
		// becomes available, or through the broadcast receiver's reload.
		loadVoicemailsFromDatabase();

		// onCreate makes the same call, so the options menu is requested whichever path runs
		// first.
		setHasOptionsMenu( true );
		setupBottomMenu();

		// Nothing is selected at this point, so all four bulk buttons start greyed out and
		// disabled.
		updateSelectionLayout();

		return view;
	}

	/**
	 * The bottom menu starts invisible and translated down. moveUp makes it visible again when
	 * selection mode starts.
	 */
	private void setupBottomMenu() {

		// INVISIBLE rather than GONE keeps the menu's measured height, and moveUp later slides it
		// in by that height.
		bottomMenuLayout.setVisibility( View.INVISIBLE );
		moveDown();
	}

	private void updateItem( final boolean lock ) {

		// The selected messages are captured before their lock state and state strings change. The
		// success callback needs this same list to push each updated message back into the
		// adapter.
		final List<Message> messagesToUpdate = adapter.getSelectedRawList();
		// The adapter's lock flags change locally before the request is sent. Failure paths rely
		// on the database reload to undo that change.
		adapter.updateLockStateForSelected( lock );
		List<MessageState> messageStates = new ArrayList<>();

		for ( Message message : messagesToUpdate ) {


			// Built with the id and the old state, then overwritten below, so only the id and the
			// new state matter in the request.
			MessageState msgState = new MessageState( message.getId(), message.getState() );

			String newState;

			// The lock flag decides the target state: locking sends "archived" and unlocking sends
			// "checked". The local Message and the request payload both get the same value.
			if ( lock ) {
				newState = "archived";
			} else {
				newState = "checked";
			}

			msgState.setState( newState );
			message.setState( newState );
			messageStates.add( msgState );
		}

		VoicemailManager.getInstance( mContext ).changeVoicemailsStates( messageStates, new VoicemailManager.OnChangeVoicemailsStateListener() {
			@Override
			public void onSuccessfulResponse() {

				if ( !isAdded() )
					return;

				for ( Message message : messagesToUpdate ) {
					// Pushes each changed message, with its new state string, back into its list
					// row.
					adapter.setListItem( message );
				}
				adapter.deselectAll();
				updateSelectionLayout();
				// Selection is cleared before toggling, so selection mode is left with every bulk
				// button disabled.
				toggleSelectionEditLayout();
			}

			@Override
			public void onUnsuccessfulResponse() {
				if ( !isAdded() )
					return;

				// On any failure the list is reloaded from the database, so the local state change
				// made above is replaced by the stored state.
				loadVoicemailsFromDatabase();
				adapter.deselectAll();
				updateSelectionLayout();
				toggleSelectionEditLayout();
			}

			@Override
			public void onFailure() {
				if ( !isAdded() )
					return;

				loadVoicemailsFromDatabase();
				adapter.deselectAll();
				updateSelectionLayout();
				toggleSelectionEditLayout();
			}
		} );
	}


	private void loadVoicemailsFromDatabase() {
		// Loads asynchronously. The listener fills the adapter whenever the stored messages for
		// this number are returned.
		VoicemailDatabaseManager.getInstance( mContext ).loadVoicemailsFromDatabase( currentVoicemailNumber, new VoicemailDatabaseManager.VoicemailDatabaseLoaderListener() {
			@Override
			public void onVoicemailLoaded( List<Message> messages ) {

				// The spinner is cleared only when messages exist. The adapter still gets the list
				// even when it is empty.
				if ( messages.size() > 0 ) {
						setLoading( false );
						if ( swipeLayout != null ) {
							swipeLayout.setRefreshing( false );
						}
				}

				// An empty result still replaces the adapter contents, but nothing here finishes
				// the activity, unlike the server path.
				adapter.setItems( messages );
			}

			@Override
			public void onNoVoicemailsLoaded() {

			}

			@Override
			public void onVoicemailLoadError( String error ) {

			}
		} );
	}

	private void resetSelectionLayout() {

		// All four actions share the same deactivated tint, and their layouts stop taking clicks.
		deleteVoicemailButton.setColorFilter( ContextCompat.getColor( getActivity(), R.color.deactivated_bulk_buttons ) );
		deleteBulkActionsLayout.setEnabled( false );

		unlockVoicemailButton.setColorFilter( ContextCompat.getColor( getActivity(), R.color.deactivated_bulk_buttons ) );
		unlockBulkActionsLayout.setEnabled( false );

		lockVoicemailButton.setColorFilter( ContextCompat.getColor( getActivity(), R.color.deactivated_bulk_buttons ) );
		lockBulkActionsLayout.setEnabled( false );

		shareBulkActionsButton.setColorFilter( ContextCompat.getColor( getActivity(), R.color.deactivated_bulk_buttons ) );
		shareBulkActionsLayout.setEnabled( false );
	}

	/**
	 * Enables each bulk action based on the selection. Share needs any selection. Unlock needs a
	 * locked item. Delete needs at least one unlocked item. Lock needs an unlocked item.
	 */
	private void updateSelectionLayout() {

		// For example, one locked and one unlocked item enable all four actions. Two locked items
		// enable share and unlock but disable delete and lock.
		if ( adapter.isAnyItemSelected() ) {


			shareBulkActionsButton.setColorFilter( null );
			shareBulkActionsLayout.setEnabled( true );

			if ( adapter.isSelectedLocked() ) {

				unlockVoicemailButton.setColorFilter( null );
				unlockBulkActionsLayout.setEnabled( true );

				if ( adapter.isAllSelectedLocked() ) {

					deleteVoicemailButton.setColorFilter( ContextCompat.getColor( getActivity(), R.color.deactivated_bulk_buttons ) );
					deleteBulkActionsLayout.setEnabled( false );

				} else {

					deleteVoicemailButton.setColorFilter( null );
					deleteBulkActionsLayout.setEnabled( true );

				}

			} else {
				unlockVoicemailButton.setColorFilter( ContextCompat.getColor( getActivity(), R.color.deactivated_bulk_buttons ) );
				unlockBulkActionsLayout.setEnabled( false );

				deleteVoicemailButton.setColorFilter( null );
				deleteBulkActionsLayout.setEnabled( true );

			}

			// Lock is offered only when the selection contains an unlocked item, which
			// isSelectedUnlocked reports.
			if ( ! adapter.isSelectedUnlocked() ) {

				lockVoicemailButton.setColorFilter( ContextCompat.getColor( getActivity(), R.color.deactivated_bulk_buttons ) );
				lockBulkActionsLayout.setEnabled( false );

			} else {
				lockVoicemailButton.setColorFilter( null );
				lockBulkActionsLayout.setEnabled( true );
			}


		} else {
			resetSelectionLayout();
		}

	}

	public void moveDown() {
		// Uses the current height of the menu. If it runs before layout, the height is 0 and the
		// menu does not move.
		ObjectAnimator translateDown = ObjectAnimator.ofFloat( bottomMenuLayout, "translationY", 0f, bottomMenuLayout.getHeight() );
		translateDown.setDuration( 200 );

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play( translateDown );
		animatorSet.start();
	}

	public void moveUp() {

		// Visibility is set first, so a menu that is still INVISIBLE from setupBottomMenu shows
		// while it slides up.
		bottomMenuLayout.setVisibility( View.VISIBLE );
		ObjectAnimator animation = ObjectAnimator.ofFloat( bottomMenuLayout, "translationY", bottomMenuLayout.getHeight(), 0f );
		animation.setDuration( 200 );

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play( animation );
		animatorSet.start();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setHasOptionsMenu( true );
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		// The existing items are cleared first so that only menu_no_items is inflated, leaving
		// this screen without menu actions.
		menu.clear();
		inflater.inflate( R.menu.menu_no_items, menu );
		super.onCreateOptionsMenu( menu, inflater );
	}

	/**
	 * Closes the activity with RESULT_OK once the list is empty, for example after the last
	 * deletion.
	 */
	public void handleEmptyAdapterList() {
		Activity activity = getActivity();
		// The activity null check keeps a late broadcast or callback from acting once the fragment
		// is detached.
		if ( adapter.isAdapterEmpty() && activity != null ) {
			activity.setResult( Activity.RESULT_OK );
			activity.finish();
		}
	}

	/**
	 * Replaces the adapter items only when the list is non-empty. A null or empty list finishes
	 * the activity only when finishIfEmpty is set.
	 */
	private void setAdapterItemsAndFinishIfEmpty( List<Message> messageList, boolean finishIfEmpty ) {

		if ( messageList == null || messageList.size() <= 0 ) {

			Activity activity = getActivity();

			if ( activity != null && finishIfEmpty ) {
				activity.setResult( Activity.RESULT_OK );
				activity.finish();
			}
		} else {
			adapter.setItems( messageList );
		}
	}

	private void getVoicemailsForNumber() {
		VoicemailManager.getInstance( mContext ).getVoicemailsFromNumber( currentVoicemailNumber, new VoicemailManager.OnGetVoicemailsFromNumberListener() {
			@Override
			public void onSuccessfulResponse( List<Message> messageList ) {
				BulkActionVoicemailFragment.this.messageList = messageList;

				// Playback is stopped before the list is replaced, so no row keeps a playing state
				// for a message the new list may not contain.
				stopRecordingCurrentlyPlaying();

				// An empty server result finishes the activity with RESULT_OK. A non-empty one
				// replaces the adapter contents.
				setAdapterItemsAndFinishIfEmpty( BulkActionVoicemailFragment.this.messageList, true );
				setLoading( false );
				showSnackbar( false );
			}

			@Override
			public void onUnsuccessfulResponse() {
				stopRecordingCurrentlyPlaying();
				// An unsuccessful response hides the spinner and snackbar but leaves the list as
				// it was.
				setLoading( false );
				showSnackbar( false );
			}

			@Override
			public void onFailure() {
				stopRecordingCurrentlyPlaying();
				setLoading( false );
				// On a network failure the snackbar offering to call voicemail is shown together
				// with the no-connection bar.
				showSnackbar( true );
				NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
			}
		} );

	}

	@Override
	public void onResume()
	{
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		// These are the only two actions the receiver handles.
		intentFilter.addAction( "updateDataFromDatabase" );
		intentFilter.addAction( "voicemailDeleted" );
		LocalBroadcastManager.getInstance(mContext).registerReceiver( mBroadcastReceiver, intentFilter );

		// The network callback reports changes, so an offline state that existed before resuming
		// has to be shown here.
		if (NetworkUtils.getConnectionState( mContext, false ) != NetworkUtils.CONNECTION_STATE_OK) {
			NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
			showSnackbar( true );
		}

		// Registering in onResume and unregistering in onPause keeps the callbacks paired.
		// Registering twice without an unregister is an error.
		connectivityManager.registerNetworkCallback( connectivityNetworkRequest, networkConnectivityCallback );
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Both registrations from onResume are undone, and playback stops so audio does not go on
		// while the screen is in the background.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver( mBroadcastReceiver );
		connectivityManager.unregisterNetworkCallback( networkConnectivityCallback );
		stopRecordingCurrentlyPlaying();
	}

	private void shareAudioFileList( final Context context, final List<Message> audioFileList ) {

		if ( mGetAudioFileTask != null )
			mGetAudioFileTask.cancel( true );

		// One dialog covers the whole batch. Whichever callback dismisses it first ends the wait
		// for every file.
		final Dialog loadingDialog = LoadingDialogHelper.createLoaderDialog( mContext );

		loadingDialog.setOnCancelListener( dialogInterface -> {
			if( mGetAudioFileTask != null ) {
				mGetAudioFileTask.cancel( true );
			}
		} );

		loadingDialog.show();

		// One download task is started per selected message, each carrying its index. Every new
		// task overwrites mGetAudioFileTask, so cancelling the dialog cancels only the last task
		// started.
		for(int i = 0; i < audioFileList.size(); ++i) {

			final AudioLoadListener audioLoadListener = new AudioLoadListener() {
				@Override
				public void onSuccess( int currentAudioFilePosition ) {

					// The share intent fires only when the success callback reports the last
					// index, e.g. index 2 of a 3-item list. If an earlier file finishes after the
					// last one, the share has already been launched without waiting for it. If the
					// list is empty, no task starts and the loading dialog stays open.
					if( currentAudioFilePosition == audioFileList.size()-1 ) {
						// The whole message list is handed to the share intent. A false return
						// shows a toast.
						if ( !IntentUtils.shareAudioFileListIntend( context, audioFileList ) ) {
							Toast.makeText( context, R.string.something_went_wrong, Toast.LENGTH_LONG ).show();
						}

						loadingDialog.dismiss();
					}
				}

				@Override
				public void onError() {
					Toast.makeText( context, R.string.something_went_wrong, Toast.LENGTH_LONG ).show();
					loadingDialog.dismiss();
				}

				@Override
				public void onNetworkError() {
					NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
					loadingDialog.dismiss();
				}

				@Override
				public void onNoAuth() {
					// An auth failure deletes the current number's token and logs out before
					// dismissing the dialog.
					BaseApplication.getAuthTokensDatabase().deleteAuthToken( BaseApplication.getAuthTokenForCurrentNumber() );
					BaseApplication.logOut( true, true, false );
					loadingDialog.dismiss();
				}
			};

			// Each message is cast to AudioFile for its id, and the loop index is passed so
			// onSuccess can tell which file finished.
			getAudioFile( context, i, ((AudioFile) audioFileList.get( i )).getId(), audioLoadListener );
		}
	}

	private void shareAudioFile( final Context context, final AudioFile audioFile ) {

		// AUDIO FILE DOWNLOAD FOR SHARING INTENT CREATION
		if ( mGetAudioFileTask != null )
			mGetAudioFileTask.cancel( true );

		final Dialog loadingDialog = LoadingDialogHelper.createLoaderDialog( mContext );

		loadingDialog.setOnCancelListener( dialogInterface -> {
			if( mGetAudioFileTask != null ) {
				mGetAudioFileTask.cancel( true );
			}
		} );

		loadingDialog.show();


		final AudioLoadListener audioLoadListener = new AudioLoadListener() {
			@Override
			public void onSuccess( int currentAudioFilePosition ) {

				// Only this one file is shared. A false return from the intent helper shows a
				// toast.
				if ( ! IntentUtils.startShareAudioFileIntent( context, audioFile) ) {
					Toast.makeText( context, R.string.something_went_wrong, Toast.LENGTH_LONG ).show();
				}

				loadingDialog.dismiss();
			}

			@Override
			public void onError() {
				Toast.makeText( context, R.string.something_went_wrong, Toast.LENGTH_LONG ).show();
				loadingDialog.dismiss();
			}

			@Override
			public void onNetworkError() {
				NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
				loadingDialog.dismiss();
			}

			@Override
			public void onNoAuth() {
				BaseApplication.getAuthTokensDatabase().deleteAuthToken( BaseApplication.getAuthTokenForCurrentNumber() );
				BaseApplication.logOut( true, true, false );
				loadingDialog.dismiss();
			}
		};

		// The overload without a position is used, since a single share has no index to compare.
		getAudioFile( context, audioFile.getId(), audioLoadListener );
	}

	private void getAudioFile( Context context, int currentAudioFilePosition, String audioFileId, AudioLoadListener audioLoadListener ) {
		mGetAudioFileTask = new GetAudioFileTask( context, currentAudioFilePosition, audioFileId, audioLoadListener );
		// execute uses AsyncTask's default executor, while readyAudioFile uses the thread pool.
		mGetAudioFileTask.execute();
	}

	private void getAudioFile( Context context, String audioFileId, AudioLoadListener audioLoadListener ) {
		mGetAudioFileTask = new GetAudioFileTask( context, audioFileId, audioLoadListener );
		mGetAudioFileTask.execute();
	}

	/**
	 * Does nothing if nothing is playing. Otherwise it stops the controller and clears both the
	 * preparing and the playing markers.
	 */
	private void stopRecordingCurrentlyPlaying() {

		// Nothing is cleared when the controller reports that it is not playing, so the markers
		// are left unchanged in that case.
		if ( !voicemailPlayController.isPlaying() ) {
			return;
		}

		voicemailPlayController.stop();

		AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance( mContext );
		audioPlayerManager.setAudioFilePreparing( null );
		audioPlayerManager.setAudioFileCurrentlyPlaying( null );

		if ( adapter != null ) {
			// The adapter null check allows this to run before the adapter exists.
			adapter.notifyDataSetChanged();
		}
	}

	private void playAudioFile( final Context context, final AudioFile audioFile ) {
		// The preparing marker is set before the download begins. This lets the row show loading,
		// and lets onSuccess check that the file is still the one wanted.
		AudioPlayerManager.getInstance( mContext ).setAudioFilePreparing( audioFile );
		adapter.notifyDataSetChanged();

		AudioLoadListener audioLoadListener = new AudioLoadListener() {
			@Override
			public void onSuccess( int dontCare ) {
				// The player state is re-checked here because the user may have tapped another
				// item or stopped playback while this file downloaded. Only the file still marked
				// as preparing starts playing, so a late download never overrides a newer choice.
				if ( AudioPlayerManager.getInstance( getActivity() ).isAudioFilePreparing( audioFile ) && voicemailPlayController != null  ) {
					try {
						voicemailPlayController.play( audioFile );
					} catch ( NullPointerException e ) {
						AppUtils.log( this, "NullPointerException Thrown" );
					}
				}
			}

			@Override
			public void onError() {
				handleLoadingError();
				Toast.makeText( context, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onNetworkError() {
				handleLoadingError();
				NoConnectionBarHelper.showNoConnectionBar( BulkActionVoicemailFragment.this.getActivity() );
			}

			@Override
			public void onNoAuth() {
				handleLoadingError();
				BaseApplication.getAuthTokensDatabase().deleteAuthToken( BaseApplication.getAuthTokenForCurrentNumber() );
				BaseApplication.logOut( true, true, false );
			}
		};

		// Goes through readyAudioFile, which cancels any download still running first.
		readyAudioFile( context, audioFile.getId(), audioLoadListener );
	}

	/**
	 * Skipped once detached. Clearing the preparing marker removes the loading state from the row.
	 */
	private void handleLoadingError() {
		if ( !isAdded() )
			return;

		AudioPlayerManager.getInstance( mContext ).setAudioFilePreparing( null );
		adapter.notifyDataSetChanged();
	}

	/**
	 * Any earlier download is cancelled before a new one starts, and the shared task field is then
	 * pointed at the new task. The task runs on the thread pool, so it is not queued behind other
	 * AsyncTasks.
	 */
	private void readyAudioFile( Context context, String audioFileId, AudioLoadListener audioLoadListener ) {
		if ( mGetAudioFileTask != null )
			mGetAudioFileTask.cancel( true );

		mGetAudioFileTask = new GetAudioFileTask( context, audioFileId, audioLoadListener );
		mGetAudioFileTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Playback is stopped completely before the bound views are released.
		voicemailPlayController.stopEverything();
		unbinder.unbind();
		// The receiver was already unregistered in onPause. This is a second unregister after the
		// view is destroyed.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver( mBroadcastReceiver );
	}

	public void setLoading( boolean isLoading ) {
		// Both bound views can be null after onDestroyView has unbound them, and the call is
		// skipped then.
		if ( progressBar != null && swipeLayout != null ) {
			if ( isLoading ) {
				progressBar.setVisibility( View.VISIBLE );
			} else {
				progressBar.setVisibility( View.GONE );
				swipeLayout.setRefreshing( false );
			}
		}
	}

	private void askAndCallIvr() {
		// The dialed number comes from a string resource and is formatted with country code and
		// plus.
		String cleanIvrNumber = getString( R.string.clean_ivr_number );
		PhoneNumber phoneNumber = new PhoneNumber( cleanIvrNumber );
		if ( ! IntentUtils.startDialerIntent( mContext, phoneNumber.getNumberWithCountryCodeAndPlus() ) ) {
			ToastUtils.showToast( R.string.noPhoneApp );
		}
	}

	private void createSnackbar() {
		// The snackbar stays until it is dismissed. Tapping it starts a call to the voicemail
		// number that its text names.
		customSnackbar = CustomSnackbar.make( mFrameContent, CustomSnackbar.LENGTH_INDEFINITE )
				.setText( getString( R.string.call_voicemail_at, getString( R.string.clean_ivr_number ) ) )
				.setIcon( R.drawable.ic_vector_call_voicemail )
				.setOnClickListener( view -> askAndCallIvr() );
	}

	/**
	 * Does nothing when detached, because getString needs an attached fragment. A new snackbar is
	 * built only when none is showing.
	 */
	public void showSnackbar( boolean show ) {

		if ( !isAdded() )
			return;

		if ( show ) {
			if ( customSnackbar == null || ! customSnackbar.isShown() ) {
				// A snackbar that exists but is hidden is replaced by a new one instead of being
				// shown again.
				createSnackbar();
				customSnackbar.show();
			}
		} else {
			if ( customSnackbar != null ) {
				// Dismissal keeps the reference, so the isShown check decides whether the next
				// show builds a new snackbar.
				customSnackbar.dismiss();
			}
		}
	}
}
