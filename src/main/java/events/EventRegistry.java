package events;

import android.content.Context;

import androidx.annotation.Nullable;

import app.context.PfCommon;
import graphics.TypefaceUtils;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's registry: parties that are alive (text bubble clips, a playing video screen) register
 * here while they exist, and the fonts the app has downloaded are looked up here by name.
 */
public final class EventRegistry {

    /**
     * A party that stays registered while it lives.
     */
    public interface EventListener2 {
    }

    /**
     * A downloaded font: the folder it stands in and its file name there.
     */
    public static final class FontInfo {
        public final String rootFolder;
        public final String fontName;

        public FontInfo(String rootFolder, String fontName) {
            this.rootFolder = rootFolder;
            this.fontName = fontName;
        }
    }

    private static final EventRegistry INSTANCE = new EventRegistry();

    private final Set<EventListener2> listeners = new CopyOnWriteArraySet<>();

    private EventRegistry() {
    }

    public static EventRegistry getInstance() {
        return INSTANCE;
    }

    public void register(EventListener2 listener) {
        listeners.add(listener);
    }

    public void unregister(EventListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * The downloaded font of that name in the app's font folder, or null when it has none.
     */
    @Nullable
    public FontInfo findFontInfo(@Nullable String fontName) {
        Context context = PfCommon.getContext();
        File parent = context == null || fontName == null || fontName.isEmpty() ? null : context.getExternalFilesDir(null);
        if (parent == null) {
            return null;
        }
        File folder = new File(parent, TypefaceUtils.externalFontDir);
        return new File(folder, fontName).isFile() ? new FontInfo(folder.getAbsolutePath(), fontName) : null;
    }
}
