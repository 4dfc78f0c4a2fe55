/*
 * Adds click handling for suggestion rows to the recipient field. A contact with one number
 * becomes a chip at once, while a contact with several is passed to the search fragment's dialog.
 * The field reaches that fragment only through the activity given to setActivity.
 */
package com.calranor.vvm.utils.chips;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.calranor.vvm.activities.main.ContactObject;
import com.calranor.vvm.activities.search_contact.SearchContactActivity;
import com.calranor.vvm.activities.search_contact.SearchContactFragment;
import com.calranor.vvm.utils.chips.chips.RecipientEditTextView;

/**
 * Recipient field of the contact search. A contact picked from its suggestions or from the
 * contact list becomes a chip; for a contact with several numbers the search screen first asks
 * which number to use and appends that one.
 */
public class ChipsMultiAutoCompleteTextview extends RecipientEditTextView implements AdapterView.OnItemClickListener {

    private Context mActivity;

    public ChipsMultiAutoCompleteTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SearchContactActivity holding the SearchContactFragment that shows the choice of
     * numbers.
     */
    public void setActivity(Context activity) {
        mActivity = activity;
    }

    /**
     * Takes the contact at position of the adapter behind parent, a BaseRecipientAdapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A full field ignores the click, so neither a chip nor the number dialog appears.
        if (isChipLimitReached()) return;
        ContactObject contact = (ContactObject) parent.getItemAtPosition(position);

        if (contact.numbers.size() > 1) {
            // The chosen number is appended after the last chip, so the typed search text goes.
            clearCurrentToken();
            // setActivity must have received a FragmentActivity that holds the fragment under
            // SearchContactActivity.TAG, or this cast and lookup cannot reach it.
            SearchContactFragment fragment = (SearchContactFragment) ((FragmentActivity) mActivity)
                    .getSupportFragmentManager().findFragmentByTag(SearchContactActivity.TAG);
            fragment.createDialog(contact.getName(), contact.numbers);
        } else {
            // Contacts from the adapter always have at least one number, since rows with an empty
            // number are skipped before any contact is made.
            addChip(contact.getName(), contact.numbers.get(0));
        }
    }
}
