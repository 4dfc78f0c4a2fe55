/*
 * Onboarding screen that shows five intro pages in a ViewPager, together with five indicator
 * circles, a background gradient for each page and a continue button. The adapter creates the
 * pages, and the transformer lets each tagged page animate itself. The page-change listener keeps
 * the circles, background and button in step with the pager. Tapping the button advances one page.
 * On the last page it instead turns off the onboarding flag, opens the main voicemail screen and
 * finishes this activity.
 */
package com.calranor.vvm.activities.intro;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.calranor.dashboard.utils.ViewUtils;
import com.calranor.dashboard.views.NextDoneIntroButton;
import com.calranor.managers.LoginManager;
import com.calranor.vvm.R;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.activities.main.VoicemailMainActivity;

import java.util.List;

public class IntroScreenActivity extends BaseActivity {

  @BindView(R.id.viewpager)
  ViewPager mViewPager;

  @BindView(R.id.continue_button)
  NextDoneIntroButton mContinueButton;

  @BindViews({R.id.first_circle, R.id.second_circle, R.id.third_circle, R.id.fourth_circle, R.id.fifth_circle})
  List<ImageView> mCircles;

  /**
   * Indexed by page position and filled in page order in onCreate; onPageScrolled reads it to set
   * the pager background.
   */
  private Drawable[] mPageBackgroundColors = new Drawable[5];

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // These flags let the content lay out behind the system bars while keeping the insets stable.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    // With no window background, the pager's gradient is what shows behind the pages.
    getWindow().setBackgroundDrawable(null);
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);

    mPageBackgroundColors[0] = ContextCompat.getDrawable(this, R.drawable.gradient_background);
    mPageBackgroundColors[1] = ContextCompat.getDrawable(this, R.drawable.gradient_background2);
    mPageBackgroundColors[2] = ContextCompat.getDrawable(this, R.drawable.gradient_background3);
    mPageBackgroundColors[3] = ContextCompat.getDrawable(this, R.drawable.gradient_background4);
    mPageBackgroundColors[4] = ContextCompat.getDrawable(this, R.drawable.gradient_background5);

    for (ImageView circleView : mCircles) {
      circleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    // The count of 5 must match the five circles and five gradients, since the listeners index
    // both by pager position.
    mViewPager.setAdapter(new VoicemailIntroAdapter(getSupportFragmentManager(), 5));
    // One page on each side is kept alive, so neighbours stay tagged and can animate as they
    // scroll in.
    mViewPager.setOffscreenPageLimit(1);
    mViewPager.setPageTransformer(false, new VoicemailIntroPageTransformer());
    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    ViewUtils.fixFastScroll(mViewPager);

    mContinueButton.setOnClickListener(mButtonClickListener);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.intro_activity_layout;
  }

  private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      int currentPage = mViewPager.getCurrentItem();
      int numberOfPages  = mViewPager.getAdapter().getCount();

      // Only the last index, 4 of 5 pages, finishes onboarding; any other page moves forward by
      // one with animation.
      if (currentPage == numberOfPages-1) {
        LoginManager.getInstance(IntroScreenActivity.this).setShowOnboarding(false);
        startActivity(new Intent(IntroScreenActivity.this, VoicemailMainActivity.class));
        finish();
      } else {
        mViewPager.setCurrentItem(currentPage+1, true);
      }
    }
  };

  private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // During a drag, position is the left-hand page. Its circle dims from 1 toward 0.5 as the
      // offset nears 1: an offset of 0.4 gives 0.8.
      mCircles.get(position).setAlpha(1 - positionOffset/2);
      // This guard keeps position inside the five gradients before indexing.
      if (mPageBackgroundColors.length >= position+1) {
        Drawable background = mPageBackgroundColors[position];
        mViewPager.setBackground(background);
      }
    }

    @Override
    public void onPageSelected(int position) {
      // The selected page's circle is fully opaque and every other circle is set to half alpha,
      // which overrides any dimming left over from onPageScrolled.
      for (int i = 0; i < mCircles.size(); i++) {
        if (position == i) {
          mCircles.get(i).setAlpha(1.0f);
        } else {
          mCircles.get(i).setAlpha(0.5f);
        }
      }

      // The last page switches the button to done. Other pages switch back to next only when
      // isChecked() reports true.
      if (position == mViewPager.getAdapter().getCount()-1) {
        mContinueButton.showDoneButton(true);
      } else {
        if (mContinueButton.isChecked()) {
          mContinueButton.showNextButton(true);
        }
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };
}
