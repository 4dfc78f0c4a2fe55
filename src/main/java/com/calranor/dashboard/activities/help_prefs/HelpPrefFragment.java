/*
 * Fragment for the help screen. onCreateView inflates help_prefs and binds its views with
 * ButterKnife, then setupItems fills in the texts and the click handlers. Two rows open the dialer
 * with a support number, one opens the support website in a browser, and one opens WebsiteActivity
 * with the privacy policy. The Unbinder made in onCreateView is released in onDestroyView.
 */
package com.calranor.dashboard.activities.help_prefs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.vvm.R;

/**
 * The annotated fields are assigned by HelpPrefFragment_ViewBinding when ButterKnife.bind runs.
 */
public class HelpPrefFragment extends Fragment {
    @BindView(R.id.app_version)
    TextView app_version;
    @BindView(R.id.callRel)
    View callRel;
    @BindView(R.id.websiteRel)
    View websiteRel;
    @BindView(R.id.voicemailRel)
    View voicemailRel;
    @BindView(R.id.privacyRel)
    View privacyRel;

    @BindView(R.id.callDescription)
    TextView callDescription;
    @BindView(R.id.voicemailDescription)
    TextView voicemailDescription;
    private Context mContext;
    private Unbinder unbinder;
    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_prefs, container, false);
        // Binding must come before setupItems, because that method uses the bound fields.
        unbinder = ButterKnife.bind(this, rootView);
        mContext = getContext();
        setupItems();

        return rootView;
    }

    private void setupItems() {
        if (app_version != null) {
            // Fills the app_version format string with a version name and a build number.
            app_version.setText(getString(R.string.app_version,
                    "3.2.0", Integer.valueOf(162)));
        }
        // The description is the summary text and the support number joined by one space.
        callDescription.setText(getString(R.string.call_customer_service_summary)
                + " " + getString(R.string.clean_support_phone));
        if (callRel != null) {
            callRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in, and the user
                        // still places the call. If no app can handle it, a short error toast is
                        // shown.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(getString(R.string.support_phone)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        websiteRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This intent has no ActivityNotFoundException handler, unlike the dial rows.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_website)));
                startActivity(myIntent);
            }
        });


        // Inserts the display number into the call_voicemail_at format string.
        voicemailDescription.setText(getString(R.string.call_voicemail_at, getString(R.string.clean_ivr_number)));
        if (voicemailRel != null) {
            voicemailRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(getString(R.string.ivr_phone)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The privacy row gets its listener only when voicemailRel is present, because it is
            // set inside that null check.
            privacyRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebsiteActivity.class);
                    // The extra keys "redirect_url" and "title" are the ones WebsiteActivity reads
                    // to load the page and set its title.
                    intent.putExtra("redirect_url", mContext.getString(R.string.brand_policy_url));
                    intent.putExtra("title", getString(R.string.privacy_policy));
                    mContext.startActivity(intent);
                }
            });
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so that they do not outlive the fragment's view.
        unbinder.unbind();
    }
}
