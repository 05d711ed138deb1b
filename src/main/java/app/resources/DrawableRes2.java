/*
 * Maps drawable names to fixed int identifiers through public static final fields only, with no
 * methods and no instance state. Most fields are compile-time constants, so other classes compile
 * their values in, and a changed value needs those classes recompiled. Nine fields are blank
 * finals, set in the static initializer at the end and read at run time. Every value is above the
 * largest value in AnimRes, so the two classes never share a number, and no value repeats within
 * this class.
 */
package app.resources;

@SuppressWarnings("ALL")
public final class DrawableRes2 {

	/**
	 * This block runs without a break from 2131230729 here to 2131230807 at abc_vector_test, one
	 * per field in declaration order. That makes 79 fields, so any new value inside that range
	 * would repeat an existing one.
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
	/**
	 * The abc_ic_ icons take 2131230750 through 2131230762, still inside the unbroken run.
	 */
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
	/**
	 * The scrubber, seekbar and spinner fields continue the same run, from 2131230782 to
	 * 2131230791.
	 */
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
	 * The alert_dialog_ values restart at 2131230827, 20 above abc_vector_test, and rise by one to
	 * 2131230836.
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
	 * These three are blank finals, given 2131231075, 2131231076 and 2131231077 in the static
	 * block. Each must be assigned there exactly once before class initialization finishes. An
	 * initializer here as well would not compile, and neither value can be a switch case label.
	 */
	public static final int bipa_check_box;
	public static final int bipa_checked;
	public static final int bipa_checked_ycp;
	/**
	 * 2131231078 directly follows bipa_checked_ycp's 2131231077, so the bipa_ numbers stay in
	 * order. bipa_submit_button_background then skips to 2131231081.
	 */
	public static final int bipa_dialog_white_background = 2131231078;
	public static final int bipa_icon = 2131231079;
	public static final int bipa_submit_button_background = 2131231081;
	/**
	 * Set to 2131231355 and 2131231356 in the static block. These are above btn_check_n's
	 * 2131231231, declared just below, so declaration order and numeric order differ here.
	 */
	public static final int btn_gdpr_check_none_ycp;
	public static final int btn_gdpr_checked_ycp;
	/**
	 * These rise by one from 2131231231 to 2131231237. btn_close_dark_n then jumps to 2131231244.
	 */
	public static final int btn_check_n = 2131231231;
	public static final int btn_check_s = 2131231232;
	public static final int btn_checkbox_check = 2131231233;
	public static final int btn_checkbox_checked_mtrl = 2131231234;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231235;
	public static final int btn_checkbox_unchecked_mtrl = 2131231236;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231237;
	public static final int btn_close_dark_n = 2131231244;
	/**
	 * Blank finals given 2131231539 and 2131231540, which sits just below the radio values that
	 * start at 2131231552.
	 */
	public static final int btn_photo_check;
	public static final int btn_photo_check_none;
	/**
	 * The radio values are spaced unevenly: 2131231552, 2131231554, 2131231559 and 2131231561.
	 */
	public static final int btn_radio_off_mtrl = 2131231552;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131231554;
	public static final int btn_radio_on_mtrl = 2131231559;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131231561;
	public static final int gdpr_dialog_background = 2131232144;
	/**
	 * The six call icons take consecutive values from 2131232182 to 2131232187, in declaration
	 * order.
	 */
	public static final int ic_call_answer = 2131232182;
	public static final int ic_call_answer_low = 2131232183;
	public static final int ic_call_answer_video = 2131232184;
	public static final int ic_call_answer_video_low = 2131232185;
	public static final int ic_call_decline = 2131232186;
	public static final int ic_call_decline_low = 2131232187;
	/**
	 * The slider thumbs take 2131232771 and 2131232772. The next three fields are spaced further
	 * apart, at 2131232866, 2131232870 and 2131232984.
	 */
	public static final int image_selector_slider_thumb_nodisable_horizontal = 2131232771;
	public static final int image_selector_slider_thumb_nodisable_vertical = 2131232772;
	public static final int img_attios_db_checko = 2131232866;
	public static final int img_challenge_beforeafter_bar_wht = 2131232870;
	public static final int layer_list_slider_vertical = 2131232984;
	public static final int normal_toast_background = 2131233122;
	/**
	 * Thirteen notification fields run by one from 2131233124 to 2131233136.
	 * normal_toast_background sits at 2131233122, two below.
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
	/**
	 * Blank finals given 2131233145 and 2131233146. These fall between
	 * notify_panel_notification_icon_bg's 2131233136 and preference_view_alert's 2131233174, so
	 * numeric order holds around them.
	 */
	public static final int overscroll_edge_h;
	public static final int overscroll_glow_h;
	/**
	 * The four preference_view_ fields take 2131233174 through 2131233177.
	 */
	public static final int preference_view_alert = 2131233174;
	public static final int preference_view_background = 2131233175;
	public static final int preference_view_checker = 2131233176;
	public static final int preference_view_checker_on = 2131233177;
	/**
	 * The last fields are spaced apart and end with the tooltip pair at 2131233430 and 2131233431,
	 * the highest values in the class.
	 */
	public static final int spinner_alpha = 2131233338;
	public static final int test_level_drawable = 2131233392;
	public static final int tooltip_frame_dark = 2131233430;
	public static final int tooltip_frame_light = 2131233431;

	static {
		// Runs once, when the class is initialized. The first read of any of these nine fields
		// triggers it, while reads of the constant fields do not. The compiler does not check
		// these values against the others for repeats.
		bipa_check_box = 2131231075;
		bipa_checked = 2131231076;
		bipa_checked_ycp = 2131231077;
		// 2131231355 and 2131231356 are not used by any other field in this class.
		btn_gdpr_check_none_ycp = 2131231355;
		btn_gdpr_checked_ycp = 2131231356;
		// btn_photo_check and btn_photo_check_none get consecutive values.
		btn_photo_check = 2131231539;
		btn_photo_check_none = 2131231540;
		// These are the last two assignments, and both values lie inside the
		// notification-to-preference gap.
		overscroll_edge_h = 2131233145;
		overscroll_glow_h = 2131233146;
	}
}
