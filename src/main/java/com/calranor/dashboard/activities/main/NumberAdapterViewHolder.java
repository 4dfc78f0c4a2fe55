/*
 * Holds the title, subtitle and round contact photo views of one spinner row. The constructor
 * fills these fields from the given view through ButterKnife.bind.
 */
package com.calranor.dashboard.activities.main;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NumberAdapterViewHolder {

    @BindView(R.id.spinner_title)
    TextView mTitle;
    @BindView(R.id.spinner_subtitle)
    TextView mSubTitle;
    @BindView(R.id.spinner_contact_photo)
    CircleImageView mPhoto;

    public NumberAdapterViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
