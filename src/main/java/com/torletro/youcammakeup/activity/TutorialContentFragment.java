/*
 * Shows one page of an onboarding tutorial inside a ViewPager and lets a pager adapter build and
 * drive those pages. A Tutorial travels in the fragment's argument Bundle, keyed by the Tutorial
 * class's toString, and setArguments copies it into the tutorial field so onCreateView can fill
 * the background, title, description and optional video. TutorialPagerAdapter owns the page list,
 * appends pages and, through a weak reference to the pager, scrolls to each page added by
 * addFragment. A video page starts playing only when it is the pager's current item, and when it
 * finishes it advances to the next page unless that page is an IAP page. Auto-scrolling and
 * auto-advance need setViewPager to have been called.
 */
package com.torletro.youcammakeup.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletro.youcammakeup.widgetpool.TextureVideoView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ResourceUtils;

import app.multilayer.DisposableHost;
import com.pf.common.rx.ErrorHandler;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

public class TutorialContentFragment extends Fragment {

    /**
     * Page description carried through the fragment arguments; the resource ids are boxed so a
     * null leaves the matching view untouched, and a null color keeps the layout's default text
     * color.
     */
    public static class Tutorial implements Serializable {
        String guid;
        Integer bg;
        Integer title;
        Integer desc;
        Integer color;
        /**
         * Raw resource id of the page video; the four-argument constructor stores -1, which is
         * never read because isVideo is then false.
         */
        @RawRes
        int videoSourceId;
        boolean isVideo;
        boolean hasShadow;
        /**
         * No constructor sets color, hasShadow, isCDATAString or isIap, so they stay at their
         * defaults (null or false) unless assigned directly or through withColor.
         */
        boolean isCDATAString;
        boolean isIap;

        /**
         * Builds a non-video page.
         */
        public Tutorial(String guid, Integer bg, Integer title, Integer desc) {
            this(guid, bg, title, desc, -1, false);
        }

        public Tutorial(String guid, Integer bg, Integer title, Integer desc, int videoSourceId, boolean isVideo) {
            this.guid = guid;
            this.bg = bg;
            this.title = title;
            this.desc = desc;
            this.videoSourceId = videoSourceId;
            this.isVideo = isVideo;
        }

        /**
         * Blank page used for the IAP entry; with every resource null, onCreateView sets none of
         * the views.
         */
        public Tutorial() {
            this.guid = null;
            this.bg = null;
            this.title = null;
            this.desc = null;
        }

        /**
         * Returns this so it can be chained straight after a constructor.
         */
        public Tutorial withColor(@ColorRes Integer color) {
            this.color = color;
            return this;
        }
    }

    /**
     * Set by addTutorial; pages from addIapTutorial keep it null, and the video callbacks then do
     * nothing.
     */
    public TutorialPagerAdapter pagerAdapter;
    /**
     * Null until setArguments supplies a Bundle holding a Tutorial.
     */
    public Tutorial tutorial;
    /**
     * Assigned in onCreateView; clearListener detaches the video callbacks through it.
     */
    public TextureVideoView videoView;

    /**
     * getCount and getItem read the fragments list directly, so each append is followed by
     * notifyDataSetChanged to keep the pager consistent.
     */
    public static class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        public final List<TutorialContentFragment> fragments = new ArrayList<>();
        /**
         * Weak so the adapter does not keep the ViewPager alive; every use checks both the
         * reference and its referent for null.
         */
        public WeakReference<ViewPager> pagerRef;

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Stores data under the same key setArguments reads, links the page back to this adapter
         * for video paging, and appends it through addFragment, which also scrolls to it.
         */
        public void addTutorial(Serializable data) {
            Bundle args = new Bundle();
            args.putSerializable(Tutorial.class.toString(), data);
            TutorialContentFragment contentFragment = new TutorialContentFragment();
            contentFragment.setArguments(args);
            contentFragment.setPagerAdapter(this);
            addFragment(contentFragment);
        }

        /**
         * Unlike addTutorial, this neither links the adapter nor scrolls to the new page, and
         * onCompletion on the page before it refuses to auto-advance onto it because isIap is
         * true.
         */
        public void addIapTutorial() {
            Tutorial iapTutorial = new Tutorial();
            iapTutorial.isIap = true;
            Bundle args = new Bundle();
            args.putSerializable(Tutorial.class.toString(), iapTutorial);
            TutorialContentFragment iapFragment = new TutorialContentFragment();
            iapFragment.setArguments(args);
            fragments.add(iapFragment);
            notifyDataSetChanged();
        }

        /**
         * Detaches each page's video listener before dropping the list, so playback callbacks stop
         * steering the pager.
         */
        public void clearFragments() {
            for (TutorialContentFragment fragment : fragments) {
                fragment.clearListener();
            }
            fragments.clear();
        }

        public void setViewPager(ViewPager viewPager) {
            this.pagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * After appending, jumps with smooth scrolling to the last index: with two pages present,
         * the new page sits at index 2, which is getCount() - 1.
         */
        public void addFragment(TutorialContentFragment fragment) {
            fragments.add(fragment);
            notifyDataSetChanged();
            Reference<ViewPager> reference = pagerRef;
            if (reference != null && reference.get() != null)
                pagerRef.get().setCurrentItem(getCount() - 1, true);
        }
    }

