package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;

import com.torletro.youcammakeup.activity.AiHairStylePickerActivity;
import com.torletro.youcammakeup.activity.ExtraDownloadActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.ExtraDownloadCategoryActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.NoticeActivity;
import com.torletro.youcammakeup.activity.WebViewerExActivity;
import com.torletro.youcammakeup.activity.aiActivities.BeautyAgentActivity;
import com.torletro.youcammakeup.activity.aiActivities.MagicAvatarActivity;
import com.torletro.youcammakeup.activity.aiActivities.TextToImageActivity;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.unit.sku.GenericItemAction;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ActionUrlHelperTest {

    private static Intent open(String link) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl(link, activity, new Intent(), false);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theAppsOwnLinksReachTheirScreens() {
        // Links the app's own code writes (PushListener, DauPromoteUnit, HistoryPageActivity,
        // the router's comments).
        assertEquals(NoticeActivity.class.getName(), open("ymk://notice_page").getComponent().getClassName());
        Intent about = open("ymk://action/about");
        assertEquals(LauncherActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getBooleanExtra("EXTRA_OPEN_SETTING_FRAGMENT", false));
        assertEquals(ExtraDownloadCategoryActivity.class.getName(),
                open("ymk://extra/NATURAL_LOOKS?categoryId=7420059").getComponent().getClassName());
        assertEquals(TextToImageActivity.class.getName(),
                open("ymk://action/textToImage?fromSource=history&tab=t2i").getComponent().getClassName());
        assertEquals(BeautyAgentActivity.class.getName(),
                open("ymk://action/beautyAgent?fromSource=history").getComponent().getClassName());
        assertEquals(MagicAvatarActivity.class.getName(), open("ymk://action/aiAvatar?history=true").getComponent().getClassName());
        assertEquals(EditViewActivity.class.getName(), open("ymk://action/edit_image_url?imageURL=x").getComponent().getClassName());
        assertEquals(AiHairStylePickerActivity.class.getName(),
                open("ymk://action/pickphoto/genaihairstyle?ENTRY_SOURCE=launcher_tile").getComponent().getClassName());
    }

    @Test
    public void aShopLinkOfAnotherSchemeOpensInTheWebViewerWhenNoCustomTabBinds() {
        // GenericItemAction wraps a product's web link in the app's redirect link; the router asks for a
        // custom tab (SynoVex, set up by the Application) and, on a device without one, opens the web viewer.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl(GenericItemAction.encodeUrl(URI.create("https://shop.example/product?id=7")),
                activity, new Intent(), false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewerExActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://shop.example/product?id=7", web.getStringExtra("RedirectUrl"));
    }

    @Test
    public void aShareLinksUniversalFormBecomesTheAppsLink() {
        // ShareActionProvider's look links, opened from a browser.
        assertEquals("ymk://action/trylooks/?appName=ymk&bts=1",
                ActionUrlHelper.normalizeUniversalLink("https://m.looks.example/ap/ymk/action/trylooks/?appName=ymk&bts=1"));
        // Without a path it opens the launcher; a beauty circle link (/ap/ybc/...) becomes that app's link; another
        // host's link stays a web link.
        assertEquals("ymk://launcher", ActionUrlHelper.normalizeUniversalLink("https://m.looks.example/ap/ymk"));
        assertEquals("ybc://post/5", ActionUrlHelper.normalizeUniversalLink("https://m.looks.example/ap/ybc/post/5"));
        assertEquals("https://shop.example/ap/ymk/launcher", ActionUrlHelper.normalizeUniversalLink("https://shop.example/ap/ymk/launcher"));
    }

    private static Class<?> refusal(String link, boolean skipLauncher) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return assertThrows(IllegalArgumentException.class,
                () -> ActionUrlHelper.startActivityByActionUrl(link, activity, new Intent(), skipLauncher)).getClass();
    }

    @Test
    public void linksTheRouterCannotOpenAreRefusedByKind() {
        // The kind decides the dialog (handleDeeplinkError); with no A/B list loaded, an unknown link is "unknown".
        assertEquals(ActionUrlHelper.UnknownDeeplinkException.class, refusal("ymk://action", false));
        assertEquals(ActionUrlHelper.UnknownDeeplinkException.class, refusal("ymk://action/no_such_action", false));
        assertEquals(ActionUrlHelper.UnknownDeeplinkException.class, refusal("otherapp://launcher", false));
        // A shared look's link may not lead back to the launcher (startDeeplinkSafely passes skipLauncher).
        assertEquals(ActionUrlHelper.SkipLauncherException.class, refusal("ymk://launcher", true));
        // A promotion link without its promotion id, a store link of no store.
        assertEquals(IllegalArgumentException.class, refusal("ymk://promotion_page", false));
        assertEquals(IllegalArgumentException.class, refusal("ymk://extra/NO_SUCH_STORE", false));
        // A redirect to a local file may only open a downloaded one.
        File outside = new File(DownloadFolderHelper.getDownloadFolder(), "../../secret.html");
        assertEquals(IllegalArgumentException.class, refusal(GenericItemAction.encodeUrl(outside.toURI()), false));
    }

    @Test
    public void storeLinksOpenTheStoreOnTheirCategory() {
        // Look stores open the tracked category page, item stores the plain one; a look store link without
        // its categoryId takes its category's own id.
        Intent costume = open("ymk://extra/COSTUME_LOOKS");
        assertEquals(ExtraDownloadCategoryActivity.class.getName(), costume.getComponent().getClassName());
        assertEquals(CategoryType.COSTUME_LOOKS, costume.getSerializableExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE"));
        assertEquals(CategoryType.getCategoryId(CategoryType.COSTUME_LOOKS), costume.getLongExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", -1));
        Intent necklace = open("ymk://extra/NECKLACE");
        assertEquals(ExtraDownloadActivity.class.getName(), necklace.getComponent().getClassName());
        assertEquals(CategoryType.NECKLACE, necklace.getSerializableExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE"));
    }

    @Test
    public void onALowMemoryModelTheGenerativeAiLinksAreRefused() {
        // LowMemoryRestriction counts a Lenovo K12 low on memory whatever RAM it has; the router then refuses
        // the links of genAiActionPaths, and opens the other rooms.
        ShadowBuild.setManufacturer("Lenovo");
        ShadowBuild.setModel("Lenovo K12 Pro");
        assertEquals(ActionUrlHelper.UnknownDeeplinkException.class,
                refusal("ymk://action/pickphoto/genaihairstyle?ENTRY_SOURCE=launcher_tile", false));
        assertEquals(TextToImageActivity.class.getName(),
                open("ymk://action/textToImage?fromSource=history&tab=t2i").getComponent().getClassName());
    }
}
