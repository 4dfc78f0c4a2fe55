/*
 * A rounded dialog that shows a list of entries in a RecyclerView and can add a neutral button
 * below it. The constructor keeps the context and finds both views by id in the
 * dialog_multiple_numbers layout that getLayout names. Each setter returns the dialog itself, so
 * calls can be chained.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.calranor.dashboard.adapters.MultipleNumbersAdapter;
import com.calranor.vvm.R;

public class MultipleNumbersDialog extends AbsRoundedDialog<MultipleNumbersDialog> {

    private Button neutralButton;
    private RecyclerView recyclerView;
    private Context mContext;

    public MultipleNumbersDialog(Context context) {
        super(context);
        mContext = context;
        recyclerView = findView(R.id.mn_recyclerview);
        neutralButton = findView(R.id.ld_btn_neutral);
    }

    public MultipleNumbersDialog setNeutralButton(@StringRes int resText,
                                                  @Nullable View.OnClickListener l) {
        return setNeutralButton(string(resText), l);
    }

    public MultipleNumbersDialog setNeutralButton(String text,
                                                  @Nullable View.OnClickListener l) {
        // The neutral button is shown only once a caller sets it. The listener is wrapped in
        // CloseOnClickDecorator even when it is null, so the button never receives the raw
        // listener.
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        l = new CloseOnClickDecorator(l);
        neutralButton.setOnClickListener(l);
        return this;
    }

    public MultipleNumbersDialog setAdapter(MultipleNumbersAdapter adapter) {
        // The adapter is attached before the layout manager. A new LinearLayoutManager built from
        // the stored context replaces any earlier one each time this is called.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        return this;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_multiple_numbers;
    }
}
