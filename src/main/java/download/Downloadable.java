package download;

import java.net.URI;

/**
 * Represents any object with an associated downloadable resource
 */

public interface Downloadable {
    /**
     * Name of the resource's owner.
     */
    String getName();

    String getKey();

    long getSize();

    URI getUri();
}
