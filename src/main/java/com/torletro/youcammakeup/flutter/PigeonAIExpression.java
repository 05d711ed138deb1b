package com.torletro.youcammakeup.flutter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Message types of the AI expression Flutter module that its replies (the Expression*Result classes)
 * use: the error wrapping and the asynchronous result types, as in the other Pigeon modules
 * (PigeonAIClothing). The module has no host API or codec here.
 */
@SuppressWarnings({"unused", "unchecked", "RedundantSuppression"})
public class PigeonAIExpression {

  /** Error whose code, message and details are passed to Dart as they are. */
  public static class FlutterError extends RuntimeException {

    /** The error code. */
    public final String code;

    /** The error details. Must be a datatype supported by the api codec. */
    public final Object details;

    public FlutterError(@NonNull String code, @Nullable String message, @Nullable Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /**
   * Always returns three entries. A FlutterError gives its code, message and details. Any other
   * Throwable gives its toString, its simple class name, and its cause plus stack trace as the
   * details.
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add(
          "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * The expression record sent in messages. ExpressionRecordResult passes it on whole; it holds
   * no fields.
   */
  public static final class ExpressionRecord {}

  /** Asynchronous non-null return; the handler calls onSuccess or onError exactly once. */
  public interface Result<T> {
    void onSuccess(@NonNull T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous nullable return; the handler calls onSuccess or onError exactly once. */
  public interface NullableResult<T> {
    void onSuccess(@Nullable T result);

    void onError(@NonNull Throwable error);
  }

  /** Asynchronous void return; the handler calls onSuccess or onError exactly once. */
  public interface VoidResult {
    void onSuccess();

    void onError(@NonNull Throwable error);
  }
}
