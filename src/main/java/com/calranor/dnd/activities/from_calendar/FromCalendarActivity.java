/*
 * Shows FromCalendarFragment inside the content container of a toolbar layout, with the toolbar's
 * up arrow closing the activity. Each onCreate replaces whatever fragment occupies R.id.content
 * with a new instance.
 */
package com.calranor.dnd.activities.from_calendar;

import android.os.Bundle;
import android.view.View;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class FromCalendarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FromCalendarFragment f;
        f = new FromCalendarFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
        // Up navigation is enabled, but its click simply finishes this activity instead of
        // navigating to a parent screen.
        setDisplayHomeAsUpEnabled(true);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public int getLayoutResourceId() {
        // Supplies the layout that must hold the R.id.content container used in onCreate.
        return R.layout.empty_with_toolbar;
    }
}
