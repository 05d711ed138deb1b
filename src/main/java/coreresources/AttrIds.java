/*
 * Holds int constants under attribute-style names. Each is static final, so its value is compiled
 * into every class that reads it, and a changed value reaches those classes only after they are
 * recompiled.
 */
package coreresources;

public final class AttrIds {
  public static final int alpha = 2130968633;

  public static final int font = 2130969164;

  /**
   * From fontProviderAuthority through fontWeight the values rise by one per line.
   */
  public static final int fontProviderAuthority = 2130969166;
  public static final int fontProviderCerts = 2130969167;
  public static final int fontProviderFallbackQuery = 2130969168;
  public static final int fontProviderFetchStrategy = 2130969169;
  public static final int fontProviderFetchTimeout = 2130969170;
  public static final int fontProviderPackage = 2130969171;
  public static final int fontProviderQuery = 2130969172;
  public static final int fontProviderSystemFontFamily = 2130969173;
  public static final int fontStyle = 2130969174;
  public static final int fontVariationSettings = 2130969175;
  public static final int fontWeight = 2130969176;
  public static final int lStar = 2130969298;

  public static final int nestedScrollViewStyle = 2130969536;

  public static final int queryPatterns = 2130969645;
  public static final int shortcutMatchRequired = 2130969724;
  public static final int ttcIndex = 2130970013;
}
