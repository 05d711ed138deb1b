/*
 * Gives names to int values through public static final fields of a final class with no methods.
 * Most fields are initialized where declared, so they are compile-time constants that Java copies
 * into each class that uses them. The rest are left without a value and set by the static block at
 * the end. Those are read from this class at run time and cannot serve as switch case labels.
 */
package app.resources;

public final class StringResources {
  /**
   * Inline constant whose value, 2131820572, is the lowest in this class.
   */
  public static final int FN_STORE_NAME = 2131820572;
  
  public static final int abc_action_bar_home_description = 2131820644;
  
  public static final int abc_action_bar_up_description = 2131820645;
  
  public static final int abc_action_menu_overflow_description = 2131820646;
  
  public static final int abc_action_mode_done = 2131820647;
  
  public static final int abc_activity_chooser_view_see_all = 2131820648;
  
  public static final int abc_activitychooserview_choose_application = 2131820649;
  
  public static final int abc_capital_off = 2131820650;
  
  public static final int abc_capital_on = 2131820651;
  
  public static final int abc_menu_alt_shortcut_label = 2131820652;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131820653;
  
  public static final int abc_menu_delete_shortcut_label = 2131820654;
  
  public static final int abc_menu_enter_shortcut_label = 2131820655;
  
  public static final int abc_menu_function_shortcut_label = 2131820656;
  
  public static final int abc_menu_meta_shortcut_label = 2131820657;
  
  public static final int abc_menu_shift_shortcut_label = 2131820658;
  
  public static final int abc_menu_space_shortcut_label = 2131820659;
  
  public static final int abc_menu_sym_shortcut_label = 2131820660;
  
  public static final int abc_prepend_shortcut_label = 2131820661;
  
  public static final int abc_search_hint = 2131820662;
  
  public static final int abc_searchview_description_clear = 2131820663;
  
  public static final int abc_searchview_description_query = 2131820664;
  
  public static final int abc_searchview_description_search = 2131820665;
  
  public static final int abc_searchview_description_submit = 2131820666;
  
  public static final int abc_searchview_description_voice = 2131820667;
  
  public static final int abc_shareactionprovider_share_with = 2131820668;
  
  public static final int abc_shareactionprovider_share_with_application = 2131820669;
  
  public static final int abc_toolbar_collapse_description = 2131820670;
  
  public static final int androidx_startup = 2131820946;
  
  public static final int app_name = 2131820988;
  
  public static final int bc_cancel = 2131821125;
  
  public static final int bc_check_box = 2131821133;
  
  public static final int bc_check_circle = 2131821134;
  
  public static final int bc_continue = 2131821165;
  
  /**
   * Set to 2131821433 in the static block, one below the inline bc_gdpr_change_content
   * (2131821434). The bc_gdpr_ run from 2131821433 to 2131821441 switches between block-assigned
   * and inline fields from one value to the next. Within it only change_content, disagree,
   * disagree_hint and reject are usable as case labels.
   */
  public static final int bc_gdpr_agree;
  
  public static final int bc_gdpr_change_content = 2131821434;
  
  public static final int bc_gdpr_content_double_change_description;
  
  public static final int bc_gdpr_content_single_change_description;
  
  public static final int bc_gdpr_description;
  
  public static final int bc_gdpr_description_cn_build;
  
  public static final int bc_gdpr_disagree = 2131821439;
  
  public static final int bc_gdpr_disagree_hint = 2131821440;
  
  public static final int bc_gdpr_reject = 2131821441;
  
  public static final int bc_none_gdpr_description;
  
  public static final int bc_url_privacy_policy;
  
  public static final int bc_url_terms_of_service;
  
  public static final int bipa_agree = 2131822448;
  
  public static final int bipa_cancel = 2131822449;
  
  /**
   * bipa_check and bipa_check_cn (2131822450, 2131822451) come from the static block, between the
   * inline bipa_cancel (2131822449) and bipa_continue (2131822452). The run also skips 2131822455
   * before bipa_submit.
   */
  public static final int bipa_check;
  
  public static final int bipa_check_cn;
  
  public static final int bipa_continue = 2131822452;
  
  public static final int bipa_description;
  
  public static final int bipa_description_cn;
  
