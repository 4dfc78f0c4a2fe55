/*
 * Second intro page. It inflates its layout and tags the root with itself so the page transformer
 * can call it. On scroll it fades its base artwork. The artwork moves sideways when the page lies
 * left of centre, and vertically when the page lies right of centre.
 */
package com.calranor.vvm.activities.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.vvm.R;

public class IntroPageFragment2 extends BaseIntroFragment {

  private TextView title;
  private TextView description;
  private View mBase;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.intro_layout_2, container, false);
    view.setTag(this);
    mBase = view.findViewById(R.id.intro_2_base);
    mBase.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    return view;
  }

  @Override
  public void handleScrollingPage(View view, float position) {
    super.handleScrollingPage(view, position);

    // A negative position means this page sits to the left of the centred one.
    if (position < 0) {
      mBase.setAlpha(1 - mAbsPosition);
      mBase.setTranslationX(-mPageWidthTimesPosition/8);
    } else {
      mBase.setAlpha(1 - mAbsPosition);
      // The vertical shift is a quarter of the horizontal offset: width 1080 at position 0.5 gives
      // translationY -135, so the artwork rises as the page comes in from the right.
      mBase.setTranslationY(-mPageWidthTimesPosition/4);
    }
  }

  @Override
  public void handleInvisiblePage(float position) {
  }

  @Override
  public void handleSelectedPage() {
  }
}
