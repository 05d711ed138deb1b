/*
 * Opens the win-back subscription screen from an intent built with fixed discounted prices, then
 * plays its Flutter page over the Pigeon callback channel. getParams must return the same prices.
 * A continue tap on the annual offer must leave the screen open, because the store's answer is
 * unpaid, and a back tap must finish it.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;

import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom;
import com.torletro.youcammakeup.utility.SubscriberExpireHelper;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscriberExpireActivityTest {

    /** Sends one call of the screen's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(SubscriberExpireActivity screen, String method, Object... args) {
        // The page's arguments hold the cached engine id, and the message goes through that
        // engine's Dart executor.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("SUBSCRIBER_EXPIRE_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        // The channel name is the callback API's Pigeon prefix plus the method; zero arguments
        // send a null message.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.SubscriberExpireCallbackApi." + method,
                PigeonFlutterFeatureRoom.SubscriberExpireCallbackApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        // The host answers on the main looper, so the looper is idled before the first reply is
        // read.
        ShadowLooper.idleMainLooper();
        return (List<?>) replies.get(0);
    }

    @Test
    public void theWinBackOfferShowsItsPricesAndAnUnpaidPurchaseLeavesTheUserOnIt() {
        // The editor's win-back offer: the prices it fetched, in the screen's intent.
        WinBackPriceData prices = new WinBackPriceData();
        prices.annualDiscountedPrice = "$19.99";
        prices.monthlyDiscountedPrice = "$2.99";
        // buildSubscriptionPricing turns the price data into the pricing the intent carries; the
        // last argument is an empty string.
        Intent offer = SubscriberExpireIntentMapper.INSTANCE.createIntent(RuntimeEnvironment.getApplication(),
                SubscriberExpireHelper.Companion.buildSubscriptionPricing(prices), "");
        ActivityController<SubscriberExpireActivity> controller =
                Robolectric.buildActivity(SubscriberExpireActivity.class, offer).setup();
        SubscriberExpireActivity screen = controller.get();
        // Runs the work the screen posted during setup before the channel is used.
        ShadowLooper.idleMainLooper();

        PigeonFlutterFeatureRoom.SubscriptionPricing shown =
                (PigeonFlutterFeatureRoom.SubscriptionPricing) dart(screen, "getParams").get(0);
        assertEquals("$19.99", shown.getAnnualDiscountedPrice());
        assertEquals("$2.99", shown.getMonthlyDiscountedPrice());

        // Continue buys the offer's plan; the store answers unpaid, so the screen stays for a retry.
        dart(screen, "onContinueTapped", "winback_annual");
        assertFalse(screen.isFinishing());
        // Back closes the offer.
        dart(screen, "onBackTapped");
        assertTrue(screen.isFinishing());
        // Ends the screen's lifecycle inside the test.
        controller.pause().stop().destroy();
    }
}
