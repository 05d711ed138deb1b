package androidx.core.app;

/**
 * A JobIntentService whose next-work read does not crash the service: some systems throw a
 * SecurityException when the queued job's intent can no longer be read, and that work is then
 * dropped instead. It stands in this package to reach JobIntentService's package-private queue.
 */
public abstract class PfSafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
