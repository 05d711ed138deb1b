/*
 * Drives the storage-space plugin over its method channel with a bare DartExecutor and fake
 * file-system stats. While the plugin is attached, free and total space come back in bytes and an
 * unknown method is not implemented; after detaching, the channel no longer has a handler.
 */
package com.renvivel.pf_flutter_utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FlutterUtilsPluginTest {
    /**
     * Must match the channel name the plugin registers, or every call gets no handler.
     */
    private static final String STORAGE = "plugins.pf_flutter_utils/storage_space";

    private static Object ask(DartExecutor messenger, String method) {
        // The reply goes into an array so the anonymous callback can set it; it is read right
        // after invokeMethod returns, so the reply has to arrive synchronously.
        Object[] answer = new Object[1];
        new MethodChannel(messenger, STORAGE).invokeMethod(method, null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    @Test
    public void storageSpaceIsAnsweredWhileAttachedOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // 100 blocks in total, 40 free and 30 available for the files directory.
        ShadowStatFs.registerStats(context.getFilesDir(), 100, 40, 30);
        DartExecutor messenger = new DartExecutor();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(context, messenger, null, null);
        FlutterUtilsPlugin plugin = new FlutterUtilsPlugin();
        plugin.onAttachedToEngine(binding);

        // Free space is the 30 available blocks times the block size, not the 40 free ones.
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, ((Number) ask(messenger, "getFreeSpace")).longValue());
        // Total space is all 100 blocks times the block size.
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, ((Number) ask(messenger, "getTotalSpace")).longValue());
        // getUsedSpace has no branch in the plugin, so it replies not implemented.
        assertEquals("notImplemented", ask(messenger, "getUsedSpace"));

        plugin.onDetachedFromEngine(binding);
        // Once detached, the same call gets notImplemented, the channel's answer when no handler
        // is set.
        assertEquals("notImplemented", ask(messenger, "getFreeSpace"));
    }
}
