/*
 * A flat table of 304 named int constants that other code reads by field name; it has no methods
 * and no mutable state, so no call order applies. Every field is public static final with a
 * literal initializer, which makes it a compile-time constant that javac copies into each class
 * reading it, so a changed value reaches those classes only when they are recompiled. Fields
 * appear in character order of their names, and their values rise strictly in that same order,
 * from 2131230729 to 2131233478. Because the rise is strict, no two fields share a value. The
 * values come in runs of consecutive numbers broken by gaps, so a value cannot be worked out from
 * its neighbour across a gap.
 */
package app.resources3;

/**
 * Being final, the class cannot be subclassed, so a reference such as DrawableIds.bipa_icon always
 * resolves to the literal written here and cannot be shadowed. With only static fields, an
 * instance would carry no state, and every value is read straight from the class.
 */
public final class DrawableIds {
  /**
   * First and lowest value in the table. It opens an unbroken run of 79 fields that ends at
   * abc_vector_test (2131230807). Inside this run a field's value is 2131230729 plus its
   * zero-based position. For example, abc_btn_check_material sits at position 3 and holds
   * 2131230732.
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
  /**
   * The suffixes 00001 and 00012 differ by eleven, but the values 2131230742 and 2131230743 differ
   * by one. Numeric parts of a name therefore say nothing about the value.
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
  public static final int abc_vector_test = 2131230807;
  /**
   * The first run ends here: 2131230807 jumps to 2131230827, a gap of 20, leaving 19 numbers
   * unused between the two fields. Code that steps from one field to the next by adding 1 is only
   * correct inside a run, never across a boundary like this one.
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
   * Single-number gaps appear on both sides of this field: 2131230836 to 2131230843, then
   * 2131230845 after it, skipping 2131230844. Ordering by name holds even where the values do not
   * touch.
   */
  public static final int arrow_right = 2131230843;
  public static final int avd_hide_password = 2131230845;
  public static final int avd_show_password = 2131230846;
  /**
   * This group is ordered by name, but its values skip freely. 2131230926, 2131230928 and
   * 2131230929 are unused, so bc_black_cursor follows bc_avatar_circle_mask with a step of 2, and
   * bc_btn_top_back_black_n follows with a step of 3.
   */
  public static final int bc_avatar_circle_mask = 2131230925;
  public static final int bc_black_cursor = 2131230927;
  public static final int bc_btn_top_back_black_n = 2131230930;
  public static final int bc_btn_top_back_black_p = 2131230931;
  public static final int bc_btn_top_back_n = 2131230932;
  public static final int bc_btn_top_back_p = 2131230933;
  public static final int bc_btn_top_more_n = 2131230935;
  public static final int bc_btn_top_search_n = 2131230936;
  public static final int bc_btn_top_send_n = 2131230937;
  public static final int bc_camera_icon = 2131230938;
  public static final int bc_collection_data_text_border = 2131230940;
  public static final int bc_collection_data_text_title_border = 2131230941;
  public static final int bc_create_post_delete_n = 2131230943;
  public static final int bc_create_post_delete_p = 2131230944;
  /**
   * Starts a run of 19 consecutive values, 2131230946 through bc_go_to_arrow at 2131230964.
   * Position arithmetic holds inside it: bc_general_radius_circle_it is the fourth entry, so it
   * holds 2131230946 + 3 = 2131230949.
   */
  public static final int bc_divider_1px_h = 2131230946;
  public static final int bc_download_progressbar = 2131230947;
  public static final int bc_faq_btn_background = 2131230948;
  public static final int bc_general_radius_circle_it = 2131230949;
  public static final int bc_general_radius_connect_cache_background = 2131230950;
  public static final int bc_general_radius_connect_fail_background = 2131230951;
  public static final int bc_general_radius_connect_post_background = 2131230952;
  public static final int bc_general_radius_connect_success_background = 2131230953;
  public static final int bc_general_radius_connect_wait_background = 2131230954;
  public static final int bc_general_radius_demoex_background = 2131230955;
  public static final int bc_general_radius_grey_background_no_border = 2131230956;
  public static final int bc_general_radius_greylight_background_no_border = 2131230957;
  public static final int bc_general_radius_lite_blue_background_no_border = 2131230958;
  public static final int bc_general_radius_lite_yellow_background_no_border = 2131230959;
  public static final int bc_general_radius_new_button_style2_background = 2131230960;
  public static final int bc_general_radius_production_background = 2131230961;
  public static final int bc_general_radius_white_background_no_border = 2131230962;
  public static final int bc_general_text_selector = 2131230963;
  public static final int bc_go_to_arrow = 2131230964;
  public static final int bc_icon_search_n = 2131230967;
  public static final int bc_image_selector_top_bar_btn_back = 2131230971;
  public static final int bc_image_selector_top_bar_btn_back_black = 2131230972;
  public static final int bc_image_selector_top_bar_btn_back_white_y = 2131230973;
  public static final int bc_perfect_logotype = 2131230975;
  public static final int bc_permission_hint_logo = 2131230976;
  public static final int bc_photo_library_icon = 2131230977;
  public static final int bc_post_comment_divider = 2131230978;
  public static final int bc_post_comment_text_background = 2131230979;
  public static final int bc_red_dot = 2131230980;
  public static final int bc_register_btn_selector = 2131230981;
  public static final int bc_search_icon = 2131230982;
  public static final int bc_tab_shadow = 2131230983;
  public static final int bc_topbar_background = 2131230984;
  public static final int bc_topbar_btn = 2131230985;
  public static final int bc_topbar_circle_btn = 2131230986;
  public static final int bc_trending_tag_rounded_mask = 2131230987;
  public static final int bc_updown_shadow = 2131230989;
  public static final int bc_upload_icon = 2131230990;
  public static final int bc_upload_progressbar = 2131230991;
  public static final int bc_usersetting_background_selector = 2131230992;
  public static final int bc_write_post_delete = 2131230993;
  /**
   * The value jumps from 2131230993 to 2131231017 here, a step of 24. Inside this short group the
   * steps are uneven (5, 8, 6, 28, 2), so each value has to be read from its own line.
   */
  public static final int bg_bind_account_button = 2131231017;
  public static final int bg_buy_credit_toast = 2131231022;
  public static final int bg_dialog_save = 2131231030;
  public static final int bg_hotmail_warning = 2131231036;
  public static final int bg_sign_in_successfully = 2131231064;
  public static final int bg_sync_credit = 2131231066;
  public static final int bipa_check_box = 2131231075;
  public static final int bipa_checked = 2131231076;
  public static final int bipa_checked_ycp = 2131231077;
  public static final int bipa_dialog_white_background = 2131231078;
  public static final int bipa_icon = 2131231079;
  public static final int bipa_submit_button_background = 2131231081;
  /**
   * A step of 89 from bipa_submit_button_background (2131231081) precedes this field, and a step
   * of 61 follows it to btn_check_n. The table is sparse across its whole span, not only at group
   * borders.
   */
  public static final int btn_bcshare_more = 2131231170;
  public static final int btn_check_n = 2131231231;
  public static final int btn_check_s = 2131231232;
  /**
   * Five consecutive values, 2131231233 to 2131231237. In character order _checked_mtrl comes
   * before _checked_to_unchecked because 'm' sorts before 't', and the values follow that order.
   */
  public static final int btn_checkbox_check = 2131231233;
  public static final int btn_checkbox_checked_mtrl = 2131231234;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231235;
  public static final int btn_checkbox_unchecked_mtrl = 2131231236;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231237;
  public static final int btn_close = 2131231242;
  public static final int btn_close_dark_n = 2131231244;
  public static final int btn_credit_2arrow = 2131231273;
  public static final int btn_gdpr_check_none_ycp = 2131231355;
  public static final int btn_gdpr_checked_ycp = 2131231356;
  public static final int btn_photo_check = 2131231539;
  public static final int btn_photo_check_none = 2131231540;
  /**
   * Spelling alone fixes the order here. btn_radio_off_mtrl (2131231552) precedes
   * btn_radio_off_to_on_mtrl_animation (2131231554), and the off entries come before the on
   * entries, whatever states the names describe.
   */
  public static final int btn_radio_off_mtrl = 2131231552;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131231554;
  public static final int btn_radio_on_mtrl = 2131231559;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131231561;
  public static final int btn_rating_star_select = 2131231562;
  public static final int btn_rating_star_unselect = 2131231563;
  public static final int btn_top_check_gree_update = 2131231638;
  public static final int btn_ycp_more_dots_dark = 2131231733;
  public static final int btn_ycp_settings_q = 2131231740;
  public static final int btn_ycp_toast_check_green = 2131231744;
  /**
   * A consecutive pair, 2131231745 and 2131231746. btn_ycpsettings_copyid comes after both because
   * '_' sorts before 's', so btn_ycp_ names precede btn_ycps names.
   */
  public static final int btn_ycp_top_back_android_dark = 2131231745;
  public static final int btn_ycp_top_back_dark = 2131231746;
  public static final int btn_ycpsettings_copyid = 2131231751;
  public static final int circle_avatar_background = 2131231828;
  public static final int circle_avatar_background_white = 2131231829;
  public static final int colorbtn_eyeshadow_color_shine = 2131231922;
  /**
   * Starts a run of 19 consecutive values, 2131231934 to 2131231952, that reaches the last sign-in
   * background. Order is by spelling, so the _disabled entries fall between the _dark and _light
   * entries rather than at either end. For example, common_google_signin_btn_icon_disabled is
   * 2131231934 + 5 = 2131231939.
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
  public static final int credit_bubble = 2131231956;
  public static final int credit_hollow_btn_bg = 2131231957;
  public static final int credit_solid_btn_bg = 2131231958;
  /**
   * Six consecutive values, 2131231964 to 2131231969, through detail_btn_gradient. design_ sorts
   * before detail because 's' precedes 't'. The following dialog_bg skips two numbers to
   * 2131231972.
   */
  public static final int design_fab_background = 2131231964;
  public static final int design_ic_visibility = 2131231965;
  public static final int design_ic_visibility_off = 2131231966;
  public static final int design_password_eye = 2131231967;
  public static final int design_snackbar_background = 2131231968;
  public static final int detail_btn_gradient = 2131231969;
  public static final int dialog_bg = 2131231972;
  public static final int edit_text_border = 2131231997;
  /**
   * Preceded by a step of 147 from edit_text_border (2131231997), one of the widest gaps in the
   * table.
   */
  public static final int gdpr_dialog_background = 2131232144;
  public static final int googleg_disabled_color_18 = 2131232156;
  public static final int googleg_standard_color_18 = 2131232157;
  /**
   * Two runs of six sit close together: 2131232182 to 2131232187 for the ic_call entries, then
   * 2131232195 to 2131232200 from ic_mtrl_chip_checked_black to ic_password. Seven numbers between
   * them are unused.
   */
  public static final int ic_call_answer = 2131232182;
  public static final int ic_call_answer_low = 2131232183;
  public static final int ic_call_answer_video = 2131232184;
  public static final int ic_call_answer_video_low = 2131232185;
  public static final int ic_call_decline = 2131232186;
  public static final int ic_call_decline_low = 2131232187;
  public static final int ic_mtrl_chip_checked_black = 2131232195;
  public static final int ic_mtrl_chip_checked_circle = 2131232196;
  public static final int ic_mtrl_chip_close_circle = 2131232197;
  public static final int ic_other_sign_in = 2131232198;
  public static final int ic_passkey = 2131232199;
  public static final int ic_password = 2131232200;
  /**
   * ico_ names follow ic_ names because '_' sorts before 'o'. The value jumps by 50, from
   * 2131232200 to 2131232250.
   */
  public static final int ico_google_avatar = 2131232250;
  public static final int ico_permission_album = 2131232280;
  public static final int ico_signin_google = 2131232297;
  public static final int ico_warning_l = 2131232352;
  public static final int ico_ycp_credit_coin = 2131232358;
  public static final int ico_ycp_credits_pro = 2131232359;
  /**
   * Seven consecutive values, 2131232363 to 2131232369, ending at ico_ycp_signin_email.
   */
  public static final int ico_ycp_launcher_causion_wht = 2131232363;
  public static final int ico_ycp_launcher_nowifi = 2131232364;
  public static final int ico_ycp_lobby_paiduser = 2131232365;
  public static final int ico_ycp_premiumbanner_crown = 2131232366;
  public static final int ico_ycp_settings_useravatar = 2131232367;
  public static final int ico_ycp_settings_useravatar_border = 2131232368;
  public static final int ico_ycp_signin_email = 2131232369;
  /**
   * The widest gap in the table opens here: 2131232369 jumps to 2131232771, a step of 402. No
   * value between those two is used by any field.
   */
  public static final int image_selector_slider_thumb_nodisable_horizontal = 2131232771;
  public static final int image_selector_slider_thumb_nodisable_vertical = 2131232772;
  public static final int image_selector_star = 2131232774;
  /**
   * image_selector_ names sort before img_ because 'a' precedes 'g'. The values keep that order:
   * 2131232774, then 2131232866.
   */
  public static final int img_attios_db_checko = 2131232866;
  public static final int img_challenge_beforeafter_bar_wht = 2131232870;
  public static final int img_ycp_buycredits4more = 2131232907;
  public static final int img_ycpaccount_avatar_camera_android = 2131232911;
  public static final int img_ycpsettins_premium = 2131232912;
  public static final int layer_list_slider_vertical = 2131232984;
  /**
   * A step of 123 from layer_list_slider_vertical (2131232984) precedes this field. The next two
   * values are 2131233110 and 2131233111, so 2131233108 and 2131233109 are unused.
   */
  public static final int mtrl_tabs_default_indicator = 2131233107;
  public static final int my_credits_border = 2131233110;
  public static final int my_credits_gradient = 2131233111;
  public static final int navigation_empty_icon = 2131233113;
  public static final int normal_toast_background = 2131233122;
  /**
   * Starts a run of 13 consecutive values, 2131233124 to 2131233136, ending at
   * notify_panel_notification_icon_bg. notification_ sorts before notify_ because 'i' precedes
   * 'y'. notification_tile_bg is the twelfth entry, so it holds 2131233124 + 11 = 2131233135.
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
   * Four consecutive values, 2131233174 to 2131233177. preference_view_checker precedes
   * preference_view_checker_on because a name that is a prefix of another sorts first.
   */
  public static final int preference_view_alert = 2131233174;
  public static final int preference_view_background = 2131233175;
  public static final int preference_view_checker = 2131233176;
  public static final int preference_view_checker_on = 2131233177;
  /**
   * round_bottom_sheet comes before rounded_dialog_background because '_' sorts before 'e'. The
   * values keep to that order: 2131233218 and 2131233219, then 2131233221.
   */
  public static final int round_bottom_sheet = 2131233218;
  public static final int round_bottom_sheet_black = 2131233219;
  public static final int rounded_dialog_background = 2131233221;
  public static final int rounded_edittext_background = 2131233222;
  public static final int save_button_background = 2131233224;
  public static final int save_button_clickable_background = 2131233225;
  /**
   * Four consecutive values, 2131233269 to 2131233272. send_verification_code_gradient sorts
   * before the send_verification_item entries because 'c' precedes 'i'.
   */
  public static final int send_verification_code_gradient = 2131233269;
  public static final int send_verification_item_selected_gradient = 2131233270;
  public static final int send_verification_item_unselected = 2131233271;
  public static final int send_verification_item_warning = 2131233272;
  public static final int setting_premium_banner_cta_anim_bg = 2131233275;
  public static final int setting_premium_banner_cta_btn_bg = 2131233276;
  /**
   * Five consecutive values, 2131233316 to 2131233320. The order sign_in, sign_out, sign_up comes
   * from comparing 'i', 'o' and 'u' after the shared prefix.
   */
  public static final int sign_in_btn_bg = 2131233316;
  public static final int sign_in_btn_gradient = 2131233317;
  public static final int sign_in_hollow_btn_bg = 2131233318;
  public static final int sign_out_solid_btn_bg = 2131233319;
  public static final int sign_up_with_email_gradient = 2131233320;
  public static final int spinner_alpha = 2131233338;
  public static final int subscribe_now_hollow_btn_bg = 2131233373;
  /**
   * Set between subscribe_now_hollow_btn_bg (2131233373) and tooltip_frame_dark (2131233430), with
   * steps of 19 and 38.
   */
  public static final int test_level_drawable = 2131233392;
  public static final int tooltip_frame_dark = 2131233430;
  public static final int tooltip_frame_light = 2131233431;
  /**
   * Last and highest value, 47 above tooltip_frame_light. A new field placed in name order must
   * get a value between its neighbours' values that no other field uses, or the strict rise and
   * the uniqueness of values no longer hold.
   */
  public static final int ycp_banner_border = 2131233478;
}
