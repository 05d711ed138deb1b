/*
 * Runs the app's look and effect pack downloads against a local AppServer whose data folder the
 * tests fill, so files put there must come out through the app's own tasks. setUp starts a server
 * rooted under the app's files folder before each test, and tearDown stops it afterwards. await
 * waits on the app's RxJava Singles from the test thread and pumps the main looper, so work posted
 * there can finish. The first test lists a published look in the category tree, downloads it and
 * finds it ready to edit. The second syncs an effect pack and a display order into the app.
 */
package com.torletro.youcammakeup.unit.pelnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.multilayer.DatabaseHelper;
import app.network.response.CategoryTreeResponse;

import com.torletro.youcammakeup.database.ymk.effect.EffectPackTreeDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackUsage;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectNameResolver;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.networkcache.Factory;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ServerLooksTest {
    /**
     * The same id names the zip, the preset in its template and the download, so the tree, the
     * download and the availability check all refer to one look.
     */
    private static final String GUID = "plain-rose-look";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started for each test, and its folder lives under the app's files
        // folder.
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the app's network work run, up to ten seconds, and gives its result. */
    private static <T> T await(Single<T> single) throws Throwable {
        // One slot takes either the value or the error, since both subscribe callbacks store into
        // it.
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        // Up to 100 checks 100 ms apart, about ten seconds, ending early once a result arrives. On
        // timeout the slot is still null, so null is returned.
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // An error from the Single is thrown again, so the test fails with the app's own
        // exception.
        if (result.get() instanceof Throwable) {
            throw (Throwable) result.get();
        }
        // The caller's expected type fixes T, so a wrong type fails only where the value is used.
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** A look as the servers publish it: a zip holding its makeup template. */
    private File publishLook() throws Exception {
        File look = new File(server.getDataFolder(), "looks/" + GUID + ".zip");
        // mkdirs returns false for a folder that already exists, so isDirectory accepts that case
        // too.
        assertTrue(look.getParentFile().mkdirs() || look.getParentFile().isDirectory());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(look))) {
            zip.putNextEntry(new ZipEntry("makeup_template.xml"));
            // A minimal template: one preset with the look's guid, edit mode only, a name and a
            // look category.
            zip.write(("<makeup version=\"1.0\"><preset guid=\"" + GUID + "\" supported_mode=\"edit\">"
                    + "<name><def>Plain rose</def></name><look_category><def>Looks</def></look_category>"
                    + "</preset></makeup>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return look;
    }

    @Test
    public void aLookPutInTheDataFolderIsListedAndDownloadsIntoTheAppsLooks() throws Throwable {
        publishLook();

        // The look tree that the editor's look link refreshes lists it.
        CategoryTreeResponse tree = await(new Factory.CydaTroTask(PelneVelUnit.CydaTroType.ALL).build());
        // The look must be the first item of the tree's first category.
        assertEquals(GUID, tree.getTree().get(0).getMakeupItems().get(0).getGuid());

        // The editor's look link downloads it from the address the servers give (its loadWithRetry step).
        assertFalse(await(Single.fromCallable(() -> PanelDataCenter.isLookAvailableForEdit(GUID)).subscribeOn(Schedulers.io())));
        String downloaded = await(DownloadMakeupHelper.DownloadRequestBuilder.of(
                server.getAddress() + "/files/looks/" + GUID + ".zip", GUID).build().execute(true));
        // The finished download gives back the look's guid.
        assertEquals(GUID, downloaded);
        assertTrue(await(Single.fromCallable(() -> PanelDataCenter.isLookAvailableForEdit(GUID)).subscribeOn(Schedulers.io())));
    }

    @Test
    public void anEffectPackAndTheDisplayOrderPutInTheDataFolderReachTheApp() throws Throwable {
        File pack = new File(server.getDataFolder(), "effects/plain-glow-pack.json");
        File order = new File(server.getDataFolder(), "channelTypes/EffectsPackDisplayOrder.txt");
        // Both folders must be made here, since mkdirs returns false for one that already exists
        // and the && needs both true.
        assertTrue(pack.getParentFile().mkdirs() && order.getParentFile().mkdirs());
        // The pack is free and supports edit only.
        Files.write(pack.toPath(), "{\"usageType\":\"free\",\"supportTypes\":[\"edit\"]}".getBytes(StandardCharsets.UTF_8));
        Files.write(order.toPath(), "PFFP".getBytes(StandardCharsets.UTF_8));

        // The effect pack sync that the editor and the camera run keeps the tree in the app's database, and the order.
        await(EffectNameResolver.sync().toSingleDefault(true));
        List<EffectPackUsage> editPacks = await(Single.fromCallable(() -> EffectPackTreeDao.INSTANCE.getBySupportedTypes(
                DatabaseHelper.getReadableDatabase(), 4)).subscribeOn(Schedulers.io()));
        // The pack's guid is its file name without .json.
        assertEquals("plain-glow-pack", editPacks.get(0).guid);
        // The display order comes back exactly as the text written to the order file.
        assertEquals("PFFP", await(Single.fromCallable(EffectNameResolver::getDisplayOrder).subscribeOn(Schedulers.io())));
    }
}
