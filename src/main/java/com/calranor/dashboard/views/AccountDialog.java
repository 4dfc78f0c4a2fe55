/*
 * Shows a list of accounts from an adapter the caller supplies, plus an add-number row that opens
 * LoginActivity and closes the dialog.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.calranor.dashboard.activities.login.LoginActivity;
import com.calranor.dashboard.adapters.AccountAdapter;
import com.calranor.vvm.R;

public class AccountDialog extends AbsDayDialog<AccountDialog> implements View.OnClickListener{
    private Context mContext;
    private RecyclerView mRecyclerView;

    public AccountDialog(Context context) {
        super(context);
        mContext = context;

        mRecyclerView = findView(R.id.recyclerView);



        LinearLayout addNumber = findView(R.id.add_number_button);
        addNumber.setOnClickListener(this);
    }

    /**
     * Sets a vertical LinearLayoutManager on each call, because a RecyclerView lays out no items
     * until it has a layout manager.
     */
    public AccountDialog setAdapter(AccountAdapter adapter){
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        return this;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_account;
    }

    @Override
    public void onClick(View view) {
        // The dialog listens only on the add-number row, so any click here starts the login screen
        // with the context passed to the constructor.
        Intent loginIntent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(loginIntent);
        dismiss();
    }
}
