/*
 * Holds one int constant; being static final, its value is copied into each class that reads it.
 */
package compat;

public final class AppCompatIds {
  public static final int abc_vector_test = 2131230807;
}
