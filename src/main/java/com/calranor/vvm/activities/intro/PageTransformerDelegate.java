/*
 * Callbacks a page receives from the pager transformer, split by whether the page is off-screen,
 * exactly centred or partly visible.
 */
package com.calranor.vvm.activities.intro;

import android.view.View;

public interface PageTransformerDelegate {
  void handleScrollingPage(View page, float position);
  void handleInvisiblePage(float position);
  void handleSelectedPage();
}
