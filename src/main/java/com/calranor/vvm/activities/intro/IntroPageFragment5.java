/*
 * Fifth and last intro page. It tags its inflated root with itself for the page transformer. On
 * both sides of centre it fades its base artwork and shifts it vertically by a quarter of the page
 * offset.
 */
package com.calranor.vvm.activities.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.vvm.R;

public class IntroPageFragment5 extends BaseIntroFragment implements PageTransformerDelegate {

  private TextView title;
  private TextView description;
  private View mBase;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.intro_layout_5, container, false);
    view.setTag(this);
    mBase = view.findViewById(R.id.intro_5_base);
    mBase.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    return view;
  }

  @Override
  public void handleScrollingPage(View view, float position) {
    super.handleScrollingPage(view, position);


    mBase.setAlpha(1 - mAbsPosition);
    // The same rule applies on both sides. Width 1080 at position -0.5 gives translationY +135,
    // and at +0.5 gives -135, so the artwork moves down on one side and up on the other.
    mBase.setTranslationY(-mPageWidthTimesPosition/4);
  }

  @Override
  public void handleInvisiblePage(float position) {
  }

  @Override
  public void handleSelectedPage() {
  }
}
