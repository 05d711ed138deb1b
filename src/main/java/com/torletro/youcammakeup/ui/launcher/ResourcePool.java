package com.torletro.youcammakeup.ui.launcher;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class represents a simple resource pool which can control the acquire of resources.
 *
 * @param <T> the resource type.
 */
public class ResourcePool<T extends ResourcePool.PoolResource> {

    /**
     * The interface of all pool resource implementations.
     * The resource must implement this interface to handle acquire, release callback.
     */
    public interface PoolResource {
        /**
         * The functional of the callback when the resource is released. It will be called before
         * the pool recycles this resource.
         */
        void onRelease();

        /**
         * The functional of the callback when the resource is recycled by the pool. It will be
         * called after the resource is released.
         */
        void onRecycle();
    }

    /**
     * A functional interface to create new pool resource.
     *
     * @param <T> the resource type.
     */
    @FunctionalInterface
    public interface ResourceFactory<T> {
        /**
         * The method to create a new resource.
         *
         * @return a new resource.
         */
        T create();
    }

    /**
     * Resources currently handed out. A resource is in exactly one of inUse or available, and the
     * two sizes together never exceed maxSize.
     */
    public final List<T> inUse = new ArrayList<>();
    /**
     * Recycled resources waiting for reuse. They are handed out again in FIFO order, oldest first.
     */
    public final List<T> available = new ArrayList<>();
    public final ResourceFactory<T> factory;
    public final int maxSize;

    /**
     * Construct a fixed-size resource pool.
     *
     * @param factory The factory to create new resource.
     * @param maxSize the maximum size of the pool.
     */
    public ResourcePool(@NonNull ResourceFactory<T> factory, @IntRange(from = 1) int maxSize) {
        this.factory = Objects.requireNonNull(factory);
        // A pool of size zero could never hand anything out, so at least one slot is required.
        Preconditions.checkArgument(maxSize > 0);
        this.maxSize = maxSize;
    }

    /**
     * Acquire a resource from this pool if it's available.
     *
     * @return an available resource if exists; Otherwise, return an absent Optional.
     */
    public Optional<T> acquire() {
        // Both lists together count every resource this pool ever created. More than maxSize means
        // the lists were changed from outside, since they are public.
        if ((inUse.size() + available.size()) > maxSize) {
            throw new IllegalStateException("Invalid pool size");
        } else {
            // Reuse comes before creation, so the factory is called at most maxSize times over the
            // pool's lifetime.
            if (!available.isEmpty()) {
                // Acquire a recycled resource
                T resource = available.remove(0);
                inUse.add(resource);

                return Optional.of(resource);
            } else if (inUse.size() == maxSize) {
                // No available resource
                return Optional.absent();
            } else {
                // Create a new resource
                T resource = factory.create();
                // With an empty available list, inUse.size() < maxSize here. So the new resource
                // keeps the total within maxSize. For example, with maxSize 3 and 2 in use, the
                // third call creates one and the fourth returns absent.
                inUse.add(resource);

                return Optional.of(resource);
            }
        }
    }

    /**
     * Get the maximum size of this pool.
     *
     * @return the maximum size of this pool.
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Release the resource back to this pool.
     *
     * @param resource the resource to be released.
     */
    public void release(T resource) {
        // Removing first rejects resources that were not taken from this pool, or that were
        // already released. A second release of the same object fails here.
        if (!inUse.remove(resource)) {
            throw new IllegalArgumentException("The resource is not acquired from this pool.");
        } else if ((inUse.size() + available.size() + 1) > maxSize) {
            throw new IllegalStateException("Invalid pool size");
        } else {
            // onRelease always runs before onRecycle, and both run before the resource can be
            // acquired again.
            resource.onRelease();
            resource.onRecycle();
            available.add(resource);
        }
    }

}
