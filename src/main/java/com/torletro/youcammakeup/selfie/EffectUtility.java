package com.torletro.youcammakeup.selfie;

import com.torletro.youcammakeup.utility.LocaleUtils;

import java.util.ArrayList;
import java.util.Locale;

public class EffectUtility
{
    public static enum EffectMode
    {
        Edit, Live, Capture, LiveEdit, CaptureEdit
    }

    /**
     * Index j here lines up with index j in filterPdadjNames. Both arrays hold 15 entries, and
     * entry 0 pairs Original.jpg with NATURAL.
     */
    private static String[] filterThumbnails = { "Original.jpg", "Candy.jpg", "Aesthetic.jpg", "Gentle.jpg",
            "Cool.jpg", "Retro.jpg", "Forest.jpg", "Fresh.jpg", "Elegant.jpg", "Softlight.jpg", "Vintage.jpg",
            "BlackWhite.jpg", "Red.jpg", "Warm.jpg", "Light.jpg" };

    private static String[] artisticThumbnails = { "artistic_orchid.jpg", "artistic_newage.jpg",
            "artistic_crescent.jpg", "artistic_gloom.jpg", "artistic_hippie.jpg", "artistic_coffee.jpg",
            "artistic_nostalgia.jpg", "artistic_modern.jpg", "artistic_matrix.jpg", "artistic_memory.jpg",
            "artistic_noir.jpg", "artistic_ochre.jpg", };

    private static String[] foodThumbnails = { "food_cake.jpg", "food_savory.jpg", "food_cuisine.jpg",
            "food_teatime.jpg", "food_redscale.jpg", "food_feast.jpg", "food_divine.jpg", "food_hazel.jpg",
            "food_smoked.jpg", "food_flavorful.jpg", "food_tempting.jpg", "food_past.jpg" };

    private static String[] sceneryThumbnails = { "scenery_film.jpg", "scenery_london.jpg", "scenery_spring.jpg",
            "scenery_autumn.jpg", "scenery_zephyr.jpg", "scenery_process.jpg", "scenery_tinted.jpg",
            "scenery_crystal.jpg", "scenery_verdant.jpg", "scenery_ancient.jpg", "scenery_dawn.jpg",
            "scenery_dusk.jpg" };


    /**
     * NATURAL is a bare name rather than a file, and getLivePreviewPath returns it without an
     * asset prefix.
     */
    private static String[] filterPdadjNames = { "NATURAL", "Candy.pdadj", "Aesthetic.pdadj", "Gentle.pdadj",
            "Cool.pdadj", "Retro.pdadj", "Forest.pdadj", "Fresh.pdadj", "Elegant.pdadj", "Softlight.pdadj",
            "Vintage.pdadj", "BlackWhite.pdadj", "Red.pdadj", "Warm.pdadj", "Light.pdadj", };

    private static String[] artisticPdadjNames = { "artistic_orchid.pdadj", "artistic_newage.pdadj",
            "artistic_crescent.pdadj", "artistic_gloom.pdadj", "artistic_hippie.pdadj", "artistic_coffee.pdadj",
            "artistic_nostalgia.pdadj", "artistic_modern.pdadj", "artistic_matrix.pdadj", "artistic_memory.pdadj",
            "artistic_noir.pdadj", "artistic_ochre.pdadj" };

    private static String[] foodPdadjNames = { "food_cake.pdadj", "food_savory.pdadj", "food_cuisine.pdadj",
            "food_teatime.pdadj", "food_redscale.pdadj", "food_feast.pdadj", "food_divine.pdadj", "food_hazel.pdadj",
            "food_smoked.pdadj", "food_flavorful.pdadj", "food_tempting.pdadj", "food_past.pdadj" };

    private static String[] sceneryPdadjNames = { "scenery_film.pdadj", "scenery_london.pdadj", "scenery_spring.pdadj",
            "scenery_autumn.pdadj", "scenery_zephyr.pdadj", "scenery_process.pdadj", "scenery_tinted.pdadj",
            "scenery_crystal.pdadj", "scenery_verdant.pdadj", "scenery_ancient.pdadj", "scenery_dawn.pdadj",
            "scenery_dusk.pdadj" };


    private static ArrayList<String[]> thumbnailGroups = null;
    private static ArrayList<String[]> livePreviewGroups = null;

    private static boolean eastAsianRegion = false;

