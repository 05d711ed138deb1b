/*
 * Scales a TextView's font size by display language. The constructor reads a ratio string from the
 * view's styled attributes, and parseRatioMap turns it into a language-to-ratio map.
 * applyScaleRatio then multiplies the current pixel text size by the ratio listed for the default
 * locale's language code. A malformed entry or a failed lookup is logged and leaves the size
 * unchanged.
 */
package w;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;


import com.google.common.base.Splitter;
import com.pf.common.utility.Log;
import com.pf.common.utility.LocaleDefaults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MultiLangTextView extends TextView {
    public MultiLangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaleRatio(context, attrs);
    }

    // Parses "lang1,lang2:ratio;lang3:ratio" into a language-to-ratio map.
    public static Map<String, Float> parseRatioMap(final CharSequence $) {
        // Each ";"-separated entry is parsed on its own, so "en,fr:1.0;ja:0.8" yields en→1.0,
        // fr→1.0 and ja→0.8.
        Iterable<String> langRatios = Splitter.on(";").trimResults().omitEmptyStrings().split($);
        Map<String, Float> map = new HashMap<>();
        for (String langRatio : langRatios) {
            final List<String> pair = Splitter.on(":").trimResults().omitEmptyStrings().splitToList(langRatio);
            try {
                Iterable<String> langs = Splitter.on(",").trimResults().omitEmptyStrings().split(pair.get(0));
                // An entry without a ":" value gives a one-element list, so get(1) throws; the
                // catch logs and skips only that entry. A later entry for the same language
                // overwrites the earlier ratio.
                Float ratio = Float.parseFloat(pair.get(1));
                for (String s : langs) {
                    map.put(s, ratio);
                }
            } catch (Throwable e) {
                Log.warnWithThrowable("MultiLangTextView", langRatio, e);
            }
        }
        return map;
    }

    public final void applyScaleRatio(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLangTextView);
        String ratioConfig = a.getString(R.styleable.MultiLangTextView_muiScaleRatio);
        // The string is already copied out, so the array can be recycled before parsing.
        a.recycle();

        if (TextUtils.isEmpty(ratioConfig)) {
            return;
        }
        try {
            Map<String, Float> map = parseRatioMap(ratioConfig);
            Float ratio = map.get(LocaleDefaults.getDefaultLocale().getLanguage());
            // An unlisted language, a zero ratio or a negative ratio keeps the original size; 20px
            // with ratio 0.8 becomes 16px.
            if (ratio != null && ratio > 0) {
                // The pixel unit matches getTextSize, so the product is not scaled by density a
                // second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * ratio);
            }
        } catch (Throwable e) {
            Log.warnWithThrowable("MultiLangTextView", ratioConfig, e);
        }
    }
}
