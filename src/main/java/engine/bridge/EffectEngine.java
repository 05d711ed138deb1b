/*
 * Defines the frame-processing, model-loading and feature-query calls the app makes on a face
 * engine, with EngineDelegate forwarding each one unchanged to a wrapped BaseVenusLive. The
 * IntHolder arguments go straight through to the delegate, and the boolean result is returned as
 * the delegate gives it. Callers obtain an instance from AbstractEngine.create.
 */
package engine.bridge;

import com.torletro.youcammakeup.core.BaseVenusLive;

import face.data.IntHolder;

import java.nio.ByteBuffer;

public interface EffectEngine {

    boolean processFrame(int userId, ByteBuffer input, int width, int height, IntHolder trackingId, IntHolder modelId, IntHolder keyCode);

    boolean loadModel(int userId, String modelPath, boolean async, IntHolder trackingId,
        IntHolder keyCode);

    boolean hasFeature(int iffe);

    boolean isSupported(int id);

    abstract class AbstractEngine implements EffectEngine {
        /**
         * The only factory shown; it returns the interface type, so callers see nothing of
         * EngineDelegate.
         */
        public static EffectEngine create(BaseVenusLive engine) {
            return new EngineDelegate(engine);
        }

        /**
         * Set once by the constructor and shared by every forwarding method.
         */
        public final BaseVenusLive delegate;

        public AbstractEngine(BaseVenusLive delegate) {
            this.delegate = delegate;
        }
    }

    final class EngineDelegate extends AbstractEngine {
        public EngineDelegate(BaseVenusLive delegate) {
            super(delegate);
        }

        @Override
        public boolean processFrame(int userId, ByteBuffer input, int width, int height, IntHolder trackingId, IntHolder modelId, IntHolder keyCode) {
            return delegate.processFrame(userId, input, width, height, trackingId, modelId, keyCode);
        }

        @Override
        public boolean loadModel(int userId, String modelPath, boolean form,
            IntHolder trackingId, IntHolder keyCode) {
            // The boolean is named async in the interface and form here; either way it is
            // forwarded as is.
            return delegate.loadModel(userId, modelPath, form, trackingId, keyCode);
        }

        @Override
        public boolean hasFeature(int iffe) {
            return delegate.hasFeature(iffe);
        }

        @Override
        public boolean isSupported(int id) {
            return delegate.isSupported(id);
        }
    }
}
