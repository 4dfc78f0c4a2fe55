/*
 * Holds the title, subtitle, revoke button and avatar views of one list row. ButterKnife binds
 * them once per inflated row, and the adapter then reuses the holder through the row's tag.
 */
package com.calranor.vvm.activities.select_number;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.vvm.R;

public class SelectNumberViewHolder {

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.subtitle)
    TextView mSubTitle;

    @BindView(R.id.remove_number_button)
    ImageButton mRemoveNumber;

    @BindView(R.id.avatar)
    ImageView mImage;

    public SelectNumberViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
