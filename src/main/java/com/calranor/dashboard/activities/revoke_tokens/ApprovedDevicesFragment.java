/*
 * Shows the tokens returned by the backend's listTokens call as an expandable list grouped by
 * device, and lets the user revoke one token. downloadAndShowApprovedDevices fetches the list,
 * drops tokens with no last-used value and passes the rest to handleTokensList. handleTokensList
 * sorts the tokens, groups them into DeviceInfo parents and installs a new adapter. mExpandedArray
 * records which parents are open, keyed by parent index, and getParentChildPosition and
 * deleteChildItem read it to turn a flat RecyclerView position into a parent and child index, so
 * it must be updated on every expand, collapse and parent removal. A network callback, registered
 * in onResume and unregistered in onPause, reloads the list when a network appears and shows the
 * no-connection bar when none is left.
 */
package com.calranor.dashboard.activities.revoke_tokens;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.calranor.dashboard.api.Token;
import com.calranor.dashboard.api.TokensList;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.interfaces.BackendApi;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovedDevicesFragment extends Fragment {

    /**
     * Both views are assigned by the binder in onCreateView and set back to null by unbind in
     * onDestroyView, so code that can run after the view is gone has to check them first.
     */
    @BindView(R.id.recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.approved_devices_progressbar) ProgressBar loadingBar;

    private Unbinder unbinder;
    private ApprovedDevicesAdapter mExpandableAdapter;
    /**
     * Expanded flag per parent, keyed by the parent's index in the adapter's parent list. Keys run
     * from 0 without gaps, which the key shift in deleteChildItem depends on, and a missing key
     * reads as collapsed.
     */
    private SparseBooleanArray mExpandedArray = new SparseBooleanArray();

    /**
     * Set in onAttach, with the activity as a fallback in onCreateView; used to get the
     * connectivity service and for connection checks.
     */
    private Context mContext;

    /**
     * These three are created in onViewCreated, and the callback is only registered between
     * onResume and onPause.
     */
    private NetworkRequest connectivityNetworkRequest;
    private ConnectivityManager.NetworkCallback networkConnectivityCallback;
    private ConnectivityManager connectivityManager;

    public static ApprovedDevicesFragment newInstance() {
        ApprovedDevicesFragment fragment = new ApprovedDevicesFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.approved_devices_layout, parent, false);

        // The returned Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);

        // Fallback for the case where onAttach left the context null.
        if(mContext == null)
            mContext = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    /**
     * Does nothing once the progress bar is unbound, so network callbacks that finish after
     * onDestroyView can still call it safely.
     */
    private void showLoading(boolean shouldShow) {
        if(loadingBar != null) {
            if (shouldShow) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes tokens that have never been used.
     */
    private TokensList removeUnusedTokens(TokensList tokens) {
        // Builds a new list rather than editing the response. A token counts as unused only when
        // getLastUsed is null, so an empty string passes and bind later shows it as unknown. This
        // filter also keeps null values away from the compareTo in handleTokensList's comparator.
        List<Token> filteredTokens = new ArrayList<>();
        for(Token token : tokens.getTokens()) {
            if(token.getLastUsed() != null) {
                filteredTokens.add(token);
            }
        }
        return new TokensList(filteredTokens);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Starts the first load as soon as the view exists, before any network callback is
        // registered.
        downloadAndShowApprovedDevices();
        // Only networks that use one of the listed transports, cellular or Wi-Fi, satisfy this
        // request.
        connectivityNetworkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        // Relies on mContext, which onAttach or onCreateView has set by this point.
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkConnectivityCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks are not delivered on the main thread, so the reload is posted
                // to the UI thread before it touches any views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAndShowApprovedDevices();
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                // Losing one network does not mean the device is offline, because another may
                // still be active. The bar is shown only when there is no active network or it is
                // neither connected nor connecting.
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = (activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting());
                if(!isConnected) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoConnectionBarHelper.showNoConnectionBar(getActivity());
                        }
                    }); //Show no internet connection.
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The OK connection state is treated as connected throughout this class; any other value
        // shows the no-connection bar.
        if(NetworkUtils.getConnectionState(mContext, false) != NetworkUtils.CONNECTION_STATE_OK) {
            NoConnectionBarHelper.showNoConnectionBar(getActivity());
        }
        // Paired with the unregister in onPause so the callback is active only while the fragment
        // is resumed. The manager and the callback already exist here because onViewCreated runs
        // before onResume.
        connectivityManager.registerNetworkCallback(connectivityNetworkRequest, networkConnectivityCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        connectivityManager.unregisterNetworkCallback(networkConnectivityCallback);
    }

    private void downloadAndShowApprovedDevices() {
        // The backend is only called when the connection state is OK; otherwise the else branch
        // shows the bar and nothing is loaded.
        if(NetworkUtils.getConnectionState(getActivity(), false) == NetworkUtils.CONNECTION_STATE_OK) {
            showLoading(true);
            // The request runs asynchronously. The loading bar stays visible until one of the two
            // callbacks below hides it.
            BackendApi
                    .getInstance()
                    .listTokens()
                    .enqueue(new Callback<TokensList>() {
                        @Override
                        public void onResponse(Call<TokensList> call, Response<TokensList> response) {
                            // The version check runs on every response, successful or not.
                            APIResponse.checkVersion(response, getActivity());
                            if (response.isSuccessful()) {
                                TokensList tokens = response.body();
                                handleTokensList(removeUnusedTokens(tokens));
                            } else {
                                APIResponse.handleStatusCodes(getContext(), response);
                            }
                            // Runs for both successful and error responses, so the loading bar
                            // never stays up after a reply.
                            showLoading(false);
                        }

                        @Override
                        public void onFailure(Call<TokensList> call, Throwable t) {
                            AppUtils.log(this, t.getMessage());
                            showLoading(false);
                            // A transport failure is treated like a lost connection and shows the
                            // same bar.
                            NoConnectionBarHelper.showNoConnectionBar(getActivity());
                        }
                    });
        } else { // Show the bar so user knows what's wrong.
            NoConnectionBarHelper.showNoConnectionBar(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. Later callbacks are guarded by the null check in showLoading and
        // by the catch in handleTokensList.
        unbinder.unbind();
    }

    /**
     * Row for one token under a device. Clicking it opens a confirmation dialog, and confirming
     * sends the revoke request for that token.
     */
    private class DeviceDetailsViewHolder extends ChildViewHolder {

        private final ImageView mRevokeButton;
        private final TextView mDeviceType;
        private final TextView mLastUsed;

        public DeviceDetailsViewHolder(View view) {
            super(view);
            mLastUsed = view.findViewById(R.id.last_used);
            mDeviceType = view.findViewById(R.id.device_type);
            mRevokeButton = view.findViewById(R.id.revoke_button);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole row is the click target. Its adapter position is a flat index that
                    // counts parent and child rows alike, so it is converted to a parent and child
                    // index below.
                    int clickedItemPosition = mRecyclerView.getChildAdapterPosition(view);
                    // Gets the ParentChildPosition element which contains Parents position and ChildItems child item.
                    ParentChildPosition element = getParentChildPosition(clickedItemPosition);

                    // Instance of Token, which is the item that is clicked.
                    final Token token = (Token) mExpandableAdapter
                            .getParentItemList()
                            .get(element.getParentPosition())
                            .getChildItemList().get(element.getChildPosition());

                    // If user tries to revoke current device, the dialog text should be something else.
                    int headerTitleRes = (BaseApplication.getAuthTokenForCurrentNumber().startsWith(token.getId()))
                                            ? R.string.delete_current_token_popup_header
                                            : R.string.revoke_device_access;
                    // Only edge case, if the user tries to remove it's current device, we should add an info text.
                    int messageRes = (BaseApplication.getAuthTokenForCurrentNumber().startsWith(token.getId()))
                                            ? R.string.delete_current_token_popup_comment
                                            : R.string.remove_voicemail_access_on_selected_device;

                    // The chosen message resource is used as a format string, with the token's
                    // device name as its only argument.
                    RoundedDialog dialog = new RoundedDialog(getActivity())
                        .setTitle(getString(headerTitleRes))
                        .setMessage(String.format(Locale.getDefault(), getString(messageRes), token.getDeviceName()))
                        .setPositiveButton(R.string.log_out_button_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The connection is checked again when the user confirms. When the
                                // state is not OK, revokeToken is not called.
                                if(NetworkUtils.getConnectionState(getActivity(), true) == NetworkUtils.CONNECTION_STATE_OK) {
                                    // Passes the flat position captured when the row was clicked.
                                    // deleteChildItem resolves it against mExpandedArray only
                                    // after the server replies.
                                    revokeToken(token, clickedItemPosition);
                                }
                            }
                        })
                        .setNeutralButton(R.string.cancel, null);
                    dialog.show();
                    dialog.setTransparentBackground(true);
                }
            });
        }

        /**
         * The row is removed only after a successful reply. A failed call is just logged, so the
         * row stays in the list.
         */
        private void revokeToken(final Token token, final int clickedItemPosition) {
            BackendApi
                    .getInstance()
                    .revokeToken(token.getId())
                    .enqueue(new Callback<ResponseBody>() {
                                 @Override
                                 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                     APIResponse.checkVersion(response, getActivity());
                                     if (response.isSuccessful()) {
                                         deleteChildItem(clickedItemPosition);
                                         // If the ID we revoked is the current one we should remove
                                         // the token from the database and log out the user.
                                         if(BaseApplication.getAuthTokenForCurrentNumber().startsWith(token.getId())) {
                                             //Delete from the AuthTokensDatabase.
                                             BaseApplication.getAuthTokensDatabase().deleteAuthToken(BaseApplication.getAuthTokenForCurrentNumber());
                                             // The stored auth token is deleted before logOut is
                                             // called, using the same current token that matched
                                             // the revoked id.
                                             BaseApplication.logOut(true, true, false);
                                         }
                                     } else {
                                         APIResponse.handleStatusCodes(getContext(), response);
                                     }
                                 }

                                 @Override
                                 public void onFailure(Call<ResponseBody> call, Throwable t) {
                                     AppUtils.log(this, t.getMessage());
                                 }
                             });
        }

        /**
         * A non-empty last-used value is formatted by DateUtils; an empty one shows the unknown
         * string.
         */
        public void bind(final Token token) {
            if(!TextUtils.isEmpty(token.getLastUsed())) {
                mLastUsed.setText(DateUtils.getSimpleDate(getActivity(), token.getLastUsed()));
            } else {
                mLastUsed.setText(R.string.unknown);
            }
            mDeviceType.setText(getDeviceType(getActivity(), token.getAppName()));
        }

        /**
         * Does a substring match on the lowercased app name and checks Android first. For example,
         * "Foo for iPad" gives "iOS", "android-ios" gives "Android", and a name containing none of
         * the words gets the localized unknown string.
         */
        private String getDeviceType(Context context, String appname) {
            appname = appname.toLowerCase(Locale.getDefault());
            if(appname.contains("android")) {
                return "Android";
            } else if(appname.contains("iphone") || appname.contains("ios") || appname.contains("ipad")) {
                return "iOS";
            }
            return context.getString(R.string.unknown);
        }
    }

    /**
     * Groups the tokens by device name and shows them in the expandable list.
     */
    private void handleTokensList(TokensList tokensList) {
        List<Token> list = tokensList.getTokens();
        // Sorts in place. Tokens with the same exact device name are ordered by the larger
        // lastUsed string first. Other names are ordered by descending case-insensitive
        // comparison, so "pixel" comes before "Galaxy".
        Collections.sort(list, new Comparator<Token>() {
            @Override
            public int compare(Token lhs, Token rhs) {
                if(lhs.getDeviceName().equals(rhs.getDeviceName())) {
                    return rhs.getLastUsed().compareTo(lhs.getLastUsed());
                }
                // Different devices are sorted by name with a case insensitive compare.
                return rhs.getDeviceName().toLowerCase(Locale.getDefault()).compareTo(
                        lhs.getDeviceName().toLowerCase(Locale.getDefault()));
            }
        });

        // Keeps insertion order, so parents appear in the order of each device's first token after
        // sorting, and that order matches the adapter's parent indexes.
        Map<String, DeviceInfo> deviceInfos = new LinkedHashMap<>();

        String authToken = BaseApplication.getAuthTokenForCurrentNumber();
        // count is the next parent index. Every new parent is given a false entry in
        // mExpandedArray, which matches DeviceInfo.isInitiallyExpanded.
        int count = 0;
        for(Token token : list) {
            // A token belongs to the current device when the current auth token starts with its
            // id. One such token is enough to mark the whole device as own. Grouping uses the
            // exact name as the key, so "Pixel" and "pixel" become separate parents.
            boolean ownDevice = authToken.startsWith(token.getId());
            String deviceName = token.getDeviceName();
            if(deviceInfos.containsKey(deviceName)) {
                deviceInfos.get(deviceName).addChildItem(token);
                // Own device could be in the list.
                if(ownDevice) {
                    deviceInfos.get(deviceName).setOwnDevice(true);
                }
            } else {
                DeviceInfo deviceInfo = new DeviceInfo(token.getDeviceName(), token.getAppName(), ownDevice);
                deviceInfo.addChildItem(token);
                deviceInfos.put(deviceName, deviceInfo);
                //The position of this specific entry in the map is the same as the position in the Adapter.
                mExpandedArray.put(count, false);
                count++;
            }
        }

        // The adapter takes a list of ParentListItem, so the map's values are copied out in map
        // order.
        final List<ParentListItem> deviceInfoList = new ArrayList<>();
        for(String key : deviceInfos.keySet()) {
            deviceInfoList.add(deviceInfos.get(key));
        }

        // getActivity returns null once the fragment is detached; in that case the activity's
        // static instance supplies the adapter's context.
        FragmentActivity activityRef = getActivity();
        if(activityRef == null) {
            activityRef = ApprovedDevicesActivity.getInstance();
        }

        mExpandableAdapter = new ApprovedDevicesAdapter(activityRef, deviceInfoList);
        // Keeps mExpandedArray in step with the user's expand and collapse actions so flat
        // positions can be mapped later.
        mExpandableAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {

            @Override
            public void onListItemExpanded(final int position) {
                mExpandedArray.put(position, true);
                // A Handler created with no arguments posts to the looper of the thread that
                // creates it.
                Handler handler = new Handler();

                // Helperobject to scroll.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks again because the adapter or the view may be gone by the time the
                        // delayed task runs.
                        if(mExpandableAdapter != null && mRecyclerView != null) {
                            // pos ends as the flat position of the expanded parent's last child.
                            // Each earlier parent adds 1, plus its child count if it is open.
                            // Example: parent 0 is closed, parent 1 is open with 2 children, and
                            // parent 2 has just opened with 3 children. That gives 1 + 3 = 4 for
                            // parent 2's header, and 4 + 3 = 7 for its last child.
                            int pos = 0;
                            List<? extends ParentListItem> parentItemList = mExpandableAdapter.getParentItemList();
                            for (int i = 0; i < deviceInfoList.size(); i++) {
                                if (i < position) {
                                    ParentListItem item = parentItemList.get(i);
                                    if (mExpandedArray.get(i) == true) {
                                        pos += item.getChildItemList().size();
                                        pos += 1;
                                    } else {
                                        pos += 1;
                                    }
                                }
                            }
                            pos = pos + mExpandableAdapter.getParentItemList().get(position).getChildItemList().size();
                            mRecyclerView.smoothScrollToPosition(pos);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onListItemCollapsed(int position) {
                mExpandedArray.put(position, false);
            }
        });

        // Runs on every successful load and replaces the previous adapter together with its expand
        // listener.
        try {
            mRecyclerView.setAdapter(mExpandableAdapter);

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        } catch(NullPointerException npe) {
            // The view may no longer be bound.
        }
    }

    /**
     * Because its an exparablerecycleview we need to calculate the flat postion between parent & child.
     * All we need to do is to get the item thats responsible for this view.
     * @return tuple of ParentPosition and ChildPosition
     */
    private ParentChildPosition getParentChildPosition(int flatPosition) {
        // At the top of each pass, loopsPerformed holds the flat position of parentPos's header.
        // An open parent adds its child count; once that reaches flatPosition, the child index is
        // flatPosition minus the header position minus 1. Example: parent 0 is closed, parent 1 is
        // open with 2 children, and flatPosition is 2. The first pass moves to header 1. The
        // second gives 3 >= 2, so the result is child 2 - 1 - 1 = 0 of parent 1.
        int loopsPerformed = 0;
        int parentPos = 0;
        ParentChildPosition parentChildPosition = new ParentChildPosition();
        while(loopsPerformed < flatPosition) {
            if(mExpandedArray.get(parentPos, false)) {
                int childSize =
                        mExpandableAdapter.getParentItemList().get(parentPos).getChildItemList().size();
                loopsPerformed += childSize;
                if(loopsPerformed >= flatPosition) {
                    int deltaLoops = (loopsPerformed - childSize);
                    parentChildPosition.setChildPosition(flatPosition - deltaLoops - 1);
                    parentChildPosition.setParentPosition(parentPos);
                    break;
                }
            }
            loopsPerformed++;
            parentPos++;
        }

        // If flatPosition is 0 or falls on a parent header, neither setter runs and both indexes
        // stay 0.
        return parentChildPosition;
    }

    /**
     * Removes the child item at the given flat position and refreshes the adapter.
     */
    private void deleteChildItem(int clickedItemPosition) {
        // Uses the same walk as getParentChildPosition to find the parent and child index of the
        // flat position.
        int loopsPerformed = 0;
        int parentPos = 0;
        while(loopsPerformed < clickedItemPosition) {
            if(mExpandedArray.get(parentPos, false)) {
                int childSize =
                        mExpandableAdapter.getParentItemList().get(parentPos).getChildItemList().size();
                loopsPerformed += childSize;
                if(loopsPerformed >= clickedItemPosition) {
                    int deltaLoops = (loopsPerformed - childSize);
                    int childPosition = clickedItemPosition - deltaLoops - 1;

                    // The adapter is notified before the child is actually removed from the
                    // parent's list.
                    mExpandableAdapter.notifyChildItemRemoved(parentPos, childPosition);
                    mExpandableAdapter.getParentItemList().get(parentPos).getChildItemList().remove(childPosition);
                    // If this was the last child item in the parent, we should also remove the parent.
                    if(mExpandableAdapter.getParentItemList().get(parentPos).getChildItemList().size() == 0) {
                        mExpandableAdapter.notifyParentItemRemoved(parentPos);
                        mExpandableAdapter.getParentItemList().remove(parentPos);
                        // Shifts the expanded flags above parentPos down by one key so they match
                        // the parent indexes again, then drops the last key. Example: with keys 0,
                        // 1 and 2 and parent 1 removed, key 1 is deleted, key 2's value moves to
                        // key 1, and key 2 is deleted.
                        boolean startMovingPositions = false;
                        int expandedSize = mExpandedArray.size();
                        for(int i = 0; i < expandedSize; i++) {
                            if(i == parentPos) {
                                mExpandedArray.delete(i);
                                startMovingPositions = true;
                                continue;
                            }
                            if(startMovingPositions) {
                                mExpandedArray.put(i-1, mExpandedArray.get(i));
                            }
                        }
                        mExpandedArray.delete(expandedSize - 1);
                    }
                    // Stops at the first match, so each call removes at most one child.
                    break;
                }
            }
            loopsPerformed++;
            parentPos++;
        }
    }

    /**
     * Adapter over DeviceInfo parents with Token children. The bind methods cast to those two
     * types, so it fits only lists built by handleTokensList.
     */
    private class ApprovedDevicesAdapter extends ExpandableRecyclerAdapter<DeviceViewHolder, DeviceDetailsViewHolder> {

        private final LayoutInflater mInflater;
        /**
         * Shadows the fragment's mContext. This one is the context given to the constructor and is
         * passed to each DeviceViewHolder.
         */
        private final Context mContext;

        public ApprovedDevicesAdapter(Context context, @NonNull List<? extends ParentListItem> parentItemList) {
            super(parentItemList);
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public DeviceViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            View view = mInflater.inflate(R.layout.approved_devices_parent_list_item, parentViewGroup, false);
            return new DeviceViewHolder(mContext, view);
        }

        @Override
        public DeviceDetailsViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View view = mInflater.inflate(R.layout.approved_devices_child_list_item, childViewGroup, false);
            // Child holders are inner-class instances, so their click handlers can reach the
            // fragment's recycler view and adapter.
            return new DeviceDetailsViewHolder(view);
        }

        @Override
        public void onBindParentViewHolder(DeviceViewHolder deviceViewHolder, int position, ParentListItem parentListItem) {
            DeviceInfo deviceInfo = (DeviceInfo) parentListItem;
            deviceViewHolder.bind(deviceInfo);
        }

        @Override
        public void onBindChildViewHolder(DeviceDetailsViewHolder deviceDetailsViewHolder, int position, Object childListItem) {
            Token token = (Token) childListItem;
            deviceDetailsViewHolder.bind(token);
        }
    }
}
