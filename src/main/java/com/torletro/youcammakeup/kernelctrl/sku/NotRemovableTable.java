/*
 * Gathers the template and SKU ids that stored looks still use. load reads the look ids of every
 * source type, then each look's effects, and passes each effect's pattern and palette id on.
 * addPattern and addPalette add each id to templateIds and look up its owning SKU for skuIds.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.PatternInfo;

import java.util.HashSet;
import java.util.Set;

import app.palette.ColorInfoQuery;
import look.EffectInfoDao;
import look.LookDao;
import pattern.palette.db.PeltaRelCatalog;

/**
 * What an SKU clean-up must keep: the patterns and palettes (templateIds) that the stored looks' effects
 * use, and the SKUs (skuIds) those templates belong to.
 */
final class NotRemovableTable {
    final Set<String> skuIds = new HashSet<>();
    final Set<String> templateIds = new HashSet<>();

    private NotRemovableTable() {
    }

    @WorkerThread
    static NotRemovableTable load(SQLiteDatabase db) {
        NotRemovableTable table = new NotRemovableTable();
        // All source type names are passed, so looks from every source count as in use.
        YMKPrimitiveData.SourceType[] types = YMKPrimitiveData.SourceType.values();
        String[] sources = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            sources[i] = types[i].name();
        }
        for (String lookGuid : LookDao.getLookIdsBySource(db, sources)) {
            for (String effectId : EffectInfoDao.getIdsByLookId(db, lookGuid)) {
                // An effect id whose effect cannot be read is skipped without adding anything.
                EffectInfo effect = EffectInfoDao.get(db, effectId);
                if (effect == null) {
                    continue;
                }
                // An effect's pattern is its asset GUID, its palette the extras' palette id.
                table.addPattern(db, effect.getAssetPath());
                // The extras come from JSON in the mask path; null extras mean the effect has no
                // palette to keep.
                EffectInfo.Extras extras = EffectInfo.Extras.fromJson(effect.getMaskPath());
                if (extras != null) {
                    table.addPalette(db, extras.getPaletteID());
                }
            }
        }
        return table;
    }

    private void addPattern(SQLiteDatabase db, String patternGuid) {
        // The add returns false for an id already held, so each template's SKU lookup runs once;
        // an empty guid adds nothing.
        if (!TextUtils.isEmpty(patternGuid) && templateIds.add(patternGuid)) {
            PatternInfo pattern = PeltaRelCatalog.getPatternInfo(db, patternGuid);
            // A pattern with no SKU guid still keeps its template id but adds no SKU.
            if (pattern != null && !TextUtils.isEmpty(pattern.getSkuGuid())) {
                skuIds.add(pattern.getSkuGuid());
            }
        }
    }

    private void addPalette(SQLiteDatabase db, String paletteGuid) {
        if (!TextUtils.isEmpty(paletteGuid) && templateIds.add(paletteGuid)) {
            // The palette's SKU comes from the colour tables; an empty result adds no SKU.
            String skuGuid = ColorInfoQuery.getSkuName(db, paletteGuid);
            if (!TextUtils.isEmpty(skuGuid)) {
                skuIds.add(skuGuid);
            }
        }
    }
}
