// Stand-in for the app's analytics server client, which uploads UMA events: the server can't be had.
// It records nothing, and reports each event as not sent.
package com.torletro.uma;

import analytics.UMALogger;

import java.util.Map;

final class UmaServerLogger implements UMALogger
{
    @Override
    public void start()
    {
    }

    @Override
    public void logFeature(String featureName, Map<String, String> params, int repeatAction, double duration)
    {
        UMA.Logger.warn("UmaServerLogger", "No analytics server: feature not sent: " + featureName);
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void logEvent(String name, String extra)
    {
        UMA.Logger.warn("UmaServerLogger", "No analytics server: event not sent: " + name);
    }

    @Override
    public void setExtra(String extra)
    {
    }
}
