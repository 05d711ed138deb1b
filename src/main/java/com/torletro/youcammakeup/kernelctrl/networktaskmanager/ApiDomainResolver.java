package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import app.network.response.EnvResponse;
import com.google.gson.reflect.TypeToken;
import validation.Preconditions2;

/**
 * Resolves domains for API calls. Handles both test and production environments:
 * - if in test environment, parse the env info, find the env matching the env name, use the domain of its "app" service
 * - if in production, use hardcoded values
 */
public final class ApiDomainResolver {

    /**
     * @return Main domain and secondary domains
     */
    public static Pair<String, List<String>> getApiDomains() {
        final String envName = TestConfigHelper.getInstance().getEnvName();
        final String envInfo = TestConfigHelper.getInstance().getEnvInfo();

        // Test mode needs both values non-empty; if either is missing the fixed production domains
        // are used.
        final boolean isTestEnv = !TextUtils.isEmpty(envInfo) && !TextUtils.isEmpty(envName);

        if(!isTestEnv) {
            return Pair.create("https://app-api-01.backend.example", ImmutableList.of("https://app-api-02.backend.example"));

        }

        // A missing match fails the precondition check rather than falling back to production.
        EnvResponse.Env env = findTestEnv();
        Preconditions2.checkNotNull(env);

        // The first service named "app" supplies the domain, and the same domain is used as the
        // main and only secondary entry.
        EnvResponse.Service service = Iterables.tryFind(env.getServices(), candidate -> isAppService(candidate)).orNull();
        Preconditions2.checkNotNull(service);

        return Pair.create(service.getDomain(), ImmutableList.of(service.getDomain()));
    }

    /**
     * The domain of the test env's service of that name (as the "app" service above), or "" when no test env is
     * set or it has no such service.
     */
    public static String getTestServiceDomain(String serviceName) {
        EnvResponse.Env env = findTestEnv();
        EnvResponse.Service service = env == null ? null : Iterables.tryFind(env.getServices(), candidate -> serviceName.equals(candidate.getName())).orNull();
        return service == null ? "" : service.getDomain();
    }

    /**
     * The test env that the env name names in the env info (a JSON list of envs; the first whose name equals it
     * wins), or null when either is empty or none matches.
     */
    private static EnvResponse.Env findTestEnv() {
        final String envName = TestConfigHelper.getInstance().getEnvName();
        final String envInfo = TestConfigHelper.getInstance().getEnvInfo();
        if (TextUtils.isEmpty(envInfo) || TextUtils.isEmpty(envName)) {
            return null;
        }
        List<EnvResponse.Env> envs = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().fromJson(envInfo, new TypeToken<ArrayList<EnvResponse.Env>>() {}.getType());
        return Iterables.tryFind(envs, candidate -> matchesCountry(envName, candidate)).orNull();
    }

    public static boolean matchesCountry(String envName, EnvResponse.Env env) {
        // Comparison is exact and case-sensitive; envName must be non-null, which the caller
        // guarantees by the emptiness check.
        return envName.equals(env.getName());
    }

    public static boolean isAppService(EnvResponse.Service service) {
        return "app".equals(service.getName());
    }
}
