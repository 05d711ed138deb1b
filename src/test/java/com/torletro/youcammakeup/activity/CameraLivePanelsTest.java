/*
 * Drives the camera activity under Robolectric to check that the live makeup panels open and list
 * catalogue rows written straight into the Live database tables. Each test seeds one pattern, with
 * its masks, palette and colours, through insertCatalogue. It then starts the camera, either from
 * a link intent through openLink or from the launcher with a tab tap through open, and polls the
 * main looper until the panel's recycler views have adapters. tapColour clicks a colour cell and
 * steps the main looper one task at a time until the expected live state appears. tearDown turns
 * off the modes the tests switch on and deletes the seeded rows by their fixed GUIDs, because the
 * database and the current LiveSettingCtrl are shared between tests.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;
import app.multilayer.IntentLauncher;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupSettingsList;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.camera.panel.BaseCameraPatternPalettePanel;
import com.torletro.youcammakeup.camera.panel.CameraEyeShadowPanel;
import com.torletro.youcammakeup.camera.panel.CameraFaceContourPanel;
import com.torletro.youcammakeup.camera.panel.CameraHairCategoryPanel;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;
import com.torletro.youcammakeup.camera.panel.CameraPatternAdapter;
import com.torletro.youcammakeup.camera.panel.LiveEyebrowPanel;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The live camera's other makeup panels (CameraScreenTest follows the blush panel): the hair tab, and the links
 * that name eye shadow, eyebrow, contour and lipstick, open their panels, which list the catalogue's items.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLivePanelsTest {

    /**
     * Set by open and by the hair-colour test through openLink. It stays null in
     * theEyeShadowEffectSettingHoldsTheConfigsLayers, which starts no activity, so tearDown checks
     * it.
     */
    private ActivityController<CameraActivity> screen;

    @Before
    public void setUp() {
        // The device profile the camera activity starts on: a 64-bit ARM ABI list, mounted
        // external storage and one camera at id 0. ShadowCamera.clearCameraInfo in tearDown
        // removes the camera again.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // The activity is taken down through its lifecycle in order before the camera info it
            // started with is cleared.
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        // The current setting outlives each test, so a mode left on by one test's tap could make a
        // later isActive assertion pass by itself. FACE_RESHAPE is turned off in its own test's
        // finally block instead.
        LiveSettingCtrl.getCurrent().deactivate(BeautyMode.HAIR_DYE);
        LiveSettingCtrl.getCurrent().deactivate(BeautyMode.LIP_STICK);
        LiveSettingCtrl.getCurrent().deactivate(BeautyMode.EYE_BROW);
        LiveSettingCtrl.getCurrent().deactivate(BeautyMode.FACE_CONTOUR);
        // The mask held under the seeded pattern's GUID is dropped along with the rows, so the
        // next seeding starts without it.
        LiveSettingCtrl.getCurrent().masksByName.remove("lp_pt");
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Deletes by the fixed ids that insertCatalogue writes ('lp_pt', 'lp_pal', 'lp_cs'). After
        // a test that seeds nothing, these statements match no rows.
        db.execSQL("DELETE FROM Live.PatternInfo WHERE GUID='lp_pt'");
        db.execSQL("DELETE FROM Live.PatternPaletteInfo WHERE PatternGUID='lp_pt'");
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='lp_pal'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='lp_cs'");
        db.execSQL("DELETE FROM Live.MaskInfo WHERE PatternId='lp_pt'");
    }

    /** One built-in 3D pattern of the mode's tag with two masks and one palette of the colours. */
    private static void insertCatalogue(String tag, String extra, String... colors) throws Exception {
        // One blank 900x600 PNG in the cache directory serves as both masks, orders '1' and '2'.
        // Each call overwrites it.
        File mask = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lp_mask.png");
        try (FileOutputStream out = new FileOutputStream(mask)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // tag becomes the pattern type and extra its ExtraData JSON, for example
        // {"lipstick_type":"thick"} in the lipstick test. Source 'DEFAULT' and
        // TextureSupportedMode '3d' mark the row as the built-in 3D pattern the doc comment names.
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData, TextureSupportedMode) VALUES ('lp_pt', ?, '{}', 'DEFAULT', 'BOTH', ?, '3d')", new Object[] {tag, extra});
        db.execSQL("INSERT INTO Live.MaskInfo (PatternId, MaskOrder, MaskPath, ExtraData) VALUES ('lp_pt', '1', ?, '{}'), ('lp_pt', '2', ?, '{}')", new Object[] {mask.getPath(), mask.getPath()});
        // ColorIntensities holds one value per colour: two colours give "60,40", and any other
        // count gives "60". Callers therefore pass one colour, or two in the contour test.
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount, ColorIntensities) VALUES ('lp_pt', 'lp_pal', '', 'DEFAULT', ?, ?)", new Object[] {colors.length, colors.length == 2 ? "60,40" : "60"});
        // Ext1 repeats the tag, and the colour set GUID 'lp_cs' ties this palette to the ColorInfo
        // rows written next.
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('lp_pal', 'lp_cs', ?, '{}', 'DEFAULT', ?)", new Object[] {String.valueOf(colors.length), tag});
        for (String color : colors) {
            // Writes one ColorInfo row per argument, in argument order, each at intensity '60'.
            db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('lp_cs', ?, ?, '60', 'DEFAULT')", new Object[] {tag, color});
        }
    }

    /** The camera started with the link's extras; once shown (it has the window's focus), the panel it opens. */
    private Fragment openLink(String skuType, String subType) throws InterruptedException {
        // A bare activity serves as the launching context. Robolectric records the activity start
        // instead of running it, so the camera intent is read back with getNextStartedActivity.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        IntentLauncher.startCamera(home, new Intent().putExtra("SkuType", skuType).putExtra("subType", subType));
        // Tab 0 means no tap, so the link's extras alone decide which panel opens.
        return open(shadowOf(home).getNextStartedActivity(), 0);
    }

    /** The camera started with the intent, shown, then (tab != 0) the tab tapped: the open panel, its lists loaded. */
    private Fragment open(Intent start, int tab) throws InterruptedException {
        // setup() takes the activity through create, start, resume and making it visible.
        // Robolectric does not give the window focus, so it is handed over on the next line.
        screen = Robolectric.buildActivity(CameraActivity.class, start).setup();
        screen.windowFocusChanged(true);
        ViewGroup panels = screen.get().findViewById(R.id.cameraPanelContainer);
        // First waits for any panel fragment in the container, so that a tab tap lands after the
        // screen's first panel is in place.
        waitFor(() -> screen.get().getSupportFragmentManager().findFragmentById(panels.getId()) != null);
        if (tab != 0) {
            screen.get().findViewById(tab).performClick();
        }
        // The fragment is looked up again on each poll because a tab tap replaces the panel, and a
        // reference taken before the tap would point to the old one.
        waitFor(() -> loaded(screen.get().getSupportFragmentManager().findFragmentById(panels.getId())));
        return screen.get().getSupportFragmentManager().findFragmentById(panels.getId());
    }

    /** Whether the panel's colour list, and its pattern list where it has one, took their adapters: their items loaded on a worker. */
    private static boolean loaded(Fragment panel) {
        // A missing panel, or one whose view is not created yet, counts as not loaded instead of
        // throwing.
        RecyclerView colours = panel == null || panel.getView() == null ? null : list(panel, R.id.liveColorGridView);
        // A null here means the panel layout has no pattern list, and then the colour list's
        // adapter alone decides.
        RecyclerView patterns = colours == null ? null : list(panel, R.id.livePanelSubMenuRecyclerView);
        return colours != null && colours.getAdapter() != null && (patterns == null || patterns.getAdapter() != null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, each a 20 ms sleep followed by a main-looper idle, so about 5
        // seconds in all. On timeout it returns without failing, and the caller's assertions
        // report the problem.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RecyclerView list(Fragment panel, int id) {
        // Throws a NullPointerException if the panel has no view yet. Callers reach it only after
        // loaded has seen the view.
        return panel.getView().findViewById(id);
    }

    /** Taps the colour row (past the screen's click throttle), then runs main-thread tasks until done holds. */
    private void tapColour(Fragment panel, int position, BooleanSupplier done) throws InterruptedException {
        RecyclerView colours = list(panel, R.id.liveColorGridView);
        // Scrolling, then letting 400 ms of looper time pass, lets the RecyclerView lay the row
        // out. Without that, findViewHolderForAdapterPosition returns null for a row that has not
        // been laid out.
        colours.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ((ViewThrottler2.ThrottlerHolder) screen.get()).getThrottler().unlock();
        // Positions count from 0 in the adapter, so in the tests below 1 is the first item after
        // "None".
        colours.findViewHolderForAdapterPosition(position).itemView.performClick();
        // One task at a time: idle() can loop on the panel's animation.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // 1000 rounds of a 10 ms sleep and one main-thread task cap the wait at about 10
            // seconds of sleep. Like waitFor, it ends without failing.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static String pickedPalette(Fragment panel) {
        // The cast limits this to panels extending BaseCameraPatternPalettePanel. It reads the
        // palette the panel's SKU state holds as selected.
        return ((BaseCameraPatternPalettePanel) panel).skuPanel.getSelectedPalette().getGuid();
    }

    @Test
    public void theHairTabListsTheHairColoursAndATappedColourDyesTheLiveHair() throws Exception {
        insertCatalogue("hair_dye", "{}", "ff804020");
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        // This test opens the camera from the launcher instead of a link, and open then taps the
        // hair tab.
        CameraLauncher.startCameraActivity(home);
        Fragment hair = open(shadowOf(home).getNextStartedActivity(), R.id.liveCameraMenuBottomTabHair);
        // The message is the fragment's string form, so a failure shows which panel opened
        // instead.
        assertTrue(String.valueOf(hair), hair instanceof CameraHairCategoryPanel);
        // "None", the colour, then the built-in catalogue's two.
        assertEquals(4, list(hair, R.id.liveColorGridView).getAdapter().getItemCount());
        // Position 1 is the seeded colour, right after "None" at position 0.
        tapColour(hair, 1, () -> LiveSettingCtrl.getCurrent().isActive(BeautyMode.HAIR_DYE));
        assertTrue(LiveSettingCtrl.getCurrent().isActive(BeautyMode.HAIR_DYE));
    }

    @Test
    public void onADeviceThatDyesHairOrMakesUpOpeningHairColourPutsTheStoredFaceReshapeOn() throws Exception {
        // Both preferences are set before the camera opens. The finally block restores true and
        // -1000 and turns face reshape off, because tearDown does not.
        PreferenceHelper.setSupportedLivePeltaRelWithMakeup(false);
        PreferenceHelper.setCameraFaceReshaperValue(40);
        try {
            openLink("blush", null);
            // The makeup menu's hair colour item opens its panel.
            ((CameraCtrl) screen.get().cameraController).openPanel(LiveCategoryCtrl.LiveCategory.HAIR_COLOR, null);
            // Only the face reshape mode is checked here; the hair panel's contents are not.
            waitFor(() -> LiveSettingCtrl.getCurrent().isActive(BeautyMode.FACE_RESHAPE));
            assertTrue(LiveSettingCtrl.getCurrent().isActive(BeautyMode.FACE_RESHAPE));
        } finally {
            PreferenceHelper.setSupportedLivePeltaRelWithMakeup(true);
            PreferenceHelper.setCameraFaceReshaperValue(-1000);
            LiveSettingCtrl.getCurrent().deactivate(BeautyMode.FACE_RESHAPE);
        }
    }

    @Test
    public void anEyeShadowLinkOpensItsPanelWhichListsThePaletteAndTakesATappedOne() throws Exception {
        insertCatalogue("eye_shadow", "{}", "ff804020");
        Fragment eyeShadow = openLink("eye_shadow", null);
        assertTrue(String.valueOf(eyeShadow), eyeShadow instanceof CameraEyeShadowPanel);
        // "None", the palette and its colour, then the built-in catalogue's two and theirs; the pattern, then the
        // built-in one.
        assertEquals(7, list(eyeShadow, R.id.liveColorGridView).getAdapter().getItemCount());
        // The pattern list has no "None" entry here, unlike the eyebrow panel's, which counts 3:
        // "None", the seeded pattern and the built-in one.
        assertEquals(2, list(eyeShadow, R.id.livePanelSubMenuRecyclerView).getAdapter().getItemCount());
        // The apply goes on to the engine stand-in, which builds no eye shadow model.
        // The built-in palettes come first.
        tapColour(eyeShadow, 1, () -> "shadow_bronze".equals(pickedPalette(eyeShadow)));
        // Position 1 picks the built-in palette "shadow_bronze", not the seeded 'lp_pal'. The
        // check is made on the SKU state's palette and not on any live mode.
        assertEquals("shadow_bronze", pickedPalette(eyeShadow));
    }

    @Test
    public void anEyebrowLinkOpensItsPanelWhichListsThePaletteAndThePatterns() throws Exception {
        insertCatalogue("eye_brow", "{}", "ff804020");
        Fragment eyebrow = openLink("eye_brow", null);
        assertTrue(String.valueOf(eyebrow), eyebrow instanceof LiveEyebrowPanel);
        // "None", the palette and the built-in two; "None", the pattern and the built-in one.
        assertEquals(4, list(eyebrow, R.id.liveColorGridView).getAdapter().getItemCount());
        assertEquals(3, list(eyebrow, R.id.livePanelSubMenuRecyclerView).getAdapter().getItemCount());
    }

    @Test
    public void aTappedEyebrowColourAppliesTheEyebrowWithTheDefaultPattern() throws Exception {
        insertCatalogue("eye_brow", "{}", "ff804020");
        Fragment eyebrow = openLink("eye_brow", null);
        BaseCameraPatternPalettePanel panel = (BaseCameraPatternPalettePanel) eyebrow;
        // The pattern that the apply sends is read.
        tapColour(eyebrow, 1, () -> "lp_pt".equals(panel.skuPanel.getSelectedPattern().getGuid()));
        assertEquals("lp_pt", panel.skuPanel.getSelectedPattern().getGuid());
        // The panel's SKU state and its pattern adapter's highlighted item must agree on 'lp_pt'.
        assertEquals("lp_pt", ((CameraPatternAdapter) panel.getPatternAdapter()).getSelectedItem().getGuid());
    }

    @Test
    public void aContourLinkOpensItsPanelWhichListsThePaletteAndTakesATappedOne() throws Exception {
        // Two colours, so the palette row's intensities are "60,40". The link also carries the
        // subType "contour".
        insertCatalogue("face_contour_pattern", "{}", "ff804020", "ff402010");
        Fragment contour = openLink("face_contour_pattern", "contour");
        assertTrue(String.valueOf(contour), contour instanceof CameraFaceContourPanel);
        // "None", the palette and its colour, then the built-in catalogue's.
        assertEquals(5, list(contour, R.id.liveColorGridView).getAdapter().getItemCount());
        // Here position 1 is the seeded 'lp_pal', unlike the eye shadow panel, where it is a
        // built-in palette.
        tapColour(contour, 1, () -> "lp_pal".equals(pickedPalette(contour)));
        assertEquals("lp_pal", pickedPalette(contour));
    }

    @Test
    public void aLipstickLinkOpensItsPanelWhichListsThePaletteAndPatternAndATappedColourPaintsTheLiveLips() throws Exception {
        // The lipstick pattern's ExtraData carries a lipstick_type, which the other seedings leave
        // as "{}".
        insertCatalogue("lipstick", "{\"lipstick_type\":\"thick\"}", "ff804020");
        Fragment lipstick = openLink("lipstick", null);
        assertTrue(String.valueOf(lipstick), lipstick instanceof CameraLipstickPanel);
        // No colour is picked yet: the category button reads "one tone".
        TextView category = lipstick.getView().findViewById(R.id.makeupCamLipstickCategoryText);
        // Checked before any tap, while no colour is picked.
        assertEquals(lipstick.getString(R.string.lipstick_makeupcam_category_one_tone), category.getText().toString());
        // "None", the one-colour palette and the built-in two; the pattern and the built-in one.
        assertEquals(4, list(lipstick, R.id.liveColorGridView).getAdapter().getItemCount());
        assertEquals(2, list(lipstick, R.id.livePanelSubMenuRecyclerView).getAdapter().getItemCount());
        // Position 1 is the seeded one-colour palette, and the wait ends once the lipstick mode is
        // live.
        tapColour(lipstick, 1, () -> LiveSettingCtrl.getCurrent().isActive(BeautyMode.LIP_STICK));
        assertTrue(LiveSettingCtrl.getCurrent().isActive(BeautyMode.LIP_STICK));
    }

    @Test
    public void theEyeShadowEffectSettingHoldsTheConfigsLayers() {
        // No activity or database is involved here, so screen stays null and tearDown only resets
        // shared state.
        List<MakeupSettingsList.MakeupColorSetting> layers = Collections.singletonList(new MakeupSettingsList.MakeupColorSetting(
                "pt", "pal", 0, 0, Collections.singletonList(new YMKPrimitiveData.MakeupColor(0xff804020))));
        Object setting = PanelDataCenter.createEffectSetting(new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                .setLayers(layers).setPaletteId("pal").setBeautyMode(BeautyMode.EYE_SHADOW).build(), ChannelUnit.getDefaultChannelId());
        // assertSame requires the very list passed to setLayers, not an equal copy.
        assertSame(layers, ((MakeupSettingsList) setting).getSettings());
    }
}
