/*
 * Maps animation names to fixed int identifiers through public static final fields, with no
 * methods and no instance state, so callers read a field by name and pass the number on. Every
 * field except one is a compile-time constant. The exception, no_animation, is set in the static
 * initializer at the end.
 */
package app.resources;

@SuppressWarnings("ALL")
public final class AnimRes {

    /**
     * The abc_ values run from 2130771968 up by one per field, in declaration order, to 2130771979
     * at abc_tooltip_exit.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * The numbering jumps from 2130771979 to 2130771986 here, then rises by one per field to
     * 2130771997.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771986;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771987;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771988;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771989;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771990;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771991;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771992;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771993;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771994;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771995;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771996;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771997;
    public static final int fragment_fast_out_extra_slow_in = 2130772013;
    /**
     * A blank final, assigned only in the static block below. It is not a compile-time constant,
     * so other classes read it at run time instead of inlining it, and it cannot be a switch case
     * label. An initializer added here as well would not compile, because the field would be
     * assigned twice.
     */
    public static final int no_animation;
    /**
     * 2130772024 is one above the 2130772023 given to no_animation, so numeric order still follows
     * declaration order.
     */
    public static final int no_animation_1s = 2130772024;
    /**
     * These run by one from 2130772032 to 2130772043. No value repeats anywhere in this class.
     */
    public static final int slide_in_bottom = 2130772032;
    public static final int slide_in_bottom_fast = 2130772033;
    public static final int slide_in_left_fast = 2130772034;
    public static final int slide_in_right_fast = 2130772035;
    public static final int slide_in_top = 2130772036;
    public static final int slide_in_top_fast = 2130772037;
    public static final int slide_out_bottom = 2130772038;
    public static final int slide_out_bottom_fast = 2130772039;
    public static final int slide_out_left_fast = 2130772040;
    public static final int slide_out_right_fast = 2130772041;
    public static final int slide_out_top = 2130772042;
    public static final int slide_out_top_fast = 2130772043;
    /**
     * 2130772049 is the highest value in this class.
     */
    public static final int window_fade_in_fast = 2130772048;
    public static final int window_fade_out_fast = 2130772049;

    static {
        // Runs once, when the class is initialized. Reading one of the constant fields elsewhere
        // does not trigger that, but the first read of no_animation does.
        no_animation = 2130772023;
    }
}