    /**
     * Registers the playback callbacks first, then loads the video URI on an IO thread.
     */
    public final void setupVideo(final TextureVideoView videoView, @RawRes final int videoSourceId, final ImageView imgBackground, Integer bgRes) {
        videoView.setListener(new TextureVideoView.VideoListener() {
            @Override
            public void onPrepared() {
                // Starts playback only when this fragment is the pager's current page, so
                // neighbouring pages the pager has already created stay paused.
                videoView.setVisibility(View.VISIBLE);
                if (pagerAdapter != null
                        && pagerAdapter.pagerRef != null && pagerAdapter.pagerRef.get() != null
                        && pagerAdapter.getItem(pagerAdapter.pagerRef.get().getCurrentItem()) == TutorialContentFragment.this) {
                    videoView.start();
                }
            }

            @Override
            public void onCompletion() {
                // Auto-advance: with current item 1 of 3 pages, nextPage is 2, which is below 3,
                // so the pager moves there unless page 2 has no tutorial or is an IAP page; on the
                // last page nothing happens.
                if (pagerAdapter != null
                        && pagerAdapter.pagerRef != null && pagerAdapter.pagerRef.get() != null) {
                    int nextPage = pagerAdapter.pagerRef.get().getCurrentItem() + 1;
                    if (nextPage < pagerAdapter.getCount()) {
                        TutorialContentFragment nextFragment = (TutorialContentFragment) pagerAdapter.getItem(nextPage);
                        if(nextFragment.getTutorial()!=null && !nextFragment.getTutorial().isIap) {
                            pagerAdapter.pagerRef.get().setCurrentItem(nextPage, true);
                        }
                    }
                }
            }
            @Override
            public void onSeekComplete() { }

            @Override
            public void onError() { }
        });
        // Loads the raw video resource in the background.
        Disposable dx = Completable.fromCallable(() -> {
            Uri uri = Uri.parse("android.resource://" + PackageUtils.getOwnPackageName() + "/" + videoSourceId);
            videoView.setVideoUri(videoView.getContext(), uri);
            return null;
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, ErrorHandler.DEFAULT);
        // Only a DisposableHost activity receives the subscription so it can dispose it; otherwise
        // it is not tracked.
        if(getActivity() instanceof DisposableHost) {
            ((DisposableHost)getActivity()).addDisposable(dx);
        }
    }

    /**
     * Does nothing while videoView is null, for example before onCreateView has run.
     */
    public void clearListener() {
        if(videoView != null) {
            videoView.setListener(null);
        }
    }

    public void setPagerAdapter(TutorialPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Nullable
    public Tutorial getTutorial(){
        return tutorial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.opening_tutorial_content, container, false);
        // Lets OpeningTutorialActivity adjust the root view's padding; other hosts keep the layout
        // as inflated.
        if (getActivity() instanceof OpeningTutorialActivity) {
            ((OpeningTutorialActivity) getActivity()).adjustFragmentSafePadding(rootView);
        }

        // Each view is filled only when the layout contains it and the matching Tutorial field is
        // non-null.
        Tutorial tutorial = getTutorial();
        if (tutorial != null) {
            ImageView imgBackground = (ImageView) rootView.findViewById(R.id.opening_tutorial_background);
            if (imgBackground != null && tutorial.bg != null) {
                imgBackground.setImageResource(tutorial.bg);
            }

            TextView txtTitle = (TextView) rootView.findViewById(R.id.opening_tutorial_title);
            if (txtTitle != null && tutorial.title != null) {
                // The title is announced as a heading and the description is not; both stay
                // focusable for accessibility navigation.
                txtTitle.setAccessibilityHeading(true);
                txtTitle.setFocusable(true);
                txtTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (tutorial.color != null) {
                    txtTitle.setTextColor(ResourceUtils.getColor(tutorial.color));
                }
                // In HTML mode getString resolves the text and Html.fromHtml parses it, and
                // without hasShadow the shadow is removed and a light sans-serif face applied;
                // otherwise setText takes the resource id directly.
                if (tutorial.isCDATAString) {
                    if (!tutorial.hasShadow) {
                        txtTitle.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
                        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                        txtTitle.setTypeface(typeface);
                    }
                    txtTitle.setText(Html.fromHtml(getString(tutorial.title)));
                } else {
                    txtTitle.setText(tutorial.title);
                }
            }

            TextView txtDescription = (TextView) rootView.findViewById(R.id.opening_tutorial_description);
            if (txtDescription != null && tutorial.desc != null) {
                txtDescription.setAccessibilityHeading(false);
                txtDescription.setFocusable(true);
                txtDescription.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (tutorial.color != null) {
                    txtDescription.setTextColor(ResourceUtils.getColor(tutorial.color));
                }
                if (tutorial.isCDATAString) {
                    if (!tutorial.hasShadow) {
                        txtDescription.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
                        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                        txtDescription.setTypeface(typeface);
                    }
                    txtDescription.setText(Html.fromHtml(getString(tutorial.desc)));
                } else {
                    txtDescription.setText(tutorial.desc);
                }
            }

            // Video is set up only for video pages whose layout also has the background image
            // view.
            videoView=(TextureVideoView)rootView.findViewById(R.id.opening_tutorial_video);
            if (videoView != null && tutorial.isVideo && imgBackground != null) {
                videoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                setupVideo(videoView, tutorial.videoSourceId, imgBackground, tutorial.bg);
            }
        }
        return rootView;
    }

    /**
     * Keeps tutorial in step with the arguments using the key the adapter writes; a null Bundle
     * leaves the previous tutorial unchanged.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (getArguments() != null)
            tutorial = (Tutorial) getArguments().getSerializable(Tutorial.class.toString());
    }
}
