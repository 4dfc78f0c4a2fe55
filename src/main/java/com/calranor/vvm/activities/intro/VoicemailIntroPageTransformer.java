package com.calranor.vvm.activities.intro;

import android.support.v4.view.ViewPager;
import android.view.View;

public class VoicemailIntroPageTransformer implements ViewPager.PageTransformer {
  @Override
  public void transformPage(View view, float position) {
    // Pages without a delegate tag are left untransformed.
    if (view.getTag() instanceof PageTransformerDelegate) {

      // Hand the page to its delegate according to its scroll position

      if (position <= -1 || position >= 1) {
        // The page is completely gone, invisible
        ((PageTransformerDelegate) view.getTag()).handleInvisiblePage(position);
      } else if (position == 0) {
        // The page is current page, visible
        ((PageTransformerDelegate) view.getTag()).handleSelectedPage();
      } else {
        // the page is on-screen, visible
        ((PageTransformerDelegate) view.getTag()).handleScrollingPage(view, position);
      }
    }
  }
}
