/*
 * Implements UMALogger by passing every call, with its arguments unchanged, to the logger that
 * getDelegate returns, so a subclass can override a few calls and inherit the rest. Delegate is a
 * ready-made subclass that wraps one fixed logger.
 */
package com.torletro.uma;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.UMALogger;

import java.util.Map;

/**
 *  <code>UMALogger</code> equivalent to {@link ForwardingSet}
 */
@SuppressWarnings("WeakerAccess")
public abstract class ForwardingUmaLogger implements UMALogger
{
    /**
     * Each forwarded method calls this again, so an implementation may return a different logger
     * from one call to the next.
     */
    public abstract UMALogger getDelegate();

    @Override
    public void start()
    {
        getDelegate().start();
    }

    @Override
    public void logFeature(String featureName, Map<String, String> params, int repeatAction, double duration)
    {
        getDelegate().logFeature(featureName, params, repeatAction, duration);
    }

    @Override
    public void stop()
    {
        getDelegate().stop();
    }

    @Override
    public void logEvent(String name, String extra)
    {
         getDelegate().logEvent(name, extra);
    }

    @Override
    public void setExtra(@Nullable String extra)
    {
        getDelegate().setExtra(extra);
    }

    public static class Delegate extends ForwardingUmaLogger
    {
        public final UMALogger delegate;

        public Delegate(@NonNull UMALogger logger)
        {
            delegate = logger;
        }

        @Override
        public UMALogger getDelegate()
        {
            return delegate;
        }
    }
}
