package com.torletro.youcammakeup.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.channel.MessageCodec;
import app.channel.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Map;

/**
 * Channel setup of the AI history page's Flutter module: HostApi answers the page's calls
 * (utility.HistoryPageHelper implements it for HistoryPageActivity). Its members are the helper's
 * launch values and the actions of its Listener; the channel names follow the other
 * pf_flutter_common modules.
 */
@SuppressWarnings({"unchecked", "RedundantSuppression"})
public class PigeonAIHistoryPage {

  /** The page's calls to the host. */
  public interface HostApi {

    /**
     * The values the page was opened with: entry_source (HistoryPageHelper.HistoryEntrySource's name),
     * init_tab (HistoryPageHelper.HistoryPageTab's key, null for the first tab) and deeplink (null
     * without one).
     */
    @NonNull
    Map<String, Object> getLaunchInfo();

    void onRetry(@NonNull String aiImageType, @NonNull String taskId, @NonNull Boolean canRetry, @Nullable String modelName);

    void onBack();

    void onOpenFeature(@NonNull String feature, @Nullable String initTab, @Nullable String deeplink);

    void onHome();

    void onEdit(@NonNull String path, @NonNull String feature, @Nullable Map<String, Object> dic);

    void onRetryFromHistory(@NonNull String aiImageType, @NonNull String taskId);

    void onOpenImageToVideo(@NonNull String internalInfoJson);

    void onShare(@NonNull String platform, @NonNull String filePath);

    static @NonNull MessageCodec<Object> getCodec() {
      return StandardMessageCodec.INSTANCE;
    }

    /** Sets up an instance of `HostApi` to handle messages through the `binaryMessenger`; null unregisters it. */
    static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable HostApi api) {
      handle(binaryMessenger, "getLaunchInfo", api == null ? null : args -> api.getLaunchInfo());
      handle(binaryMessenger, "onRetry", api == null ? null : args -> {
        api.onRetry((String) args.get(0), (String) args.get(1), (Boolean) args.get(2), (String) args.get(3));
        return null;
      });
      handle(binaryMessenger, "onBack", api == null ? null : args -> {
        api.onBack();
        return null;
      });
      handle(binaryMessenger, "onOpenFeature", api == null ? null : args -> {
        api.onOpenFeature((String) args.get(0), (String) args.get(1), (String) args.get(2));
        return null;
      });
      handle(binaryMessenger, "onHome", api == null ? null : args -> {
        api.onHome();
        return null;
      });
      handle(binaryMessenger, "onEdit", api == null ? null : args -> {
        api.onEdit((String) args.get(0), (String) args.get(1), (Map<String, Object>) args.get(2));
        return null;
      });
      handle(binaryMessenger, "onRetryFromHistory", api == null ? null : args -> {
        api.onRetryFromHistory((String) args.get(0), (String) args.get(1));
        return null;
      });
      handle(binaryMessenger, "onOpenImageToVideo", api == null ? null : args -> {
        api.onOpenImageToVideo((String) args.get(0));
        return null;
      });
      handle(binaryMessenger, "onShare", api == null ? null : args -> {
        api.onShare((String) args.get(0), (String) args.get(1));
        return null;
      });
    }

    /**
     * Registers a host method: it replies once, with its result (null for void) or
     * PigeonAIHairstyle's three-element error list when it throws; a null call clears the handler.
     */
    private static void handle(@NonNull BinaryMessenger binaryMessenger, @NonNull String method, @Nullable Call call) {
      BasicMessageChannel<Object> channel = new BasicMessageChannel<>(
          binaryMessenger, "dev.flutter.pigeon.pf_flutter_common.AIHistoryPageHostApi." + method, getCodec());
      if (call == null) {
        channel.setMessageHandler(null);
        return;
      }
      channel.setMessageHandler(
          (message, reply) -> {
            ArrayList<Object> wrapped = new ArrayList<Object>();
            try {
              ArrayList<Object> args = message == null ? new ArrayList<Object>() : (ArrayList<Object>) message;
              wrapped.add(0, call.invoke(args));
            } catch (Throwable exception) {
              wrapped = PigeonAIHairstyle.wrapError(exception);
            }
            reply.reply(wrapped);
          });
    }
  }

  /** One host method: its arguments in, its result (null for void) out. */
  interface Call {
    @Nullable
    Object invoke(@NonNull ArrayList<Object> args);
  }
}
