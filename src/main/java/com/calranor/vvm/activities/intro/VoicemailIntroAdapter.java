/*
 * Supplies the intro page fragments to a pager, with the page count set by the caller.
 */
package com.calranor.vvm.activities.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class VoicemailIntroAdapter extends FragmentPagerAdapter {

  private final int mCount;

  public VoicemailIntroAdapter(FragmentManager fm, int size) {
    super(fm);
    mCount = size;
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return new IntroPageFragment1();
      case 1:
        return new IntroPageFragment2();
      case 2:
        return new IntroPageFragment3();
      case 3:
        return new IntroPageFragment4();
      case 4:
      // Position 4 and any higher position both get the fifth page, so a count above 5 repeats it.
      default:
        return new IntroPageFragment5();
    }
  }

  @Override
  public int getCount() {
    // The pager treats this value as the number of pages, and the activity compares against it to
    // find the last page.
    return mCount;
  }
}
