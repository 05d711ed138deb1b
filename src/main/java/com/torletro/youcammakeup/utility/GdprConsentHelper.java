package com.torletro.youcammakeup.utility;

import com.torletro.youcammakeup.clflurry.YMKLegalConsent;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import w.utility.GDPRUtils;

public class GdprConsentHelper {

    /**
     * Reports the SHOW operation of the legal consent
     */
    public static void showLegalConsent() {
        performConsentOperation(YMKLegalConsent.OperationType.SHOW);
    }

    /**
     * Reports AGREE or CONTINUE, decided by GDPRUtils.hasNoEtags()
     */
    public static void submitConsentAuto() {
        // AGREE is sent when GDPRUtils reports no etags, and CONTINUE otherwise.
        if (GDPRUtils.hasNoEtags()) {
            performConsentOperation(YMKLegalConsent.OperationType.AGREE);
        } else {
            performConsentOperation(YMKLegalConsent.OperationType.CONTINUE);
        }
    }

    /**
     * Each call builds and sends a fresh consent event.
     */
    public static void performConsentOperation(YMKLegalConsent.OperationType operationType) {
        new YMKLegalConsent.LegalConsentBuilder()
                .withOperationType(operationType)
                .send();
    }

    /**
     * Configuration for the ConsentHelper
     */
    public static void initConsent() {
        // Callbacks are registered first, so that any dialog triggered by the later settings
        // already reports SHOW and agree events.
        registerGdprCallbacks();
        configureTestConfig();
        configureNetworkApi();
    }

    /**
     * Register the callbacks to GDPRUtils
     */
    public static void registerGdprCallbacks() {
        // Every time the consent UI is about to show, a SHOW event is reported.
        GDPRUtils.setBeforeShowRunnable(() -> showLegalConsent());

        GDPRUtils.setAfterAgreeRunnable(() -> submitConsentAuto());
    }

    /**
     * Passes the network API's test server setting to GDPRUtils
     */
    public static void configureNetworkApi() {
        GDPRUtils.setTestServer(YMKNetworkAPI.isTestServer());
    }

    /**
     * Configures whether the test dialog is forced by the test config
     */
    public static void configureTestConfig() {
        GDPRUtils.showTestDialog(TestConfigHelper.getInstance().getForceShowLegalConsent());
    }
}
