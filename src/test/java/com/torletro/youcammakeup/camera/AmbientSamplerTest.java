/*
 * Checks AmbientSampler's windowed means and its generation guard when start follows stop.
 */
package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmbientSamplerTest {

    @Test
    public void reportsMeansOfTheWindowAfterTheFirstTenFrames() {
        // Built with 2, the sampler finishes on the second timing after ten warm-up frames; their
        // samples of 99 and totals of 999 stay out of every mean.
        AmbientSampler sampler = new AmbientSampler(2);
        PublishSubject<Totals> times = PublishSubject.create();
        sampler.start(0, times);
        for (int i = 0; i < 10; i++) {
            sampler.addSample(99f);
            times.onNext(new Totals(999L, 999L, 999L));
        }
        sampler.addSample(30f);
        sampler.addSample(20f);
        times.onNext(new Totals(10L, 4L, 6L));
        assertFalse(sampler.finished);
        times.onNext(new Totals(30L, 8L, 20L));

        assertTrue(sampler.finished);
        // Means over the two frames: fps (30+20)/2=25, processing (10+30)/2=20, gpu (4+8)/2=6, cpu
        // (6+20)/2=13. So Totals takes total, gpu and cpu time, in that order.
        assertEquals("25.0", sampler.stats.params.get("fps"));
        assertEquals("20.0", sampler.stats.params.get("processing_time"));
        assertEquals("6.0", sampler.stats.params.get("gpu_processing_time"));
        assertEquals("13.0", sampler.stats.params.get("cpu_processing_time"));
    }

    @Test
    public void stopIgnoresAStartOfTheOldGeneration() {
        AmbientSampler sampler = new AmbientSampler(1);
        // After stop, a start with generation 0 is ignored, and only a start with generation 1
        // begins sampling.
        sampler.stop();
        sampler.start(0, PublishSubject.<Totals>create());
        assertFalse(sampler.sampling);
        sampler.start(1, PublishSubject.<Totals>create());
        assertTrue(sampler.sampling);
    }
}
