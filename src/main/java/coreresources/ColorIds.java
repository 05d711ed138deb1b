/*
 * Holds int constants under color-style names; each is static final, so its value is compiled into
 * every class that reads it and a change reaches callers only after they are recompiled.
 */
package coreresources;

public final class ColorIds {
  public static final int androidx_core_ripple_material_light = 2131099706;
  public static final int androidx_core_secondary_text_default_material_light = 2131099707;
  public static final int call_notification_answer_color = 2131099947;
  public static final int call_notification_decline_color = 2131099948;
  public static final int notification_action_color_filter = 2131100702;
  public static final int notification_icon_bg_color = 2131100703;
}
