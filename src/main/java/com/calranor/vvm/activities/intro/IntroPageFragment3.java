/*
 * Third intro page. It tags its inflated root with itself so the page transformer can call it, and
 * fades its base artwork while scrolling. The artwork slides sideways at one eighth of the offset
 * when the page is left of centre, and vertically at one quarter when it is right of centre.
 */
package com.calranor.vvm.activities.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.vvm.R;

public class IntroPageFragment3 extends BaseIntroFragment implements PageTransformerDelegate {

  private TextView title;
  private TextView description;
  private View mBase;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.intro_layout_3, container, false);
    view.setTag(this);
    mBase = view.findViewById(R.id.intro_3_base);
    mBase.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    return view;
  }

  @Override
  public void handleScrollingPage(View view, float position) {
    super.handleScrollingPage(view, position);


    // Negative position: the page is leaving to the left.
    if (position < 0) {
      mBase.setAlpha(1 - mAbsPosition);
      mBase.setTranslationX(-mPageWidthTimesPosition/8);
    } else {
      mBase.setAlpha(1 - mAbsPosition);
      // With width 1080 at position 0.5, translationY is -135. The sideways shift on the other
      // branch would be -(1080 × -0.5)/8 = 67.5.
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
