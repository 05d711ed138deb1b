/*
 * Checks how launch arguments read from an intent's extras are handed to Dart through
 * getLaunchArgs. The args extra, a JSON array, becomes flags mapped to "true", the env extra, a
 * JSON object, adds its entries, other extras become string entries, and PROXY_PACKAGE is left
 * out. An unknown method gets notImplemented.
 */
package com.renvivel.pf_flutter_utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchArgsPluginTest {

    /**
     * Calls onMethodCall directly, with no channel, and keeps whatever the result callback
     * receives; an error stores only its code.
     */
    private static Object launchArgs(LaunchArgsPlugin plugin) {
        Object[] answer = new Object[1];
        plugin.onMethodCall(new MethodCall("getLaunchArgs", null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    @Test
    public void argsBecomeFlagsAndEnvBecomesEntries() {
        LaunchArgsPlugin plugin = new LaunchArgsPlugin();
        // collectLaunchArgs has to run before getLaunchArgs is asked, since it fills the map that
        // call returns.
        plugin.collectLaunchArgs(new Intent()
                .putExtra("args", "[\"debug\",\"trace\"]")
                .putExtra("env", "{\"mode\":\"dev\"}")
                .putExtra("PROXY_PACKAGE", "skipped")
                .putExtra("count", 3));
        Map<String, String> expected = new HashMap<>();
        expected.put("debug", "true");
        expected.put("trace", "true");
        expected.put("mode", "dev");
        // The integer extra 3 becomes the string "3", so every value in the map is a string.
        expected.put("count", "3");
        // Map equality compares entries only, so key order does not matter, and PROXY_PACKAGE must
        // be absent.
        assertEquals(expected, launchArgs(plugin));
    }

    @Test
    public void malformedArgsAreSplitByHand() {
        LaunchArgsPlugin plugin = new LaunchArgsPlugin();
        // The args value is not valid JSON: a is unquoted, one element is empty and the bracket is
        // never closed.
        plugin.collectLaunchArgs(new Intent().putExtra("args", "[a, \"b\",, "));
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "true");
        expected.put("b", "true");
        // Splitting by hand keeps a and b, dropping the quotes and the blank pieces.
        assertEquals(expected, launchArgs(plugin));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        LaunchArgsPlugin plugin = new LaunchArgsPlugin();
        Object[] answer = new Object[1];
        // Success and error do nothing, so only a notImplemented reply sets the answer.
        plugin.onMethodCall(new MethodCall("other", null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        assertEquals("notImplemented", answer[0]);
    }
}
