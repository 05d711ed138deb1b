/*
 * Wires click handlers onto home-screen views that it looks up by resource-name strings instead of
 * generated ids, so a name missing from the layout is skipped rather than failing. Creating a
 * listener through the public constructor runs bindCards on the given fragment's binding root.
 * Look cards get a look-mode instance of this class. Only when the fragment supplies a hair style
 * listener do the hair style cards get that listener, while essentials, grid and reshape cards
 * each get a HomeMakeupEssentialsClickListener carrying their BeautyMode. bindClick does the
 * per-view lookup and chooses between LocalAds.bind and a plain setOnClickListener.
 */
package com.torletro.youcammakeup.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.lanvaria.magicads.LocalAds;
import com.pf.ymk.model.BeautyMode;

public final class HairColorCardClickListener implements View.OnClickListener {
    /**
     * Set to true once bindCards gets past its null checks on the fragment, its binding and the
     * root view.
     */
    private static boolean initialized = false;
    private final LauncherFragment2 fragment;
    /**
     * Chooses what onClick launches: true opens LOOK, false opens HAIR_DYE.
     */
    private final boolean lookMode;

    /**
     * The instance built here has lookMode false, yet constructing it still binds every card on
     * the fragment, so each construction through this constructor repeats the whole binding pass.
     */
    public HairColorCardClickListener(LauncherFragment2 fragment) {
        this(fragment, false);
        bindCards(fragment);
    }

    private HairColorCardClickListener(LauncherFragment2 fragment, boolean lookMode) {
        this.fragment = fragment;
        this.lookMode = lookMode;
    }

    private static final void bindCards(LauncherFragment2 fragment) {
        if(fragment == null || fragment.binding == null) {
            return;
        }
        View root = fragment.binding.getRoot();
        if(root == null) {
            return;
        }
        initialized = true;

        LauncherFragment2 lf = fragment;
        // One shared look-mode instance serves both see-all views and all ten themed look cards,
        // so each of them opens LOOK.
        HairColorCardClickListener clickListener = new HairColorCardClickListener(lf, true);
        bindClick(root, "textViewHomeStaticLookSeeAll", clickListener);
        bindClick(root, "imageViewHomeStaticLookSeeAll", clickListener);
        bindClick(root, "homeStaticLookDailyCard", clickListener);
        bindClick(root, "homeStaticLookSpringCard", clickListener);
        bindClick(root, "homeStaticLookDatingCard", clickListener);
        bindClick(root, "homeStaticLookKpopCard", clickListener);
        bindClick(root, "homeStaticLookPartyCard", clickListener);
        bindClick(root, "homeStaticLookValentineCard", clickListener);
        bindClick(root, "homeStaticLookCelebrityCard", clickListener);
        bindClick(root, "homeStaticLookRedCarpetCard", clickListener);
        bindClick(root, "homeStaticLookChineseStyleCard", clickListener);
        bindClick(root, "homeStaticLookHalloweenCard", clickListener);

        // Everything below, including the essentials, grid and reshape cards, is bound only when
        // the fragment returns a non-null hair style listener; if it returns null, those views
        // keep whatever click handling they already had.
        View.OnClickListener hairColor = lf.getHairStyleClickListener();
        if(hairColor != null) {
            bindClick(root, "hairStyleCard", hairColor);
            bindClick(root, "hairStyleCardImage", hairColor);
            bindClick(root, "hairStyleImage", hairColor);
            bindClick(root, "hairStyleCardText", hairColor);

            // Each essentials card and its grid counterpart share one listener, so both open the
            // same BeautyMode.
            HomeMakeupEssentialsClickListener lookList = new HomeMakeupEssentialsClickListener(lf, BeautyMode.LOOK);
            bindClick(root, "textViewHomeMakeupEssentialsSeeAll", lookList);
            bindClick(root, "textViewHomeMakeupGridSeeAll", lookList);
            bindClick(root, "imageViewHomeMakeupEssentialsSeeAll", lookList);
            bindClick(root, "imageViewHomeMakeupGridSeeAll", lookList);
            bindClick(root, "homeMakeupEssentialsLooksCard", lookList);
            bindClick(root, "homeMakeupGridLooksCard", lookList);

            HomeMakeupEssentialsClickListener lips = new HomeMakeupEssentialsClickListener(lf, BeautyMode.LIP_STICK);
            bindClick(root, "homeMakeupEssentialsLipColorCard", lips);
            bindClick(root, "homeMakeupGridLipColorCard", lips);

            HomeMakeupEssentialsClickListener contour = new HomeMakeupEssentialsClickListener(lf, BeautyMode.FACE_CONTOUR);
            bindClick(root, "homeMakeupEssentialsContourCard", contour);
            bindClick(root, "homeMakeupGridContourCard", contour);

            HomeMakeupEssentialsClickListener blush = new HomeMakeupEssentialsClickListener(lf, BeautyMode.BLUSH);
            bindClick(root, "homeMakeupEssentialsBlushCard", blush);
            bindClick(root, "homeMakeupGridBlushCard", blush);

            HomeMakeupEssentialsClickListener lines = new HomeMakeupEssentialsClickListener(lf, BeautyMode.EYE_LINES);
            bindClick(root, "homeMakeupEssentialsEyeLinerCard", lines);
            bindClick(root, "homeMakeupGridEyeLinerCard", lines);

            HomeMakeupEssentialsClickListener lashes = new HomeMakeupEssentialsClickListener(lf, BeautyMode.EYE_LASHES);
            bindClick(root, "homeMakeupEssentialsEyelashesCard", lashes);
            bindClick(root, "homeMakeupGridEyelashesCard", lashes);

            HomeMakeupEssentialsClickListener shadow = new HomeMakeupEssentialsClickListener(lf, BeautyMode.EYE_SHADOW);
            bindClick(root, "homeMakeupEssentialsEyeShadowCard", shadow);
            bindClick(root, "homeMakeupGridEyeShadowCard", shadow);

            HomeMakeupEssentialsClickListener eyebrow = new HomeMakeupEssentialsClickListener(lf, BeautyMode.EYE_BROW);
            bindClick(root, "homeMakeupEssentialsEyebrowsCard", eyebrow);
            bindClick(root, "homeMakeupGridEyebrowsCard", eyebrow);

            // A null mode makes the face retouch views call openHomeRetouchPicker instead of
            // launching a mode, while the body views below launch BODY_TUNER directly.
            HomeMakeupEssentialsClickListener face = new HomeMakeupEssentialsClickListener(lf, null);
            bindClick(root, "homeReshapeRetouchFaceCard", face);
            bindClick(root, "homeReshapeRetouchFaceCardImage", face);
            bindClick(root, "homeReshapeRetouchFaceImage", face);
            bindClick(root, "homeReshapeRetouchFaceText", face);

            HomeMakeupEssentialsClickListener body = new HomeMakeupEssentialsClickListener(lf, BeautyMode.BODY_TUNER);
            bindClick(root, "homeReshapeRetouchBodyCard", body);
            bindClick(root, "homeReshapeRetouchBodyCardImage", body);
            bindClick(root, "homeReshapeRetouchBodyImage", body);
            bindClick(root, "homeReshapeRetouchBodyText", body);
        }
    }

