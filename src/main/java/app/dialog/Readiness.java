/*
 * Declares one check, isReady, that implementers answer with a boolean.
 */
package app.dialog;

@SuppressWarnings("unused")
public interface Readiness {

    boolean isReady();
}
