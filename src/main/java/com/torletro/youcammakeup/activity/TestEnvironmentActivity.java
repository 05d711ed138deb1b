/*
 * Server environment screen for test builds, with three rows: the server URL, a chooser for a
 * named environment and a test-server check box. Switching the server or the environment writes to
 * the TestConfigHelper singleton and clears its overrides. reloadConfig then refreshes the config
 * on an io thread, and restartApp kills the process on the main thread. Choosing an environment
 * fetches the list from the network and shows a radio dialog with an extra Disable entry at index
 * 0. It then asks for confirmation, showing the environment as JSON, before applying it.
 */
package com.torletro.youcammakeup.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvivel.signup.BaseActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.utility.CacheCleaner;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.HttpResponse;

import app.context.PfCommon;
import com.pf.common.rx.ErrorHandler;
import app.ui.AdLogger;
import app.network.response.EnvResponse;
import validation.Preconditions2;

import w.PreferenceItemView;
import w.dialogs.AlertDialog;
import w.utility.EdgeToEdgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

public class TestEnvironmentActivity extends BaseActivity {

    /**
     * The check box only flags its row with an alert; the stored test-server flag is changed
     * through the URL row's dialog, not here.
     */
    public final CompoundButton.OnCheckedChangeListener testServerCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            markAsAlert(PreferenceItemView.fromView(buttonView));
        }
    };

    public final View.OnClickListener switchEnvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is read once, before the dialog opens, so both the titles and the value
            // saved on OK are its opposite; for example, true leads to a switch-to-production
            // prompt and saves false.
            final boolean isTestServer = TestConfigHelper.getInstance().isUseTestServer();
            new AlertDialog.ThemedBuilder(TestEnvironmentActivity.this)
                    .setTitle(isTestServer ? R.string.test_setting_switch_to_production_title : R.string.test_setting_switch_to_testing_title)
                    .setMessage(isTestServer ? R.string.test_setting_switch_to_production : R.string.test_setting_switch_to_testing)
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving ends in an app restart through reloadConfig.
                            saveTestServerFlag(!isTestServer);
                        }
                    })
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .show();
        }
    };

    /**
     * Delegates to onChooseEnvClicked, which starts the network fetch of environments.
     */
    @SuppressLint("CheckResult")
    public final View.OnClickListener chooseEnvClickListener = v -> onChooseEnvClicked(v);
    /**
     * Set by addSettingViews, which also gives it a fixed view id.
     */
    public PreferenceItemView testServerItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_setting);
        // Rows are added after setContentView because addSettingViews looks up their container in
        // that layout.
        addSettingViews();
        setTitle("Server Setting");
    }

    @Override
    public EdgeToEdgeView.SystemBarAppearance getSystemBarAppearance() {
        return EdgeToEdgeView.SystemBarAppearance.LIGHT;
    }

    /**
     * A null view or any other view type is ignored, because instanceof is false for both.
     */
    private void markAsAlert(View view) {
        if (view instanceof PreferenceItemView) {
            ((PreferenceItemView) view).setAlert(true);
        }
    }

    public final void addSettingViews() {
        // Rows are appended in this order: server URL, environment chooser, test-server check box.
        final LinearLayout view = (LinearLayout) findViewById(R.id.list_server_setting);

        // The URL row is clickable and opens the switch dialog; its value is read once, when the
        // row is built.
        PreferenceItemView.Builder builder = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitle(R.string.test_setting_server_url)
                .setOnClickListener(switchEnvClickListener).setClickable(true)
                .setValue(YMKNetworkAPI.getServerUrl());
        view.addView(builder.build());

        builder = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitle(R.string.test_setting_choose_env).setValue(TestConfigHelper.getInstance().getEnvName()).setOnClickListener(chooseEnvClickListener);
        view.addView(builder.build());

        builder = new TestSettingActivity2.SettingItemBuilder(this)
                .setTitle(R.string.test_setting_is_test_server).setOnCheckedChangeListener(testServerCheckListener).setChecked(TestConfigHelper.getInstance().isUseTestServer());
        testServerItem = builder.build();
        testServerItem.setId(R.id.test_setting_is_test_server);
        view.addView(testServerItem);
    }

    /**
     * Stores the flag, drops all config overrides, then reloads the config, which ends by
     * restarting the app.
     */
    public final void saveTestServerFlag(boolean flag) {
        final TestConfigHelper configHelper = TestConfigHelper.getInstance();
        configHelper.setUseTestServer(flag);
        configHelper.clearOverrides();
        reloadConfig();
    }

    /**
     * Shows a done toast, resets globals, finishes every activity including this one, then kills
     * its own process.
     */
    public final void restartApp() {
        ToastUtils.getInstance().createToastBuilder()
                .setText(PfCommon.getContext().getResources().getText(R.string.common_done))
                .show();
        Globals.reset();
        Globals.finishAllActivity();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        // Keep this thread waiting while the process is being killed.
        try {
            // The sleep lasts 1000 * 30 = 30000 ms and blocks the main thread so that no other
            // work runs on it.
            Thread.sleep(1000 * 30);
        } catch (InterruptedException e) {
            // The interrupt status is restored rather than swallowed.
            Thread.currentThread().interrupt();
        }
    }

    @SuppressLint("CheckResult")
    public final void reloadConfig() {
        // The refresh runs on an io thread. restartApp runs on the main thread only after the
        // refresh succeeds; errors go to the default handler, so a failed refresh does not restart
        // the app.
        Completable.fromRunnable(CacheCleaner::refreshConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> restartApp(), ErrorHandler.DEFAULT);
    }

    @SuppressLint("CheckResult")
    private void onChooseEnvClicked(View v) {
        // Results arrive on the main thread because showEnvChooser builds a dialog.
        fetchEnvList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showEnvChooser, ErrorHandler.DEFAULT);
    }

    /**
     * Failures are logged and replaced with an empty list, so the chooser still opens, with only
     * the Disable entry.
     */
    public final Single<List<EnvResponse.Env>> fetchEnvList() {
        return new Factory.EnvsTask(ChannelUnit.getDefaultChannelId())
                .buildSingle()
                .subscribeOn(Schedulers.io())
                .map(TestEnvironmentActivity::extractEnvList)
                .doOnError(TestEnvironmentActivity::logEnvListError)
                .onErrorResumeNext(Single.just(Collections.emptyList()));
    }

    public final void showEnvChooser(final List<EnvResponse.Env> envList) {
        // Index 0 is always Disable, so each dialog position is one more than the matching envList
        // position; for example, two environments give three choices.
        final List<String> envNames = new ArrayList<>();
        envNames.add("Disable");
        envNames.addAll(new ArrayList<>(Lists.transform(envList, env -> getEnvName(env))));
        int checkItem = 0;

        final String current = TestConfigHelper.getInstance().getEnvName();
        // An empty stored name keeps index 0 (Disable). A name missing from the list makes indexOf
        // return -1, which is passed to setRadioGroup as is.
        if (!TextUtils.isEmpty(current)) {
            checkItem = envNames.indexOf(current);
        }
        // HTML escaping is off, so characters such as < and = appear literally in the confirmation
        // JSON.
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        new AlertDialog.ThemedBuilder(this)
                .setRadioGroup(envNames, checkItem, (d, which) -> confirmEnvSwitch(envNames, envList, gson, d, which))
                .setTitle("Change server env to ")
                .show();
    }

    public static List<EnvResponse.Env> extractEnvList(HttpResponse response) {
        // The body is cast to EnvResponse, and its environment list is returned as a read-only
        // view.
        EnvResponse envResponse = (EnvResponse) response.getBody();
        return Collections.unmodifiableList(envResponse.getEnvs());
    }

    public static void logEnvListError(Throwable error) {
        AdLogger.log("Unable to retrieve env list from server!");
    }

    public final void confirmEnvSwitch(List<String> envNames, List<EnvResponse.Env> envList, Gson gson, DialogInterface d, int which) {
        final String envName = envNames.get(which);
        // Disable matches no environment unless one is actually named Disable. In that case env is
        // null, the message shows null and applySelectedEnv clears the environment settings.
        final EnvResponse.Env env = Iterables.tryFind(envList, (item) -> matchesEnvName(envName, item)).orNull();
        new AlertDialog.ThemedBuilder(this)
                .setTitle("Switch to: " + envName)
                .setMessage("Do you want to switch server env and close app?\n" + gson.toJson(env))
                .setPositiveButton(R.string.dialog_Ok, (dialog, which1) -> applySelectedEnv(env, gson, envList, dialog, which1))
                .setNegativeButton(R.string.dialog_Cancel, null)
                .show();
        // The radio dialog closes right away; the confirmation dialog stays open on its own.
        d.dismiss();
    }

    public final void applySelectedEnv(EnvResponse.Env env, Gson gson, List<EnvResponse.Env> envs, DialogInterface dialog, int which) {
        // A null env means Disable: the name and info are set to empty strings and BcLib
        // preferences are cleared.
        if (env == null) {
            TestConfigHelper.getInstance().setEnvName("");
            TestConfigHelper.getInstance().setEnvInfo("");
            BcLib.clearPreferences();
        } else {
            TestConfigHelper.getInstance().setEnvName(env.getName());
            // The env info holds the whole fetched list as JSON, not just the selected
            // environment.
            TestConfigHelper.getInstance().setEnvInfo(gson.toJson(envs));
            // BcLib preferences are cleared and its server mode set to TEST_ENV only when the
            // chosen environment has a service named bc.
            final EnvResponse.Service bcService = Iterables.tryFind(env.getServices(), service -> isBcItem(service)).orNull();
            if (bcService != null) {
                BcLib.clearPreferences();
                BcLib.setServerMode("TEST_ENV");
            }
        }
        // Both branches drop the overrides and then restart through reloadConfig.
        TestConfigHelper.getInstance().clearOverrides();
        reloadConfig();
    }

    public static String getEnvName(EnvResponse.Env env) {
        Preconditions2.checkNotNull(env);
        return env.getName();
    }

    public static boolean matchesEnvName(String name, EnvResponse.Env env) {
        // The match is exact and case-sensitive against the label chosen in the dialog.
        return name.equals(env.getName());
    }

    public static boolean isBcItem(EnvResponse.Service service) {
        return "bc".equals(service.getName());
    }
}
