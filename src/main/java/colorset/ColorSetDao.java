package colorset;

import android.database.sqlite.SQLiteDatabase;

import com.pf.ymk.template.MaskItem;

import java.util.ArrayList;
import java.util.List;

import maskitem.ItemDao;

/** The coloured masks of a pattern: its MaskInfo rows that name a colour set (see MaskItem.getColorSetId). */
public final class ColorSetDao {
    private ColorSetDao() {
    }

    public static List<MaskItem> queryColorSets(SQLiteDatabase db, String patternGuid) {
        final List<MaskItem> result = new ArrayList<>();
        for (MaskItem item : ItemDao.listByGuid(db, patternGuid)) {
            if (!item.getColorSetId().isEmpty()) {
                result.add(item);
            }
        }
        return result;
    }
}
