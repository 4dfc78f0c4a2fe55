/*
 * Lets the user pick which permitted number is used for outbound calls. onCreate binds the views,
 * fills the list from the cached settings, asks for the contacts permission and then fetches fresh
 * settings from the server, which replace both the cache and the list. Tapping a row sends the
 * chosen number to the server through setOutboundNumbers while that row shows a spinner. The row's
 * state changes only when the server confirms, and a rejected change triggers a refetch so the
 * list shows the server's state again.
 */
package com.calranor.callerhandling.activites.outboundnumber;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.managers.OutboundNumberManager;
import com.calranor.managers.PermissionManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

public class OutboundNumbersActivity extends BaseActivity {


    @BindView(R.id.outbound_numbers_recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.emptyState)
    View emptyStateView;

    @BindView(R.id.esIcon)
    ImageView emptyStateIcon;

    @BindView(R.id.esText)
    TextView emptyStateText;

    private OutboundNumbersAdapter adapter;

    /**
     * The adapter hands back the tapped PhoneNumber as the item, which is why this cast holds.
     */
    private RecyclerClickListener recyclerClickListener = (view, position, o) -> {
        setOutboundNumbers(position, (PhoneNumber) o);

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);


        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OutboundNumber outboundNumberSettings = DashboardUtils.getOutboundNumberSettings();

        adapter = new OutboundNumbersAdapter(outboundNumberSettings,this,recyclerClickListener);

        // The outcome arrives in onRequestPermissionsResult, which loads the contacts once
        // permission is granted.
        PermissionManager.getInstance(this).checkPermission(this, PermissionManager.PermissionEnum.READ_CONTACTS);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        emptyStateText.setText(R.string.outbound_number_page_empty_state);
        emptyStateIcon.setImageResource(R.drawable.outbound_number_empty_state);

        // The empty state is first shown from the cached settings, before the server reply can
        // refresh it.
        setupEmptyState(outboundNumberSettings);


        // Runs after the adapter is attached, since the success callback updates the adapter.
        getOutboundNumbers();
    }

    private void setupEmptyState(OutboundNumber outboundNumberSettings) {
        // Null settings count as zero numbers. The empty state is hidden only when there are two
        // or more permitted numbers, so with a single number it still shows.
        int outboundNumbersCount = outboundNumberSettings == null ? 0
                : outboundNumberSettings.getPermittedOutboundNumbers().size();
        emptyStateView.setVisibility(outboundNumbersCount > 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the contacts request is handled, and contacts load only when the first result
            // is granted.
            case PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactUtils.loadContacts(this);

                }
            }
        }
    }

    private void getOutboundNumbers() {
        OutboundNumberManager.getInstance(this).getOutboundNumbers(new OutboundNumberManager.OnGetOutboundNumbersListener() {
            @Override
            public void onSuccessfulResponse(OutboundNumber outboundNumber) {

                // The settings are cached before the adapter update so later screens use the fresh
                // copy. The empty state is re-evaluated after the adapter update.
                DashboardUtils.setOutboundNumberSettings(outboundNumber);
                adapter.setOutboundNumber(outboundNumber);
                setupEmptyState(outboundNumber);
            }

            // A rejected fetch changes nothing, and the list keeps what it already showed.
            @Override
            public void onUnsuccessfulResponse() {

            }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(OutboundNumbersActivity.this);
            }
        });
    }


    private void setOutboundNumbers(int position, PhoneNumber permittedNumber) {
        // The spinner is shown before the request is sent, and each of the three callbacks clears
        // it again.
        setLoading(position, true);
        OutboundNumberManager.getInstance(this).setOutboundNumber(permittedNumber, new OutboundNumberManager.OnSetOutboundNumbersListener() {
            @Override
            public void onSuccessfulResponse() {
                // setCurrentOutboundNumber does not redraw. The setLoading call that follows
                // resets positionLoading and redraws every row, which moves the tick to the new
                // number.
                adapter.setCurrentOutboundNumber(permittedNumber);
                setLoading(position, false);
            }

            @Override
            public void onUnsuccessfulResponse() {

                setLoading(position, false);

                // attempt to redownload outbound number setting from backend to correct displayed outbound number option
                getOutboundNumbers();
            }

            @Override
            public void onFailure() {
                setLoading(position, false);
                NoConnectionBarHelper.showNoConnectionBar(OutboundNumbersActivity.this);
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_outbound_numbers;
    }


    private void setLoading(int position, boolean isLoading) {
        // When isLoading is false the adapter goes back to -1, whatever position is passed.
        adapter.setPositionLoading(position,isLoading);
    }
}
