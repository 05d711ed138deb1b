package io.flutter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.flutter.FlutterBridge;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * The injector is a singleton class that is used to retrieve classes that the Flutter engine needs
 * at runtime, such as the FlutterLoader.
 */
public final class FlutterInjector {
  public static boolean locked = false;
  public static FlutterInjector instance;

  public FlutterLoader loader;
  public FlutterBridge settings;
  public FlutterJNI.Factory jni;
  public ExecutorService executor;

  /**
   * Only settings may be null. The builder fills loader, jni and executor when they are absent.
   */
  public FlutterInjector(
      @NonNull FlutterLoader loader,
      @Nullable FlutterBridge settings,
      @NonNull FlutterJNI.Factory jni,
      @NonNull ExecutorService executor) {
    this.loader = loader;
    this.settings = settings;
    this.jni = jni;
    this.executor = executor;
  }

  /** Reads the current FlutterInjector instance. If it doesn't exist, it will be created. */
  public static FlutterInjector instance() {
    // The instance is locked before being read or created, so any setInstance after the first
    // instance() throws.
    locked = true;
    if (instance == null) {
      instance = new FlutterInjector.Builder().build();
    }
    return instance;
  }

  /**
   * Sets the current FlutterInjector instance.
   *
   * <p>Must be called before any call to {@link #instance()} is made.
   */
  public static void setInstance(@NonNull FlutterInjector newInstance) {
    // Injection works only before the first instance(). After that, the instance in use can no
    // longer be replaced.
    if (FlutterInjector.locked) {
      throw new IllegalStateException(
          "Cannot change the FlutterInjector instance once it's been read. If you're trying to dependency inject, be sure to do so at the beginning of the program");
    }
    instance = newInstance;
  }

  @Nullable
  public FlutterBridge getSettings() {
    return settings;
  }

  public ExecutorService executorService() {
    return executor;
  }

  @NonNull
  public FlutterLoader flutterLoader() {
    return loader;
  }

  /** The factory that provides the FlutterJNI used to talk to the Flutter engine. */
  @NonNull
  public FlutterJNI.Factory getFlutterJNIFactory() {
    return jni;
  }

  public static final class Builder {

    public FlutterLoader loader;
    public FlutterBridge settings;
    public FlutterJNI.Factory jni;
    public ExecutorService executor;

    public Builder() {}

    /**
     * Only settings has a setter. loader, jni and executor keep their public field values, or get
     * defaults in fillDefaults.
     */
    public FlutterInjector.Builder setSettings(@Nullable FlutterBridge settings) {
      this.settings = settings;
      return this;
    }

    public FlutterInjector build() {

      // Fill in defaults for anything that wasn't provided.
      fillDefaults();

      return new FlutterInjector(loader, settings, jni, executor);
    }

    /**
     * Order matters here: the default loader is built from jni and executor, so those two must be
     * filled first.
     */
    public final void fillDefaults() {
      if (jni == null) {
        jni = new FlutterJNI.Factory();
      }
      if (executor == null) {
        executor = Executors.newCachedThreadPool(new NamedThreadFactory());
      }
      if (loader == null) {
        loader = new FlutterLoader(jni.provideFlutterJNI(), executor);
      }
    }

    public class NamedThreadFactory implements ThreadFactory {
      public int nextId = 0;

      @Override
      public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Threads are named flutter-worker-0, flutter-worker-1, and so on. The counter only
        // increases.
        thread.setName("flutter-worker-" + nextId);
        nextId++;
        return thread;
      }
    }
  }
}
