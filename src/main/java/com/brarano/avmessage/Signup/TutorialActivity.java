/*
 * Runs a swipeable first-run tutorial whose pages come from three parallel resource arrays. A row
 * of dots and a next button follow the current page. The pager's page-change listener calls
 * updateIndicator, which rebuilds the dots and relabels the button each time the page changes.
 * Next on the last page, skip and back all end in finishTutorial, which stores the seen flag in
 * PreferenceStore, opens the home screen and closes this activity.
 */
package com.brarano.avmessage.Signup;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarano.avmessage.CustomUserInterface.AvatarTextView;
import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.BraranoAvatar;

/**
 * First-run tutorial: a few swipeable pages, then the home screen. Finishing or skipping marks the
 * tutorial as seen, so later starts no longer ask for it.
 */
public class TutorialActivity extends AppCompatActivity {

    /**
     * The three arrays are read at the same index, and PAGE_TITLES.length sets the page count, the
     * number of dots and the last page. PAGE_TEXTS and PAGE_IMAGES therefore need at least as many
     * entries, or instantiateItem fails with an index error.
     */
    private static final int[] PAGE_TITLES = {R.string.tutorial_title_avatar, R.string.tutorial_title_animate,
            R.string.tutorial_title_share, R.string.tutorial_title_chat};
    private static final int[] PAGE_TEXTS = {R.string.tutorial_text_avatar, R.string.tutorial_text_animate,
            R.string.tutorial_text_share, R.string.tutorial_text_chat};
    private static final int[] PAGE_IMAGES = {R.drawable.app_icon, R.drawable.selected_theme_anim,
            R.drawable.share, R.drawable.chat_footer_selected};

    private ViewPager tutorialPager;
    private LinearLayout dotsLayout;
    private AvatarTextView txtNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        tutorialPager = findViewById(R.id.tutorialPager);
        dotsLayout = findViewById(R.id.tutorialDots);
        txtNext = findViewById(R.id.txtTutorialNext);

        tutorialPager.setAdapter(new TutorialPagerAdapter());
        tutorialPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        // ViewPager does not report the first page through onPageSelected, so the indicator for
        // page 0 is drawn here.
        updateIndicator(0);
    }

    private void updateIndicator(int position) {
        // The old dots are removed first, since every call adds one dot per page again.
        dotsLayout.removeAllViews();
        // Dots are 8 dp square, converted to pixels. At a density of 2.0 each dot is 16 px with 8
        // px of margin on either side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PAGE_TITLES.length; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundColor(ContextCompat.getColor(this, i == position ? R.color.darkish_pink : R.color.grey_300));
            dotsLayout.addView(dot);
        }
        // Only on the last page, index 3 with four pages, does the button read as start, matching
        // onTutorialNextClick, which finishes there.
        txtNext.setText(position == PAGE_TITLES.length - 1 ? R.string.tutorial_start : R.string.tutorial_next);
    }

    public void onTutorialNextClick(View view) {
        int next = tutorialPager.getCurrentItem() + 1;
        // On the last page next is 4 with four pages, which is not below the count, so the
        // tutorial ends instead of moving.
        if (next < PAGE_TITLES.length) {
            tutorialPager.setCurrentItem(next, true);
        } else {
            finishTutorial();
        }
    }

    public void onTutorialSkipClick(View view) {
        finishTutorial();
    }

    /**
     * Back leaves the same way as skip, so the tutorial is also marked as seen.
     */
    @Override
    public void onBackPressed() {
        finishTutorial();
    }

    private void finishTutorial() {
        new PreferenceStore(this).setVideoTutorialFlag(true);
        BraranoAvatar.getInstance().callHomeScreen(this);
        finish();
    }

    private class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page itself as its key, so a page and a key
            // match only when they are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(TutorialActivity.this).inflate(R.layout.item_tutorial_page, container, false);
            ((ImageView) page.findViewById(R.id.imgTutorialPage)).setImageResource(PAGE_IMAGES[position]);
            ((AvatarTextView) page.findViewById(R.id.txtTutorialTitle)).setText(PAGE_TITLES[position]);
            ((AvatarTextView) page.findViewById(R.id.txtTutorialText)).setText(PAGE_TEXTS[position]);
            // The page is inflated without attaching and added here, because the pager expects it
            // in the container when instantiateItem returns.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
