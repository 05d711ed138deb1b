/*
 * Shows tutorial pages in a ViewPager. A Tutorial value holds resource ids and styling flags, and
 * is stored as a Serializable fragment argument keyed by the Tutorial class's string form. Each
 * TutorialContentFragment reads that argument back to fill a background image and a description.
 * TutorialPagerAdapter keeps its own fragment list. setViewPager must come before addFragment or
 * addTutorial, because adding a page scrolls the stored pager to it.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ColorResolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TutorialContentFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.opening_tutorial_content, container, false);
        if (this.getArguments() != null) {
            // The key must match the one written in addTutorial; with another key this yields null
            // and the inflated layout is returned unchanged, as it is for blank pages.
            Tutorial tutorial = (Tutorial) this.getArguments().getSerializable(Tutorial.class.toString());
            if (tutorial != null) {
                ImageView background = (ImageView) view.findViewById(R.id.opening_tutorial_background);
                if (background != null && tutorial.bg != null) {
                    background.setImageResource(tutorial.bg);
                }
                TextView description = (TextView) view.findViewById(R.id.opening_tutorial_description);
                if (description != null && tutorial.desc != null) {
                    if (tutorial.color != null) {
                        description.setTextColor(ColorResolver.getColor(tutorial.color));
                    }
                    // hasShadow defaults to false, so unless setHasShadow(true) was called, the
                    // layout's shadow is cleared and the light sans-serif face is applied.
                    if (!tutorial.hasShadow) {
                        description.setShadowLayer(0, 0, 0, 0);
                        Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
                        description.setTypeface(light);
                    }
                    // For HTML, the string resource is resolved first so its markup can be parsed
                    // into spans. Otherwise the id goes straight to setText, which looks the
                    // resource up itself.
                    if (tutorial.isCDATAString) {
                        Spanned html = Html.fromHtml(this.getString(tutorial.desc));
                        description.setText(html);
                    } else {
                        description.setText(tutorial.desc);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Pages live in the fragments list, so getItem and getCount always reflect it in insertion
     * order.
     */
    static class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        private final List<TutorialContentFragment> fragments = new ArrayList<>();
        private ViewPager pager;

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and recreate every page on each
            // notifyDataSetChanged, so appended pages show up.
            return POSITION_NONE;
        }

        public void addTutorial(Serializable tutorial) {
            Bundle args = new Bundle();
            args.putSerializable(Tutorial.class.toString(), tutorial);
            TutorialContentFragment fragment = new TutorialContentFragment();
            fragment.setArguments(args);
            addFragment(fragment);
        }

        public void addFragment(TutorialContentFragment fragment) {
            fragments.add(fragment);
            notifyDataSetChanged();
            // Scrolls smoothly to the newest page. For example, after a third page is added,
            // getCount() - 1 is 2, so page index 2 is shown.
            pager.setCurrentItem(getCount() - 1, true);
        }

        /**
         * Unlike addFragment, this does not touch the pager, so it can run before setViewPager.
         */
        void addBlankFragment() {
            TutorialContentFragment fragment = new TutorialContentFragment();
            fragment.setArguments(new Bundle());
            fragments.add(fragment);
            notifyDataSetChanged();
        }

        void setViewPager(ViewPager pager) {
            this.pager = pager;
        }

        void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
            // A listener passed before setViewPager is dropped rather than queued.
            if (pager != null) {
                pager.addOnPageChangeListener(listener);
            }
        }
    }

    public static class Tutorial implements Serializable {
        Integer bg;
        Integer title;
        Integer desc;
        Integer color;
        boolean isCDATAString;
        boolean hasShadow;

        public Tutorial(Integer imageRes, Integer title, Integer desc) {
            this.bg = imageRes;
            this.title = title;
            this.desc = desc;
        }

        /**
         * Each setter returns this so that options can be chained onto the constructor call.
         */
        public Tutorial setHtml() {
            isCDATAString = true;
            return this;
        }

        public Tutorial setColor(Integer color) {
            this.color = color;
            return this;
        }

        public Tutorial setHasShadow(boolean hasShadow) {
            this.hasShadow = hasShadow;
            return this;
        }
    }
}
