package app.iap;

/**
 * Process-wide static flags; set methods only raise them, resetFlags lowers both. No
 * synchronisation.
 */
public final class PurchaseFlags {
  public static boolean flagA = false;
  public static boolean flagB = false;

  public static void setFlagA() {
    flagA = true;
  }

  public static void setFlagB() {
    flagB = true;
  }

  public static void resetFlags() {
    flagA = false;
    flagB = false;
  }

  public static boolean getFlagB() {
    return flagB;
  }

  /** setFlagA under the purchase flow's name: a purchase went through in this run. */
  public static void markPurchased() {
    setFlagA();
  }

  /** Flag A: whether a purchase went through in this run; false until one does. */
  public static boolean isActive() {
    return flagA;
  }
}
