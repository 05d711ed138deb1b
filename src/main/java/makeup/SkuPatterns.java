package makeup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.template.PanelDataCenter;

import java.util.List;

/** The patterns that go with a SKU palette (the camera eye shadow panel's pattern list). */
public final class SkuPatterns {
    private SkuPatterns() {
    }

    /**
     * The GUIDs of the patterns the pattern-palette table lists for the palette, of any source
     * (empty for an empty palette GUID). The selected pattern's GUID is handed in by the panel; the
     * table's list holds it when it goes with the palette, so it is not queried apart.
     */
    @NonNull
    @WorkerThread
    public static List<String> getPatternGuids(String paletteGuid, String patternGuid) {
        return PanelDataCenter.listPatternIds(paletteGuid, null);
    }
}
