/*
 * Lets the SKU download flow report each finished GUID and announce the GUIDs it expects. create
 * returns the silent noOp listener unless the test configuration asks for download toasts. In that
 * case a ProgressReporter counts distinct expected GUIDs and shows the running count against the
 * expected total. expectSkus must be called before onSkuDownloaded, because expectedGuids starts
 * out null.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import app.activity.DebugFlags;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.pf.common.utility.CollectionUtils;

import com.pf.common.rx.RxObservers;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

public interface SkuDownloadListener {
    void onSkuDownloaded(@NonNull String guid);

    void expectSkus(@NonNull Collection<SkuMetadata> skuList);

    /**
     * Shared by all reporters; toasts appear only while this flag is enabled, even after create
     * chose a ProgressReporter.
     */
    static DebugFlags debugSwitch = new DebugFlags();
    SkuDownloadListener noOp = new SkuDownloadListener() {

        @Override
        public void onSkuDownloaded(@NonNull String guid) {
        }

        @Override
        public void expectSkus(@NonNull Collection<SkuMetadata> skuList) {
        }
    };

    static SkuDownloadListener create(String label, SkuManager settings) {
        if (TestConfigHelper.getInstance().isShowSkuDownloadToast()) {
            return new ProgressReporter(label, settings);
        }
        return noOp;
    }

    final class ProgressReporter implements SkuDownloadListener {
        public final PublishSubject<Integer> progressSubject = PublishSubject.create();
        public final String label;
        public final Collection<String> downloadedGuids = new ArrayList<String>();
        public final SkuManager settings;
        /**
         * Count of distinct expected GUIDs reported so far; it matches downloadedGuids.size()
         * because both change together under the instance lock.
         */
        public volatile int downloadedCount = 0;
        public Collection<String> expectedGuids;

        public ProgressReporter(String label, SkuManager settings) {
            this.settings = settings;
            // Report the latest download count at most every 100 ms
            this.progressSubject.buffer(100L, 100L, TimeUnit.MILLISECONDS).filter(ProgressReporter::isNotEmpty).map(this::buildProgressText).observeOn(AndroidSchedulers.mainThread()).subscribe(RxObservers.fromConsumer(SkuDownloadListener.ProgressReporter::showProgressToast));
            this.label = label;
        }

        public static boolean isNotEmpty(List<Integer> x) {
            return !CollectionUtils.isCollectionEmpty(x);
        }

        /**
         * Runs on the buffer's scheduler thread, so it takes the reporter's lock to read
         * expectedGuids consistently with expectSkus. Only the last count in a window matters: a
         * window holding [3, 4] with five expected GUIDs yields "Sku Downloads 4/5".
         */
        public final CharSequence buildProgressText(List<Integer> numbers) {
            ProgressReporter progressReporter = this;
            synchronized (progressReporter) {
                return Joiner.on("/").appendTo(new StringBuilder("Sku Downloads "), Integer.valueOf(numbers.get(numbers.size() - 1).intValue()), Integer.valueOf(this.expectedGuids.size()));
            }
        }

        public static void showProgressToast(CharSequence message) {
            if (debugSwitch.isEnabled()) {
                ToastUtils.createToastBuilder().shortDuration().setMessage(message).show();
            }
        }

        @Override
        public synchronized void onSkuDownloaded(@NonNull String guid) {
            // GUIDs that were not announced, or that were already reported, are ignored so the
            // counter cannot exceed the expected total.
            if (!this.expectedGuids.contains(guid) || this.downloadedGuids.contains(guid)) {
                return;
            }
            this.downloadedGuids.add(guid);
            this.progressSubject.onNext(++this.downloadedCount);
        }

        public static String getGuidOrEmpty(SkuMetadata metadata) {
            return metadata != null ? metadata.getGuid() : "";
        }

        @Override
        public synchronized void expectSkus(@NonNull Collection<SkuMetadata> skuList) {
            Collection<String> guids = Collections2.transform(skuList, ProgressReporter::getGuidOrEmpty);
            if (CollectionUtils.isCollectionEmpty(this.expectedGuids)) {
                this.expectedGuids = ImmutableList.copyOf(guids);
            } else {
                ImmutableList uniqueGuids = ImmutableList.copyOf(Collections2.filter(guids, Predicates.not(Predicates.in(this.expectedGuids))));
                this.expectedGuids = ImmutableList.copyOf(Iterables.concat(this.expectedGuids, uniqueGuids));
            }
        }
    }
}
