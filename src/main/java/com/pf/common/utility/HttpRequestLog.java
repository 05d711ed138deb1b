/*
 * Records the timings and metadata of one HTTP request. A Builder is created with an id, filled
 * through setters and the recordStart, recordConnected and recordEnd timestamps, then build()
 * copies its values into a new HttpRequestLog. Later changes to the builder don't reach a log
 * already built. The record methods also write debug lines when a URI is set.
 */
package com.pf.common.utility;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public class HttpRequestLog
{
    /**
     * Shared by all threads; getAndIncrement hands out 0, 1, 2 and so on without repeats until the
     * int wraps past Integer.MAX_VALUE.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(0);

    public String  category;
    public long    connectTime;
    public long    contentLength;
    public boolean finished;
    public String  label;
    public int     priority;
    public int     requestId;
    public int     responseCode;
    public int     retries;
    public String  source;
    public long    startTime;
    public long    streamTime;
    public Uri     uri;

    /**
     * Copies every builder value except lastTime, which only the builder uses to split connect
     * time from streaming time.
     */
    public HttpRequestLog(@NonNull Builder builder)
    {
        uri = Builder.getUri(builder);
        source = Builder.getSource(builder);
        startTime = Builder.getStartTime(builder);
        responseCode = builder.responseCode;
        connectTime = builder.connectTime;
        contentLength = Builder.getContentLength(builder);
        category = Builder.getCategory(builder);
        label = Builder.getLabel(builder);
        streamTime = Builder.getStreamTime(builder);
        retries = Builder.getRetries(builder);
        priority = Builder.getPriority(builder);
        requestId = Builder.getRequestId(builder);
        finished = builder.finished;
    }

    public static int nextId()
    {
        return idCounter.getAndIncrement();
    }

    public static class Builder
    {
        public String  category;
        public long    connectTime;
        public long    contentLength;
        public boolean finished;
        /**
         * Time of the connection, set by recordConnected, or by recordEnd when no start was
         * recorded; zero means neither has run.
         */
        public long    lastTime;
        public String  label;
        public int     priority;
        public int     requestId;
        public int     responseCode;
        public int     retries;
        public String  source;
        public long    startTime;
        public long    streamTime;
        public Uri     uri;

        /**
         * Only the id is set here; every other field starts at zero, false or null.
         */
        public Builder(int requestId)
        {
            this.requestId = requestId;
        }

        public static Uri getUri(Builder builder)
        {
            return builder.uri;
        }

        public static String getSource(Builder builder)
        {
            return builder.source;
        }

        public static long getStartTime(Builder builder)
        {
            return builder.startTime;
        }

        public static long getContentLength(Builder builder)
        {
            return builder.contentLength;
        }

        public static String getCategory(Builder builder)
        {
            return builder.category;
        }

        public static String getLabel(Builder builder)
        {
            return builder.label;
        }

        public static long getStreamTime(Builder builder)
        {
            return builder.streamTime;
        }

        public static int getRetries(Builder builder)
        {
            return builder.retries;
        }

        public static int getPriority(Builder builder)
        {
            return builder.priority;
        }

        public static int getRequestId(Builder builder)
        {
            return builder.requestId;
        }

        public HttpRequestLog build()
        {
            return new HttpRequestLog(this);
        }

        public Builder setRetries(int count)
        {
            retries = count;
            return this;
        }

        public Builder setUri(Uri uri)
        {
            this.uri = uri;
            return this;
        }

        public Builder setCategory(String category)
        {
            this.category = category;
            return this;
        }

        public Builder setResponseCode(int code)
        {
            responseCode = code;
            return this;
        }

        public Builder setContentLength(long length)
        {
            contentLength = length;
            return this;
        }

        public Builder setLabel(String label)
        {
            this.label = label;
            return this;
        }

        public Builder setPriority(int priority)
        {
            this.priority = priority;
            return this;
        }

        /**
         * Picks one of three cases. Without a recordStart, start and last both become now and both
         * durations stay 0. With a start but no connect, the time since start becomes connectTime.
         * Otherwise the time since connect becomes streamTime: started at 1000, connected at 1300
         * and ended at 1800 gives connect 300 ms and streaming 500 ms. finished is set in every
         * case.
         */
        public Builder recordEnd()
        {
            if (startTime == 0L)
            {
                lastTime = startTime = System.currentTimeMillis();
            }
            else if (lastTime == 0L)
            {
                lastTime = System.currentTimeMillis();
                connectTime = lastTime - startTime;
            }
            else
            {
                streamTime = (System.currentTimeMillis() - lastTime);
            }
            finished = true;
            if (uri != null) {
                Log.debug("HttpLog", "[REQUEST] #" + requestId + "; connect: " + connectTime + " ms; streaming: " + streamTime + " ms; " + uri.getPath());
            }
            return this;
        }

        /**
         * Overwrites startTime, so a second call restarts the measurement; lastTime is not
         * cleared.
         */
        public Builder recordStart()
        {
            startTime = System.currentTimeMillis();
            if (uri != null) {
                Log.debug("HttpLog", "[REQUEST] #" + requestId + "; " + uri.getPath());
            }
            return this;
        }

        /**
         * connectTime is measured from startTime, so when recordStart never ran it equals the
         * current epoch milliseconds; the debug line needs uri, category and label all set.
         */
        public Builder recordConnected()
        {
            lastTime = System.currentTimeMillis();
            connectTime = lastTime - startTime;
            if ((uri != null) && (category != null) && (label != null)) {
                Log.debug("HttpLog", "[REQUEST] #" + requestId + "; [" + category + "][" + label + "]; " + uri.getPath());
            }
            return this;
        }
    }

}
