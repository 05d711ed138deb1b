/*
 * Maps each field name to a fixed int id; the class has no methods and no state beyond these
 * constants. Fields are listed in sorted name order, and their values rise strictly with that
 * order, from 2131230729 to 2131233478. So reading the source by name and scanning by value visit
 * the entries in the same sequence.
 */
package app.resources2;

/**
 * Every field is static final and set from a literal, so each is a compile-time constant that
 * javac copies into any class referring to it. A changed value reaches those callers only once
 * they are recompiled.
 */
public final class DrawableIds {
    /**
     * The abc_ entries run without gaps: 79 fields from 2131230729 to 2131230807, each exactly one
     * above the previous (2131230807 − 2131230729 + 1 = 79).
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;
    public static final int abc_action_bar_item_background_material = 2131230730;
    public static final int abc_btn_borderless_material = 2131230731;
    public static final int abc_btn_check_material = 2131230732;
    public static final int abc_btn_check_material_anim = 2131230733;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;
    public static final int abc_btn_colored_material = 2131230736;
    public static final int abc_btn_default_mtrl_shape = 2131230737;
    public static final int abc_btn_radio_material = 2131230738;
    public static final int abc_btn_radio_material_anim = 2131230739;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;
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
    public static final int abc_star_black_48dp = 2131230792;
    public static final int abc_star_half_black_48dp = 2131230793;
    public static final int abc_switch_thumb_material = 2131230794;
    public static final int abc_switch_track_mtrl_alpha = 2131230795;
    public static final int abc_tab_indicator_material = 2131230796;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
    public static final int abc_text_cursor_material = 2131230798;
    public static final int abc_text_select_handle_left_mtrl = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl = 2131230800;
    public static final int abc_text_select_handle_right_mtrl = 2131230801;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230802;
    public static final int abc_textfield_default_mtrl_alpha = 2131230803;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_material = 2131230806;
    /**
     * Last of the consecutive abc_ run. The next field jumps to 2131230827, a step of 20, so
     * neighbouring names do not imply neighbouring values.
     */
    public static final int abc_vector_test = 2131230807;
    /**
     * The alert_dialog_ group is again consecutive: ten values from 2131230827 through 2131230836.
     */
    public static final int alert_dialog_background = 2131230827;
    public static final int alert_dialog_background_android_style = 2131230828;
    public static final int alert_dialog_checkbox = 2131230829;
    public static final int alert_dialog_divider_h = 2131230830;
    public static final int alert_dialog_divider_v = 2131230831;
    public static final int alert_dialog_input_text_underline_focused = 2131230832;
    public static final int alert_dialog_input_text_underline_selector = 2131230833;
    public static final int alert_dialog_input_text_underline_unfocused = 2131230834;
    public static final int alert_dialog_spinner_bg = 2131230835;
    public static final int alert_dialog_spinner_sla = 2131230836;
    /**
     * From here the steps vary. arrow_right at 2131230843 is followed by avd_hide_password at
     * 2131230845, skipping 2131230844, while the two avd_ fields sit next to each other.
     */
    public static final int arrow_right = 2131230843;
    public static final int avd_hide_password = 2131230845;
    public static final int avd_show_password = 2131230846;
    /**
     * The bg_ fields are far apart (2131231017, 2131231022, 2131231030, ...). Sorted order is kept
     * but density is not, so one id cannot be computed from another by adding an offset.
     */
    public static final int bg_bind_account_button = 2131231017;
    public static final int bg_buy_credit_toast = 2131231022;
    public static final int bg_dialog_save = 2131231030;
    public static final int bg_hotmail_warning = 2131231036;
    public static final int bg_sign_in_successfully = 2131231064;
    public static final int bg_sync_credit = 2131231066;
    /**
     * bipa_check_box through bipa_icon are five consecutive values, 2131231075 to 2131231079;
     * bipa_submit_button_background then takes 2131231081, two steps further.
     */
    public static final int bipa_check_box = 2131231075;
    public static final int bipa_checked = 2131231076;
    public static final int bipa_checked_ycp = 2131231077;
    public static final int bipa_dialog_white_background = 2131231078;
    public static final int bipa_icon = 2131231079;
    public static final int bipa_submit_button_background = 2131231081;
    /**
     * btn_ entries mix short consecutive runs with large jumps. One run covers seven values, from
     * btn_check_n at 2131231231 to btn_checkbox_unchecked_to_checked_mtrl_animation at 2131231237,
     * and btn_close_dark_n then jumps to 2131231244.
     */
    public static final int btn_check_n = 2131231231;
    public static final int btn_check_s = 2131231232;
    public static final int btn_checkbox_check = 2131231233;
    public static final int btn_checkbox_checked_mtrl = 2131231234;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231235;
    public static final int btn_checkbox_unchecked_mtrl = 2131231236;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231237;
    public static final int btn_close_dark_n = 2131231244;
    public static final int btn_credit_2arrow = 2131231273;
    public static final int btn_gdpr_check_none_ycp = 2131231355;
    public static final int btn_gdpr_checked_ycp = 2131231356;
    public static final int btn_photo_check = 2131231539;
    public static final int btn_photo_check_none = 2131231540;
    /**
     * The four btn_radio_ fields take 2131231552, 2131231554, 2131231559 and 2131231561, so even
     * names that pair up as on and off states are not spaced evenly.
     */
    public static final int btn_radio_off_mtrl = 2131231552;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231554;
    public static final int btn_radio_on_mtrl = 2131231559;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231561;
    public static final int btn_top_check_gree_update = 2131231638;
    public static final int btn_ycp_more_dots_dark = 2131231733;
    public static final int btn_ycp_settings_q = 2131231740;
    public static final int btn_ycp_toast_check_green = 2131231744;
    /**
     * btn_ycp_top_back_android_dark sorts before btn_ycp_top_back_dark because "android" precedes
     * "dark", and its value 2131231745 is one below 2131231746 accordingly.
     */
    public static final int btn_ycp_top_back_android_dark = 2131231745;
    public static final int btn_ycp_top_back_dark = 2131231746;
    /**
     * btn_ycpsettings_copyid follows the btn_ycp_ names because the underscore character sorts
     * before lowercase letters; its value 2131231751 keeps the rise.
     */
    public static final int btn_ycpsettings_copyid = 2131231751;
    public static final int circle_avatar_background = 2131231828;
    public static final int circle_avatar_background_white = 2131231829;
    /**
     * common_full_open_on_phone at 2131231934 starts a run of 19 consecutive values. The run
     * continues through all eighteen common_google_signin_btn_ fields up to 2131231952.
     */
    public static final int common_full_open_on_phone = 2131231934;
    public static final int common_google_signin_btn_icon_dark = 2131231935;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231936;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231937;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231938;
    public static final int common_google_signin_btn_icon_disabled = 2131231939;
    public static final int common_google_signin_btn_icon_light = 2131231940;
    public static final int common_google_signin_btn_icon_light_focused = 2131231941;
    public static final int common_google_signin_btn_icon_light_normal = 2131231942;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231943;
    public static final int common_google_signin_btn_text_dark = 2131231944;
    public static final int common_google_signin_btn_text_dark_focused = 2131231945;
    public static final int common_google_signin_btn_text_dark_normal = 2131231946;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231947;
    public static final int common_google_signin_btn_text_disabled = 2131231948;
    public static final int common_google_signin_btn_text_light = 2131231949;
    public static final int common_google_signin_btn_text_light_focused = 2131231950;
    public static final int common_google_signin_btn_text_light_normal = 2131231951;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231952;
    /**
     * credit_bubble at 2131231956 and the two credit_ button fields after it are consecutive,
     * three values ending at 2131231958.
     */
    public static final int credit_bubble = 2131231956;
    public static final int credit_hollow_btn_bg = 2131231957;
    public static final int credit_solid_btn_bg = 2131231958;
    /**
     * design_fab_background through detail_btn_gradient are six consecutive values, 2131231964 to
     * 2131231969, even though the run crosses from design_ to detail_ names.
     */
    public static final int design_fab_background = 2131231964;
    public static final int design_ic_visibility = 2131231965;
    public static final int design_ic_visibility_off = 2131231966;
    public static final int design_password_eye = 2131231967;
    public static final int design_snackbar_background = 2131231968;
    public static final int detail_btn_gradient = 2131231969;
    public static final int dialog_bg = 2131231972;
    public static final int edit_text_border = 2131231997;
    public static final int gdpr_dialog_background = 2131232144;
    /**
     * The two googleg_ fields are adjacent, at 2131232156 and 2131232157.
     */
    public static final int googleg_disabled_color_18 = 2131232156;
    public static final int googleg_standard_color_18 = 2131232157;
    /**
     * The six ic_call_ fields occupy 2131232182 to 2131232187, one apart each.
     */
    public static final int ic_call_answer = 2131232182;
    public static final int ic_call_answer_low = 2131232183;
    public static final int ic_call_answer_video = 2131232184;
    public static final int ic_call_answer_video_low = 2131232185;
    public static final int ic_call_decline = 2131232186;
    public static final int ic_call_decline_low = 2131232187;
    /**
     * ic_mtrl_chip_checked_black through ic_password form another run of six, 2131232195 to
     * 2131232200.
     */
    public static final int ic_mtrl_chip_checked_black = 2131232195;
    public static final int ic_mtrl_chip_checked_circle = 2131232196;
    public static final int ic_mtrl_chip_close_circle = 2131232197;
    public static final int ic_other_sign_in = 2131232198;
    public static final int ic_passkey = 2131232199;
    public static final int ic_password = 2131232200;
    /**
     * The ico_ fields start with wide steps, such as 2131232250 to 2131232297. They then close up
     * into a run of seven, from ico_ycp_launcher_causion_wht at 2131232363 to ico_ycp_signin_email
     * at 2131232369.
     */
    public static final int ico_google_avatar = 2131232250;
    public static final int ico_signin_google = 2131232297;
    public static final int ico_warning_l = 2131232352;
    public static final int ico_ycp_credit_coin = 2131232358;
    public static final int ico_ycp_credits_pro = 2131232359;
    public static final int ico_ycp_launcher_causion_wht = 2131232363;
    public static final int ico_ycp_launcher_nowifi = 2131232364;
    public static final int ico_ycp_lobby_paiduser = 2131232365;
    public static final int ico_ycp_premiumbanner_crown = 2131232366;
    public static final int ico_ycp_settings_useravatar = 2131232367;
    public static final int ico_ycp_settings_useravatar_border = 2131232368;
    public static final int ico_ycp_signin_email = 2131232369;
    /**
     * The two image_selector_ slider thumbs are adjacent (2131232771, 2131232772), after a jump of
     * 402 from the previous field.
     */
    public static final int image_selector_slider_thumb_nodisable_horizontal = 2131232771;
    public static final int image_selector_slider_thumb_nodisable_vertical = 2131232772;
    public static final int img_attios_db_checko = 2131232866;
    public static final int img_challenge_beforeafter_bar_wht = 2131232870;
    public static final int img_ycp_buycredits4more = 2131232907;
    public static final int img_ycpaccount_avatar_camera_android = 2131232911;
    public static final int img_ycpsettins_premium = 2131232912;
    public static final int layer_list_slider_vertical = 2131232984;
    public static final int mtrl_tabs_default_indicator = 2131233107;
    public static final int my_credits_border = 2131233110;
    public static final int my_credits_gradient = 2131233111;
    public static final int navigation_empty_icon = 2131233113;
    public static final int normal_toast_background = 2131233122;
    /**
     * notification_action_background through notify_panel_notification_icon_bg are thirteen
     * consecutive values, 2131233124 to 2131233136.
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
    public static final int overscroll_edge_h = 2131233145;
    public static final int overscroll_glow_h = 2131233146;
    /**
     * The four preference_view_ fields are consecutive, 2131233174 to 2131233177.
     */
    public static final int preference_view_alert = 2131233174;
    public static final int preference_view_background = 2131233175;
    public static final int preference_view_checker = 2131233176;
    public static final int preference_view_checker_on = 2131233177;
    public static final int round_bottom_sheet = 2131233218;
    public static final int round_bottom_sheet_black = 2131233219;
    public static final int rounded_dialog_background = 2131233221;
    public static final int rounded_edittext_background = 2131233222;
    public static final int save_button_background = 2131233224;
    public static final int save_button_clickable_background = 2131233225;
    /**
     * The four send_verification_ fields run from 2131233269 to 2131233272 without gaps.
     */
    public static final int send_verification_code_gradient = 2131233269;
    public static final int send_verification_item_selected_gradient = 2131233270;
    public static final int send_verification_item_unselected = 2131233271;
    public static final int send_verification_item_warning = 2131233272;
    public static final int setting_premium_banner_cta_anim_bg = 2131233275;
    public static final int setting_premium_banner_cta_btn_bg = 2131233276;
    /**
     * The five sign_ fields, from sign_in_btn_bg to sign_up_with_email_gradient, are consecutive
     * from 2131233316 to 2131233320.
     */
    public static final int sign_in_btn_bg = 2131233316;
    public static final int sign_in_btn_gradient = 2131233317;
    public static final int sign_in_hollow_btn_bg = 2131233318;
    public static final int sign_out_solid_btn_bg = 2131233319;
    public static final int sign_up_with_email_gradient = 2131233320;
    public static final int spinner_alpha = 2131233338;
    public static final int subscribe_now_hollow_btn_bg = 2131233373;
    public static final int test_level_drawable = 2131233392;
    /**
     * tooltip_frame_dark and tooltip_frame_light are adjacent at 2131233430 and 2131233431, with
     * the dark variant first, as in name order.
     */
    public static final int tooltip_frame_dark = 2131233430;
    public static final int tooltip_frame_light = 2131233431;
    /**
     * ycp_banner_border holds the largest value, 2131233478. That leaves 16250169 below
     * Integer.MAX_VALUE (2147483647), so every id here is a positive int.
     */
    public static final int ycp_banner_border = 2131233478;
}
