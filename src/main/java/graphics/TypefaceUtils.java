/*
 * Turns font names or file paths into Typeface objects. Known names go through a static table to a
 * file name, which is loaded from the app assets first and then from a fonts folder under the
 * external files directory; other names are treated as file names under a folder the caller
 * passes. Successful loads are cached by path in a shared map, and each failure path ends in
 * Typeface.DEFAULT rather than null. The table value "Android Default" sends a name straight to
 * the system default.
 */
package graphics;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import app.context.PfCommon;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {
    /**
     * Both folders end in the platform separator, so a file name can be appended directly.
     */
    public static final String assetFontDir = "fonts" + File.separator;
    public static final String externalFontDir = "fonts" + File.separator;

    /**
     * Keyed by the full load path, so an asset path and an external path for the same file are
     * separate entries.
     */
    public static final Map<String, Typeface> typefaceCache = new HashMap<>();
    public static final Map<String, String> fontAliases = new HashMap<>();
    /**
     * Keys match case-sensitively, which is why several spellings of one name appear.
     */
    public static final Map<String, String> fontFileNames = new HashMap<>();

    static {
        fontAliases.put("Montmartre", "montmartre regular");

        // Names mapped to a bundled file of the same font.
        fontFileNames.put("3Dumb", "3Dumb.ttf");
        fontFileNames.put("AlphaMac AOE", "AlphaMacAOE.ttf");
        fontFileNames.put("AlphaMack AOE", "AlphaMacAOE.ttf");
        fontFileNames.put("AlphaMackAOE", "AlphaMacAOE.ttf");
        fontFileNames.put("ArchitectsDaughter", "ArchitectsDaughter.ttf");
        fontFileNames.put("georgia", "georgia.ttf");
        fontFileNames.put("Heffer", "Heffer.ttf");
        fontFileNames.put("impact", "impact.ttf");
        fontFileNames.put("Mesquito", "Mesquito.ttf");
        fontFileNames.put("montmartre regular", "Montmartre.ttf");
        fontFileNames.put("PaperCute", "papercute.ttf");
        fontFileNames.put("ParisBlack", "ParisBlack.ttf");
        fontFileNames.put("Playbill", "Playbill.ttf");
        fontFileNames.put("roboto_regular", "roboto_regular.ttf");
        fontFileNames.put("Roboto-Black", "Roboto-Black.ttf");
        fontFileNames.put("Roboto-BlackItalic", "Roboto-BlackItalic.ttf");
        fontFileNames.put("Roboto-Light", "Roboto-Light.ttf");
        fontFileNames.put("robotoslab-bold", "robotoslab-bold.ttf");
        fontFileNames.put("robotoslablight", "robotoslablight.ttf");
        fontFileNames.put("robotoslab-regular", "robotoslab-regular.ttf");
        fontFileNames.put("Rufscript", "Rufscript.ttf");
        fontFileNames.put("verdana_regular", "verdana_regular.ttf");

        // Other spellings point at the same files, and some at the system default.
        fontFileNames.put("Arial", "Android Default");
        fontFileNames.put("Roboto", "Android Default");
        fontFileNames.put("Impact", "impact.ttf");
        fontFileNames.put("Montmartre", "Montmartre.ttf");
        fontFileNames.put("Georgia", "georgia.ttf");
        fontFileNames.put("Paris", "ParisBlack.ttf");
        fontFileNames.put("Verdana", "Android Default");
        fontFileNames.put("3dumb", "3Dumb.ttf");

        // Names mapped to a substitute bundled font instead of their own.
        fontFileNames.put("Georgia-BoldItalic", "Roboto-BlackItalic.ttf");
        fontFileNames.put("MarkerFelt-Thin", "Montmartre.ttf");
        fontFileNames.put("AmericanTypewriter", "robotoslablight.ttf");
        fontFileNames.put("AmericanTypewriter-Bold", "robotoslab-regular.ttf");
        fontFileNames.put("Arial-BoldItalicMT", "Roboto-BlackItalic.ttf");
        fontFileNames.put("Arial-BoldMT", "Roboto-Black.ttf");
        fontFileNames.put("FrederickatheGreat-Regular", "FrederickatheGreat-Regular.ttf");
        fontFileNames.put("Frijole-Regular", "Frijole-Regular.ttf");
        fontFileNames.put("LoveYaLikeASister", "LoveYaLikeASister.ttf");
        fontFileNames.put("MarckScript-Regular", "MarckScript-Regular.ttf");
        fontFileNames.put("Sacramento-Regular", "Sacramento-Regular.ttf");
        fontFileNames.put("Slackey", "Slackey.ttf");
        fontFileNames.put("SpecialElite", "SpecialElite.ttf");
        fontFileNames.put("WalterTurncoat", "WalterTurncoat.ttf");

        // Maps to itself so isKnownFont accepts it.
        fontFileNames.put("Android Default", "Android Default");
    }

    public static Typeface loadAssetTypeface(final String fontName) {

        String fileName = fontFileNames.get(fontName);
        // Null, empty or "Android Default" file names, compared without case, skip loading;
        // "Arial" therefore gives the default without touching assets.
        if(fileName == null || fileName.equalsIgnoreCase("") || fileName.equalsIgnoreCase("Android Default"))
            return Typeface.DEFAULT;

        Typeface tf = null;

        try {
            String fontPath = assetFontDir + fileName;
            // The cache is checked first, so each asset that loads is created only once.
            tf = typefaceCache.get(fontPath);
            if (tf == null) {
                tf = Typeface.createFromAsset(PfCommon.getContext().getResources().getAssets(), fontPath);
                typefaceCache.put(fontPath, tf);
            }
        } catch (Exception e) {
            Log.errorWithThrowable("TypefaceUtils", "getFromAsset: " + fontName, e);
        }


        if (tf == null) {
            // Without an external files directory there is no second place to look.
            if (PfCommon.getContext().getExternalFilesDir(null) == null) {
                return Typeface.DEFAULT;
            }

            File parent = PfCommon.getContext().getExternalFilesDir(null);
            if (null != parent) {
                // Resolves to the external files directory, then fonts and the separator, then the
                // file name, such as Heffer.ttf.
                tf = loadFileTypeface(parent.getAbsolutePath() + File.separator + TypefaceUtils.externalFontDir + fileName);
            }
        }

        return tf != null ? tf : Typeface.DEFAULT;
    }

    public static Typeface loadFileTypeface(String path) {
        Typeface tf = null;
        try {
            tf = typefaceCache.get(path);
            if (tf == null) {
                // Only successful loads are cached; a path that throws is tried again on every
                // call.
                tf = Typeface.createFromFile(path);
                typefaceCache.put(path, tf);
            }
        } catch (Exception e) {
            Log.errorWithThrowable("TypefaceUtils", "getFromFile: " + path, e);
        }
        return tf != null ? tf : Typeface.DEFAULT;
    }

    public static Typeface loadTypeface(String localPath, String familyName) {

        // A known family name wins over localPath, even when a path is given.
        if(TypefaceUtils.isKnownFont(familyName))
            return loadAssetTypeface(familyName);

        if (localPath == null || localPath.equals("")) {
            return Typeface.DEFAULT;
        }

        // familyName is used as a file name inside localPath.
        String file = new File(localPath, familyName).getAbsolutePath();
        return loadFileTypeface(file);
    }

    /**
     * @param fontName
     * @return true if the font name has an entry in the font file table
     */
    public static boolean isKnownFont(@NonNull final String fontName) {

        // Lookup is exact: "Georgia" and "georgia" are known, but "GEORGIA" is not.
        return fontFileNames.get(fontName) != null;
    }
}