    /**
     * Resolves the view by id name in the app's own package. getIdentifier returns 0 for an
     * unknown name, so a name absent from the resources ends the call with no effect, as does a
     * null argument, resources or context.
     */
    private static final void bindClick(View root, String name, View.OnClickListener listener) {
        if(root == null || name == null || listener == null) {
            return;
        }
        Resources resources = root.getResources();
        if(resources == null) {
            return;
        }
        Context context = root.getContext();
        if(context == null) {
            return;
        }
        int id = resources.getIdentifier(name, "id", context.getPackageName());
        if(id == 0) {
            return;
        }
        View v = root.findViewById(id);
        if(v == null) {
            return;
        }
        // Forces clickability and focusability so container views such as cards respond even if
        // the layout left them non-clickable.
        v.setClickable(true);
        v.setFocusable(true);
        // See-all, retouch and hair style entries are routed through the ad binder
        if(name.equals("textViewHomeMakeupEssentialsSeeAll") || name.equals("imageViewHomeMakeupEssentialsSeeAll")
                || name.equals("textViewHomeMakeupGridSeeAll") || name.equals("imageViewHomeMakeupGridSeeAll")
                || name.startsWith("homeReshapeRetouchFace") || name.startsWith("homeReshapeRetouchBody")
                || name.startsWith("hairStyle")) {
            // For example, "hairStyleCardText" and "homeReshapeRetouchBodyImage" match a prefix
            // and go here, while "homeMakeupEssentialsLipColorCard" and every look card fall
            // through to the plain listener below.
            LocalAds.bind(v, listener);
        } else {
            v.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View view) {
        // A listener built without a fragment makes the click do nothing.
        if(fragment == null) {
            return;
        }
        if(lookMode) {
            fragment.launchBeautyMode(BeautyMode.LOOK);
        } else {
            fragment.launchBeautyMode(BeautyMode.HAIR_DYE);
        }
    }
}
