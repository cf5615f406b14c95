// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro2), whose served build is on the old
// support library: slides in a ViewPager, a Skip button (to the last slide) and a Next button that
// becomes Done on the last slide; Done calls onDonePressed with the shown slide.
package com.github.paolorotolo.appintro;

import android.animation.ArgbEvaluator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public abstract class AppIntro2 extends AppCompatActivity {

    // A fixed id, so that slides restored after a configuration change find their pager again.
    private static final int PAGER_ID = 0x00a11e70;

    private final ArrayList<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private boolean progressButtonEnabled = true;
    private boolean colorTransitionsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (colorTransitionsEnabled && position < slides.size() - 1) {
                    int color = (Integer) new ArgbEvaluator().evaluate(offset,
                            backgroundOf(position), backgroundOf(position + 1));
                    for (Fragment slide : slides.subList(position, position + 2)) {
                        if (slide.getView() != null) {
                            slide.getView().setBackgroundColor(color);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip jumps to the last slide here and calls no skip callback, whereas the
                // library's Skip calls onSkipPressed with the shown slide.
                pager.setCurrentItem(slides.size() - 1);
            }
        });
        root.addView(skipButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() < slides.size() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    onDonePressed(slides.get(pager.getCurrentItem()));
                }
            }
        });
        root.addView(nextButton, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    private int backgroundOf(int position) {
        return slides.get(position) instanceof AppIntroFragment
                ? ((AppIntroFragment) slides.get(position)).getDefaultBackgroundColor() : 0;
    }

    private void updateButtons() {
        nextButton.setText(pager.getCurrentItem() < slides.size() - 1 ? "Next" : "Done");
        nextButton.setVisibility(progressButtonEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    public void showSkipButton(boolean showButton) {
        skipButton.setVisibility(showButton ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        this.progressButtonEnabled = progressButtonEnabled;
        updateButtons();
    }

    public void setColorTransitionsEnabled(boolean colorTransitionsEnabled) {
        this.colorTransitionsEnabled = colorTransitionsEnabled;
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
