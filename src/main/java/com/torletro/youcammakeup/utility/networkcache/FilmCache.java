/*
 * Keeps one page of beauty films for a channel in SQLite, keyed by position and channel id, and
 * turns the network film list into that store. Staleness compares the last-modified time saved in
 * preferences with the channel's timestamp from the DbProvider. It drives getStatus and decides in
 * transform whether the channel's rows are wiped before the new page is inserted. transform also
 * saves the new timestamp and the total count, which loadFromCache later uses to accept a short
 * final page.
 */
package com.torletro.youcammakeup.utility.networkcache;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.multilayer.DatabaseHelper;
import app.network.response.BeautyFilmListResponse;
import app.network.response.DbProvider;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import validation.Preconditions2;
import app.metadata.AlignmentData;
import beauty.ChannelTimestamp;
import metadata.BeautyFilmMetadataDAO;

import java.util.ArrayList;
import java.util.Collection;

public final class FilmCache extends CacheStrategies.AbstractCacheHandler<Collection<AlignmentData>, BeautyFilmListResponse> {
    public final long channelId;
    /**
     * This is the position of the page's first film; rows are read and written at startIndex,
     * startIndex+1, and so on.
     */
    public final int startIndex;
    public final int count;
    public final DbProvider source;

    public FilmCache(@NonNull final DbProvider source,
                     final long channelId,
                     final int start,
                     final int count) {
        this.channelId = channelId;
        this.startIndex = start;
        this.count = count;
        this.source = Preconditions2.checkNotNull(source);
    }

    @Override
    public CacheOptions getStatus() {
        return new CacheOptions.CacheOptionsBuilder().setEnabled(isCacheStale()).build();
    }

    @Override
    public ListenableFuture<Collection<AlignmentData>> loadFromCache() {
        final SQLiteDatabase database = DatabaseHelper.getDatabase();
        final Collection<AlignmentData> filmList = new ArrayList<>();
        for (int i = 0; i < this.count; i++) {
            final AlignmentData film = BeautyFilmMetadataDAO.getFilm(database, this.startIndex + i, this.channelId);
            if (film != null) {
                filmList.add(film);
            }
        }

        final long savedTotalCount = PreferenceHelper.readBeautyFilmTotalCount(channelId, 0);
        // A page is a hit when every slot was found, or when it is the short final page. For
        // example, startIndex 21, a saved total of 25 and 5 films found gives 21+5 == 25+1. A
        // count of 0 yields an empty list that still counts as a hit.
        if (filmList.size() == this.count
                || (savedTotalCount > 0 && startIndex + filmList.size() == savedTotalCount + 1)) {
            return Futures.immediateFuture(filmList);
        } else {
            return Futures.immediateFailedFuture(new CacheMissingException());
        }
    }

    /**
     * Returns the timestamp of the first entry whose id matches channelId, or 0 when the provider
     * has no timestamps or none for this channel.
     */
    public final long getLatestModifiedTime() {
        long latestModifiedTime = 0;
        final Collection<ChannelTimestamp> channelTimestamps = this.source.getChannelTimestamps();
        final int timestampsCount = CollectionUtils.isCollectionEmpty(channelTimestamps) ? 0 : channelTimestamps.size();
        if (timestampsCount > 0) {
            for (ChannelTimestamp channel : channelTimestamps) {
                if (channel.getChannelId() == this.channelId) {
                    latestModifiedTime = channel.getTimestamp();
                    break;
                }
            }
        }
        return latestModifiedTime;
    }

    public final boolean isCacheStale() {
        final long savedModifiedTime = PreferenceHelper.readBeautyCategoryLastModified(String.valueOf(this.channelId), 0);
        // With no timestamp for the channel the latest time is 0, so the default saved value of 0
        // is not below it and the cache is not stale. Otherwise, for example, saved 100 against
        // latest 150 is stale.
        final boolean isStale = savedModifiedTime < getLatestModifiedTime();
        return isStale;
    }

    @Override
    public Collection<AlignmentData> transform(BeautyFilmListResponse response) {
        final SQLiteDatabase database = DatabaseHelper.getDatabase();
        // The staleness check must run before the new timestamp is saved below; after that save it
        // would report false and the old rows would survive.
        if (isCacheStale()) {
            // clear current invalid film cache
            BeautyFilmMetadataDAO.deleteByCategoryId(database, this.channelId);
        }
        final Collection<AlignmentData> films = response.getFilms();
        // The stale rows may already be deleted at this point. An empty list then leaves the
        // channel with no rows and its saved timestamp unchanged, so it stays stale.
        if (CollectionUtils.isCollectionEmpty(films)) {
            throw new NullPointerException("film list is empty");
        }
        // insert new film cache
        int currentIndex = this.startIndex;
        for (AlignmentData film : films) {
            BeautyFilmMetadataDAO.insertFilm(database, currentIndex++, this.channelId, film);
        }
        final long latestModifiedTime = getLatestModifiedTime();
        PreferenceHelper.setBeautyCategoryLastModified(String.valueOf(this.channelId), latestModifiedTime);
        PreferenceHelper.setBeautyFilmTotalCount(this.channelId, response.getTotalCount());

        return films;
    }
}
