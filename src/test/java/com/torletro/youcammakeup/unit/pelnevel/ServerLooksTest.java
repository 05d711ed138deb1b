package com.torletro.youcammakeup.unit.pelnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.network.response.CategoryTreeResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.networkcache.Factory;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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
    private static final String GUID = "plain-rose-look";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the app's network work run, up to ten seconds, and gives its result. */
    private static <T> T await(Single<T> single) throws Throwable {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        if (result.get() instanceof Throwable) {
            throw (Throwable) result.get();
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** A look as the servers publish it: a zip holding its makeup template. */
    private File publishLook() throws Exception {
        File look = new File(server.getDataFolder(), "looks/" + GUID + ".zip");
        assertTrue(look.getParentFile().mkdirs() || look.getParentFile().isDirectory());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(look))) {
            zip.putNextEntry(new ZipEntry("makeup_template.xml"));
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
        assertEquals(GUID, tree.getTree().get(0).getMakeupItems().get(0).getGuid());

        // The editor's look link downloads it from the address the servers give (its loadWithRetry step).
        assertFalse(await(Single.fromCallable(() -> PanelDataCenter.isLookAvailableForEdit(GUID)).subscribeOn(Schedulers.io())));
        String downloaded = await(DownloadMakeupHelper.DownloadRequestBuilder.of(
                server.getAddress() + "/files/looks/" + GUID + ".zip", GUID).build().execute(true));
        assertEquals(GUID, downloaded);
        assertTrue(await(Single.fromCallable(() -> PanelDataCenter.isLookAvailableForEdit(GUID)).subscribeOn(Schedulers.io())));
    }
}
