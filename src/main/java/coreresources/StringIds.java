/*
 * Holds int constants under string-style names; each is static final, so its value is compiled
 * into every class that reads it and reaches callers only on recompile.
 */
package coreresources;

public final class StringIds {
  /**
   * The seven call_notification values rise by one per line.
   */
  public static final int call_notification_answer_action = 2131822574;
  public static final int call_notification_answer_video_action = 2131822575;
  public static final int call_notification_decline_action = 2131822576;
  public static final int call_notification_hang_up_action = 2131822577;
  public static final int call_notification_incoming_text = 2131822578;
  public static final int call_notification_ongoing_text = 2131822579;
  public static final int call_notification_screening_text = 2131822580;
  public static final int status_bar_notification_info_overflow = 2131824381;
}
