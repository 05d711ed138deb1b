/*
 * Holds int constants under drawable-style names. Each is static final, so its value is compiled
 * into every class that reads it, and a changed value reaches those classes only after they are
 * recompiled.
 */
package coreresources;

public final class DrawableIds {
  /**
   * The six ic_call values rise by one per line.
   */
  public static final int ic_call_answer = 2131232182;
  public static final int ic_call_answer_low = 2131232183;
  public static final int ic_call_answer_video = 2131232184;
  public static final int ic_call_answer_video_low = 2131232185;
  public static final int ic_call_decline = 2131232186;
  public static final int ic_call_decline_low = 2131232187;
  /**
   * From here to the end of the class, the values rise by one per line.
   */
  public static final int notification_action_background = 2131233124;
  public static final int notification_bg = 2131233125;
  public static final int notification_bg_low = 2131233126;
  public static final int notification_bg_low_normal = 2131233127;
  public static final int notification_bg_low_pressed = 2131233128;
  public static final int notification_bg_normal = 2131233129;
  public static final int notification_bg_normal_pressed = 2131233130;
  public static final int notification_icon_background = 2131233131;
  public static final int notification_oversize_large_icon_bg = 2131233132;
  public static final int notification_template_icon_bg = 2131233133;
  public static final int notification_template_icon_low_bg = 2131233134;
  public static final int notification_tile_bg = 2131233135;
  public static final int notify_panel_notification_icon_bg = 2131233136;
}
