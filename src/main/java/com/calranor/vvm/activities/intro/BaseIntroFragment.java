/*
 * Base intro page that fades its title and description as the pager scrolls. It saves the scroll
 * values so subclasses can move their own artwork with them.
 */
package com.calranor.vvm.activities.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calranor.vvm.R;

public class BaseIntroFragment extends Fragment implements PageTransformerDelegate {

  protected View mTitle;
  protected View mDescription;
  /**
   * Page width times position: 1080 px at position 0.25 gives 270. Subclasses divide this to
   * offset their artwork.
   */
  protected float mPageWidthTimesPosition;
  protected float mAbsPosition;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    mTitle = view.findViewById(R.id.title);
    mDescription = view.findViewById(R.id.description);
  }

  @Override
  public void handleScrollingPage(View page, float position) {
    mPageWidthTimesPosition = page.getWidth() * position;
    mAbsPosition = Math.abs(position);

    // Alpha falls from 1 when the page is centred to 0 when it is one page away; position 0.25
    // gives 0.75.
    mTitle.setAlpha(1 - mAbsPosition);
    mDescription.setAlpha(1 - mAbsPosition);
  }

  @Override
  public void handleInvisiblePage(float position) {

  }

  @Override
  public void handleSelectedPage() {

  }
}
