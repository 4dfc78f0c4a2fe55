/*
 * First intro page. It inflates its layout and tags the root view with this fragment so the page
 * transformer can send it scroll callbacks. While scrolling, it fades its base artwork and slides
 * it sideways at one eighth of the page's offset.
 */
package com.calranor.vvm.activities.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.vvm.R;

public class IntroPageFragment1 extends BaseIntroFragment {

  private TextView title;
  private TextView description;
  private View mBase;
  private View mSmallMessage;
  private View mLargeMessage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.intro_layout_1, container, false);
    // The transformer only runs page effects when the view's tag is a PageTransformerDelegate;
    // without this tag the page stays static.
    view.setTag(this);
    mBase = view.findViewById(R.id.intro_1_base);
    // A hardware layer lets the alpha and translation changes made on every scroll frame redraw
    // from a cached layer.
    mBase.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    return view;
  }

  @Override
  public void handleScrollingPage(View view, float position) {
    super.handleScrollingPage(view, position);
    mBase.setAlpha(1 - mAbsPosition);
    // The artwork moves against the scroll at one eighth speed: width 1080 at position 0.25 gives
    // translationX -33.75.
    mBase.setTranslationX(-mPageWidthTimesPosition / 8);
  }

  @Override
  public void handleInvisiblePage(float position) {
  }

  @Override
  public void handleSelectedPage() {
  }
}
