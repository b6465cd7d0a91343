/*
 * Runs a short paged introduction. A ViewPager shows one SlideFragment per Slide held in the
 * adapter, and a row of text indicators tracks the current page. Every page change, whether swiped
 * or triggered by the next button, recolours the indicators through updateIndicators. Reaching the
 * last page relabels the button, and pressing it then records the seen version and opens
 * BrowseActivity. The pager's scroller is swapped by reflection to change its paging animation.
 */
package com.wellarix.jnotepad.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellarix.jnotepad.R;

import java.lang.reflect.Field;

import scroll.DurationScroller;
import settings.AppSettings;

public class WhatsNewActivity extends AppCompatActivity {

    /**
     * Colours for indicators of other pages and for the current page.
     */
    private static final int INACTIVE_COLOR = Color.parseColor("#E0E0E0");
    private static final int ACTIVE_COLOR = Color.parseColor("#2ECCAD");

    private ViewPager viewPager;
    private LinearLayout indicatorContainer;

    private Button nextButton;
    private WhatsNewPagerAdapter adapter;
    private TextView[] indicators;
    /**
     * Set once the last page has been shown and never cleared, so after swiping back from the end
     * the button still finishes the tour.
     */
    private boolean onLastPage = false;

    /**
     * Holds one page's title, HTML subtitle and drawable id; SlideFragment.newInstance copies
     * these into fragment arguments.
     */
    private class Slide {
        private final String title;
        private final String subtitle;
        private final int imageResId;

        private Slide(String title, String subtitle, int imageResId) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageResId = imageResId;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getImageResId() {
            return imageResId;
        }
    }

    private class WhatsNewPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array length sets the number of pages and of indicators; subtitles contain HTML that
         * SlideFragment renders through Html.fromHtml.
         */
        private final Slide slides[] = new Slide[] {
                new Slide("Find Text","1. Tap <strong>Find...</strong> from the options menu.<br />", R.drawable.whatsnew_find_01),
                new Slide("Find Text","2. Enter text to search. Tap on up/down buttons to move through the results.", R.drawable.whatsnew_find_02),
        };

        public WhatsNewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return slides.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's fragment is built from its slide's values.
            return SlideFragment.newInstance(slides[position]);
        }

    }

    /**
     * Highlights only the indicator at position. With two slides, position 0 colours indicator 0
     * active and 1 inactive. Position 1 reverses that and, being the last index, switches the
     * button text to whatsnew_got_it. Returns early when the indicators were never built.
     */
    private void updateIndicators(int position) {
        if (indicators == null || indicators.length == 0) {
            return;
        }
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setTextColor(i == position ? ACTIVE_COLOR : INACTIVE_COLOR);
        }
        if (position == indicators.length - 1) {
            nextButton.setText(R.string.whatsnew_got_it);
            onLastPage = true;
        }
    }

    private void addIndicators() {
        int numPages = adapter.getCount();
        // With no pages, indicators stays null, so updateIndicators returns early.
        if (numPages == 0) {
            return;
        }
        int pageMargin = getResources().getDimensionPixelSize(R.dimen.pager_indicator_horizontal_margin);
        // One LayoutParams instance is shared by every indicator, giving each the same horizontal
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(pageMargin, 0, pageMargin, 0);
        indicators = new TextView[numPages];
        for (int i = 0; i < numPages; i++) {
            indicators[i] = new TextView(this);
            indicators[i].setLayoutParams(params);
            indicators[i].setText(Html.fromHtml("&#8226;"));
            // The size is applied in raw pixels because getDimension already returns a pixel
            // value.
            indicators[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.whats_new_indicator_text_size));
            indicators[i].setTextColor(INACTIVE_COLOR);
            indicatorContainer.addView(indicators[i]);
        }
    }

    private void openBrowse() {
        // Recorded before leaving, and the activity finishes so Back does not return here. The
        // browser already in the task comes back to the top; a new one starts only if none is there.
        AppSettings.getInstance(this).setSeenWhatsNewVersion(19);
        startActivity(new Intent(this, BrowseActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        viewPager = findViewById(R.id.container);
        indicatorContainer = findViewById(R.id.indicator_container);
        nextButton = findViewById(R.id.button_next);

        // Replace the pager's internal scroller with a custom one
        try {
            // Looks up the private ViewPager field by name. If it is missing or inaccessible the
            // exception is swallowed and the pager keeps its default scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            DurationScroller customScroller = new DurationScroller(viewPager.getContext(), 600);
            scroller.set(viewPager, customScroller);
        } catch (ReflectiveOperationException e) {
        }

        adapter = new WhatsNewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        addIndicators();
        // Colours the starting page before any page-change event arrives.
        updateIndicators(viewPager.getCurrentItem());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and next-button presses both reach the indicators through here.
                updateIndicators(position);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page the button leaves the tour. Otherwise it animates to the next
                // page, and the resulting onPageSelected updates the indicators.
                if (onLastPage) {
                    openBrowse();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        });
    }

    /**
     * Static and rebuilt only from its arguments Bundle, so the framework can recreate it without
     * the Slide object.
     */
    public static class SlideFragment extends Fragment {

        public static SlideFragment newInstance(Slide slide) {
            SlideFragment f = new SlideFragment();

            Bundle args = new Bundle();
            args.putString("title", slide.getTitle());
            args.putString("subtitle", slide.getSubtitle());
            args.putInt("image_res_id", slide.getImageResId());
            f.setArguments(args);

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_whats_new, container, false);

            TextView title = rootView.findViewById(R.id.title);
            TextView subtitle = rootView.findViewById(R.id.subtitle);
            ImageView image = rootView.findViewById(R.id.image);

            title.setText(getArguments().getString("title"));
            // The subtitle is parsed as HTML so markup in the slide text, such as bold and line
            // breaks, is rendered.
            subtitle.setText(Html.fromHtml(getArguments().getString("subtitle")));
            image.setImageResource(getArguments().getInt("image_res_id"));

            return rootView;
        }
    }
}
