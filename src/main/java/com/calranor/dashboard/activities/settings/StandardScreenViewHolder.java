/*
 * Holds one list row's image, title and active marker, bound once when the row is inflated and
 * then reused through the view's tag.
 */
package com.calranor.dashboard.activities.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.vvm.R;

public class StandardScreenViewHolder {

    @BindView(R.id.moduleImg)
    ImageView mPhoto;

    @BindView(R.id.moduleTitle)
    TextView mTitle;

    @BindView(R.id.active_image)
    ImageView activeImage;

    public StandardScreenViewHolder(final View view) {
        ButterKnife.bind(this, view);
    }
}