  public static final int bipa_submit = 2131822456;
  
  public static final int bipa_title = 2131822457;
  
  public static final int call_notification_answer_action = 2131822574;
  
  public static final int call_notification_answer_video_action = 2131822575;
  
  public static final int call_notification_decline_action = 2131822576;
  
  public static final int call_notification_hang_up_action = 2131822577;
  
  public static final int call_notification_incoming_text = 2131822578;
  
  public static final int call_notification_ongoing_text = 2131822579;
  
  public static final int call_notification_screening_text = 2131822580;
  
  public static final int common_google_play_services_unknown_issue = 2131822741;
  
  public static final int define_roundedimageview = 2131822904;
  
  /**
   * Block-assigned 2131823230, which falls between library_roundedimageview_repositoryLink
   * (2131823491) and the earlier define_roundedimageview (2131822904).
   */
  public static final int gdpr_agree_data_collection;
  
  public static final int library_roundedimageview_author = 2131823483;
  
  public static final int library_roundedimageview_authorWebsite = 2131823484;
  
  public static final int library_roundedimageview_isOpenSource = 2131823485;
  
  public static final int library_roundedimageview_libraryDescription = 2131823486;
  
  public static final int library_roundedimageview_libraryName = 2131823487;
  
  public static final int library_roundedimageview_libraryVersion = 2131823488;
  
  public static final int library_roundedimageview_libraryWebsite = 2131823489;
  
  public static final int library_roundedimageview_licenseId = 2131823490;
  
  public static final int library_roundedimageview_repositoryLink = 2131823491;
  
  public static final int perfect_privacy_police = 2131823807;
  
  public static final int pfcommon_notification_channel_name = 2131823831;
  
  public static final int pfcommon_showing_name_ycf = 2131823834;
  
  public static final int pfcommon_showing_name_ycn = 2131823835;
  
  public static final int pfcommon_showing_name_ycp = 2131823836;
  
  public static final int pfcommon_showing_name_ycv = 2131823837;
  
  public static final int pfcommon_showing_name_ymk = 2131823839;
  
  /**
   * Distinct from the inline perfect_privacy_police above despite the similar name. This one is
   * 2131823877, set in the static block; that one is 2131823807.
   */
  public static final int privacy_police;
  
  public static final int search_menu_title = 2131823986;
  
  public static final int status_bar_notification_info_overflow = 2131824381;
  
  public static final int term_of_use;
  
  /**
   * All seven test_ fields are block-assigned, and their values are not consecutive: 2131824430,
   * 2131824431, 2131824471, 2131824511, 2131824543, 2131824573 and 2131824579.
   */
  public static final int test_bc_url_privacy_policy;
  
  public static final int test_bc_url_terms_of_service;
  
  public static final int test_setting_default;
  
  public static final int test_setting_first_launch;
  
  public static final int test_setting_privacy_police;
  
  public static final int test_setting_term_of_service;
  
  public static final int test_setting_tos_and_pp;
  
  static {
    // Each field declared above without a value must be assigned here exactly once, or compilation
    // fails. A new blank final therefore needs its line added here too.
    bc_gdpr_agree = 2131821433;
    bc_gdpr_content_double_change_description = 2131821435;
    bc_gdpr_content_single_change_description = 2131821436;
    bc_gdpr_description = 2131821437;
    bc_gdpr_description_cn_build = 2131821438;
    bc_none_gdpr_description = 2131821741;
    bc_url_privacy_policy = 2131822158;
    bc_url_terms_of_service = 2131822159;
    bipa_check = 2131822450;
    bipa_check_cn = 2131822451;
    bipa_description = 2131822453;
    bipa_description_cn = 2131822454;
    gdpr_agree_data_collection = 2131823230;
    privacy_police = 2131823877;
    term_of_use = 2131824428;
    test_bc_url_privacy_policy = 2131824430;
    test_bc_url_terms_of_service = 2131824431;
    test_setting_default = 2131824471;
    test_setting_first_launch = 2131824511;
    test_setting_privacy_police = 2131824543;
    test_setting_term_of_service = 2131824573;
    // Last assignment, and at 2131824579 the highest value in this class.
    test_setting_tos_and_pp = 2131824579;
  }
}
