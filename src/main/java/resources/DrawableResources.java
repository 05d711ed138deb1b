/*
 * Gathers named int constants in a final class with no behaviour. The names fall into prefix
 * groups (abc_, btn_, design_, ic_, m3_, material_, mtrl_, notification_ and a few others) and are
 * listed by name. The values rise in the same order, and each one is distinct. The sequence has
 * many gaps, so no constant can be derived by an offset from its neighbour.
 */
package resources;

public final class DrawableResources {
    /**
     * Being static final ints initialised with literals, these are compile-time constants that
     * Java inlines into every class reading them. A changed value only takes effect in those
     * classes after they are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;
    public static final int abc_action_bar_item_background_material = 2131230730;
    public static final int abc_btn_borderless_material = 2131230731;
    public static final int abc_btn_check_material = 2131230732;
    public static final int abc_btn_check_material_anim = 2131230733;
    /**
     * Names ending in digits, such as _000 and _015, are separate constants with their own values,
     * not positions in an array. 2131230734 and 2131230735 are simply consecutive entries.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;
    public static final int abc_btn_colored_material = 2131230736;
    public static final int abc_btn_default_mtrl_shape = 2131230737;
    public static final int abc_btn_radio_material = 2131230738;
    public static final int abc_btn_radio_material_anim = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;
    /**
     * abc_btn_switch_to_on_mtrl_00001 and _00012 have the adjacent values 2131230742 and
     * 2131230743 even though their suffixes differ by 11, so the suffix says nothing about the
     * value.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;
    public static final int abc_cab_background_internal_bg = 2131230744;
    public static final int abc_cab_background_top_material = 2131230745;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230746;
    public static final int abc_control_background_material = 2131230747;
    public static final int abc_dialog_material_background = 2131230748;
    public static final int abc_edit_text_material = 2131230749;
    public static final int abc_ic_ab_back_material = 2131230750;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;
    public static final int abc_ic_clear_material = 2131230752;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230753;
    public static final int abc_ic_go_search_api_material = 2131230754;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230756;
    public static final int abc_ic_menu_overflow_material = 2131230757;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230759;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230760;
    public static final int abc_ic_search_api_material = 2131230761;
    public static final int abc_ic_voice_search_api_material = 2131230762;
    /**
     * Dark and light variants such as 2131230763 and 2131230764 sit next to each other only
     * because listing by name puts them together; nothing in this class pairs them.
     */
    public static final int abc_item_background_holo_dark = 2131230763;
    public static final int abc_item_background_holo_light = 2131230764;
    public static final int abc_list_divider_material = 2131230765;
    public static final int abc_list_divider_mtrl_alpha = 2131230766;
    public static final int abc_list_focused_holo = 2131230767;
    public static final int abc_list_longpressed_holo = 2131230768;
    public static final int abc_list_pressed_holo_dark = 2131230769;
    public static final int abc_list_pressed_holo_light = 2131230770;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
    public static final int abc_list_selector_background_transition_holo_light = 2131230772;
    public static final int abc_list_selector_disabled_holo_dark = 2131230773;
    public static final int abc_list_selector_disabled_holo_light = 2131230774;
    public static final int abc_list_selector_holo_dark = 2131230775;
    public static final int abc_list_selector_holo_light = 2131230776;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
    public static final int abc_popup_background_mtrl_mult = 2131230778;
    public static final int abc_ratingbar_indicator_material = 2131230779;
    public static final int abc_ratingbar_material = 2131230780;
    public static final int abc_ratingbar_small_material = 2131230781;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
    public static final int abc_seekbar_thumb_material = 2131230787;
    public static final int abc_seekbar_tick_mark_material = 2131230788;
    public static final int abc_seekbar_track_material = 2131230789;
    public static final int abc_spinner_mtrl_am_alpha = 2131230790;
    public static final int abc_spinner_textfield_background_material = 2131230791;
    /**
     * The values 2131230792 and 2131230793 are skipped between
     * abc_spinner_textfield_background_material and abc_switch_thumb_material. Code must use the
     * constant by name rather than adding to a base value.
     */
    public static final int abc_switch_thumb_material = 2131230794;
    public static final int abc_switch_track_mtrl_alpha = 2131230795;
    public static final int abc_tab_indicator_material = 2131230796;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
    public static final int abc_text_cursor_material = 2131230798;
    /**
     * Another gap: the three values 2131230799 to 2131230801 are absent after
     * abc_text_cursor_material.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230802;
    public static final int abc_textfield_default_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_material = 2131230806;
    public static final int abc_vector_test = 2131230807;
    /**
     * The step from 2131230807 to 2131230845 leaves 37 unused values between abc_vector_test and
     * avd_hide_password.
     */
    public static final int avd_hide_password = 2131230845;
    public static final int avd_show_password = 2131230846;
    /**
     * The values jump by 388 here (2131230846 to 2131231234). The four btn_checkbox_ entries then
     * run consecutively through 2131231237.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231234;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231235;
    public static final int btn_checkbox_unchecked_mtrl = 2131231236;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231237;
    /**
     * The btn_radio_ entries are not consecutive: 2131231553, 2131231555 to 2131231558, and
     * 2131231560 are skipped. The off and on entries therefore do not sit at fixed distances from
     * one another.
     */
    public static final int btn_radio_off_mtrl = 2131231552;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231554;
    public static final int btn_radio_on_mtrl = 2131231559;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231561;
    /**
     * The design_ entries take the five consecutive values 2131231964 to 2131231968.
     */
    public static final int design_fab_background = 2131231964;
    public static final int design_ic_visibility = 2131231965;
    public static final int design_ic_visibility_off = 2131231966;
    public static final int design_password_eye = 2131231967;
    public static final int design_snackbar_background = 2131231968;
    public static final int ic_clock_black_24dp = 2131232188;
    public static final int ic_keyboard_black_24dp = 2131232189;
    /**
     * 2131232190 is skipped between ic_keyboard_black_24dp and ic_m3_chip_check, so the ic_ values
     * are not one unbroken run.
     */
    public static final int ic_m3_chip_check = 2131232191;
    public static final int ic_m3_chip_checked_circle = 2131232192;
    public static final int ic_m3_chip_close = 2131232193;
    public static final int ic_mtrl_checked_circle = 2131232194;
    public static final int ic_mtrl_chip_checked_black = 2131232195;
    public static final int ic_mtrl_chip_checked_circle = 2131232196;
    public static final int ic_mtrl_chip_close_circle = 2131232197;
    /**
     * The m3_ entries form an unbroken run of eight, from 2131233041 to 2131233048.
     */
    public static final int m3_appbar_background = 2131233041;
    public static final int m3_popupmenu_background_overlay = 2131233042;
    public static final int m3_radiobutton_ripple = 2131233043;
    public static final int m3_selection_control_ripple = 2131233044;
    public static final int m3_tabs_background = 2131233045;
    public static final int m3_tabs_line_indicator = 2131233046;
    public static final int m3_tabs_rounded_line_indicator = 2131233047;
    public static final int m3_tabs_transparent_background = 2131233048;
    /**
     * The material_ entries run from 2131233081 to 2131233090 with no gaps: ten values for ten
     * names.
     */
    public static final int material_cursor_drawable = 2131233081;
    public static final int material_ic_calendar_black_24dp = 2131233082;
    public static final int material_ic_clear_black_24dp = 2131233083;
    public static final int material_ic_edit_black_24dp = 2131233084;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131233085;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131233086;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131233087;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131233088;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131233089;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131233090;
    /**
     * The mtrl_ entries follow a gap of seven (2131233091 to 2131233097 are unused) and then run
     * consecutively to 2131233107.
     */
    public static final int mtrl_dialog_background = 2131233098;
    public static final int mtrl_dropdown_arrow = 2131233099;
    public static final int mtrl_ic_arrow_drop_down = 2131233100;
    public static final int mtrl_ic_arrow_drop_up = 2131233101;
    public static final int mtrl_ic_cancel = 2131233102;
    public static final int mtrl_ic_error = 2131233103;
    public static final int mtrl_navigation_bar_item_background = 2131233104;
    public static final int mtrl_popupmenu_background = 2131233105;
    public static final int mtrl_popupmenu_background_overlay = 2131233106;
    public static final int mtrl_tabs_default_indicator = 2131233107;
    public static final int navigation_empty_icon = 2131233113;
    /**
     * The notification_ values run from 2131233124 to 2131233131, then skip 2131233132 before
     * notification_template_icon_bg.
     */
    public static final int notification_action_background = 2131233124;
    public static final int notification_bg = 2131233125;
    public static final int notification_bg_low = 2131233126;
    public static final int notification_bg_low_normal = 2131233127;
    public static final int notification_bg_low_pressed = 2131233128;
    public static final int notification_bg_normal = 2131233129;
    public static final int notification_bg_normal_pressed = 2131233130;
    public static final int notification_icon_background = 2131233131;
    public static final int notification_template_icon_bg = 2131233133;
    public static final int notification_template_icon_low_bg = 2131233134;
    public static final int notification_tile_bg = 2131233135;
    public static final int notify_panel_notification_icon_bg = 2131233136;
    /**
     * The last three constants sit far past the notification block. tooltip_frame_dark and
     * tooltip_frame_light are consecutive, and 2131233431 is the largest value in the class.
     */
    public static final int test_custom_background = 2131233391;
    public static final int tooltip_frame_dark = 2131233430;
    public static final int tooltip_frame_light = 2131233431;
}