    /**
     * Runs after the array initializers above, since static initializers execute in textual order.
     * The add order fixes the group indices 0 to 3 that every lookup uses.
     */
    static
    {
        thumbnailGroups = new ArrayList<>();
        thumbnailGroups.add(sceneryThumbnails);
        thumbnailGroups.add(filterThumbnails);
        thumbnailGroups.add(foodThumbnails);
        thumbnailGroups.add(artisticThumbnails);

        livePreviewGroups = new ArrayList<>();
        livePreviewGroups.add(sceneryPdadjNames);
        livePreviewGroups.add(filterPdadjNames);
        livePreviewGroups.add(foodPdadjNames);
        livePreviewGroups.add(artisticPdadjNames);

        // Read once at class load, so a later locale change does not move filter thumbnails
        // between folders.
        eastAsianRegion = isEastAsianRegion();
    }

    /**
     * Walks the groups in index order and each effect within them, giving 51 paths. No index can
     * fall out of range here, so the Original fallback of getThumbnailPath is never hit.
     */
    public static ArrayList<String> getThumbnailPaths()
    {
        ArrayList<String> all = new ArrayList<>();
        for (int i = 0; i < thumbnailGroups.size(); i++)
        {
            for (int j = 0; j < thumbnailGroups.get(i).length; j++)
            {
                String path = getThumbnailPath(i, j);
                all.add(path);
            }
        }
        return all;
    }

    /**
     * Always passes Live mode, so each entry is either a pdadj asset URI or the bare NATURAL name.
     */
    public static ArrayList<String> getLivePreviewPaths()
    {
        ArrayList<String> all = new ArrayList<>();
        for (int i = 0; i < livePreviewGroups.size(); i++)
        {
            for (int j = 0; j < livePreviewGroups.get(i).length; j++)
            {
                String path = getLivePreviewPath(EffectMode.Live, i, j);
                all.add(path);
            }
        }
        return all;
    }

    public static String getLivePreviewPath(EffectMode effectMode, int groupIndex, int effectIndex)
    {
        String path = "";

        // Any other mode returns the empty string without reading the arrays.
        if (effectMode == EffectMode.Live)
        {
            if ("ORIGINAL".equals(livePreviewGroups.get(groupIndex)[effectIndex])
                || "NATURAL".equals(livePreviewGroups.get(groupIndex)[effectIndex]))
            {
                path = livePreviewGroups.get(groupIndex)[effectIndex];
            }
            else
            {
                path = "assets://"
                    + "livePreview/pdadj/" + livePreviewGroups.get(groupIndex)[effectIndex];
            }
        }

        return path;
    }

    /**
     * Compares only the country part of the locale from LocaleUtils, ignoring case, against six
     * codes. A locale with no country returns false.
     */
    public static boolean isEastAsianRegion()
    {
        Locale locale = LocaleUtils.getLocale();
        String country = locale.getCountry();
        if (country != null
                && (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("HK")
                        || country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("SG")
                        || country.equalsIgnoreCase("JP") || country.equalsIgnoreCase("KR")))
        {
            return true;
        }

        return false;
    }

    public static String getThumbnailPath(int groupIndex, int effectIndex)
    {
        String thumbnailPath = "";
        if (effectIndex < 0 || effectIndex >= thumbnailGroups.get(groupIndex).length)
        {
            thumbnailPath = "assets://"
                    + "livePreview/thumbnail/Original.jpg";

            return thumbnailPath;
        }

        // Group 1 is the filter group, which has separate East Asian thumbnails
        if (groupIndex == 1 && eastAsianRegion)
        {
            thumbnailPath = "assets://"
                    + "livePreview/thumbnail/East/" + thumbnailGroups.get(groupIndex)[effectIndex];
        }
        else
        {
            thumbnailPath = "assets://"
                + "livePreview/thumbnail/" + thumbnailGroups.get(groupIndex)[effectIndex];
        }
        return thumbnailPath;
    }

    /**
     * Process-wide effect name. It starts as original, so isOriginalEffect is true until
     * setCurrentEffect stores another value.
     */
    private static String currentEffect = "original";

    /**
     * Exact, case-sensitive match, so ORIGINAL or a null current effect counts as not original.
     */
    public static boolean isOriginalEffect()
    {
        return "original".equals(currentEffect);
    }

    public static void setCurrentEffect(String currentEffectP)
    {
        currentEffect = currentEffectP;
    }


}
