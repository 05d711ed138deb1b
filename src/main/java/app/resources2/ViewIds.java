/*
 * Holds named int constants and nothing else: no methods, no instance state and no logic. Callers
 * read them statically, for example ViewIds.title, and get back a fixed number. The constants fall
 * into two runs, each in ASCII name order with values that strictly rise along with the names. The
 * two runs draw on one shared span of numbers, from 2131361792 (ADD) to 2131365304 (x_right), so
 * the runs interleave by value.
 */
package app.resources2;

/**
 * Declared final, so it can't be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, but every field is static and an instance carries nothing. Each field is a
 * static final int set from a literal, which makes it a constant variable. The compiler copies the
 * number into every class that reads it, so changing a value here has no effect on already
 * compiled readers until they are rebuilt. Being constant expressions, these fields also work as
 * switch case labels.
 */
public final class ViewIds {
    /**
     * The upper-case names open this run because ASCII sorts capitals before lower-case letters.
     * ADD (2131361792) and add (2131362080) are separate constants whose names differ only in
     * case, and they hold different numbers.
     */
    public static final int ADD = 2131361792;
    public static final int CLEAR = 2131361815;
    /**
     * CropOverlayView sorts after CLEAR because 'L' (76) comes before 'r' (114) in ASCII. Its
     * value, 2131361821, still rises past CLEAR's 2131361815, keeping values in step with the name
     * order.
     */
    public static final int CropOverlayView = 2131361821;
    public static final int DARKEN = 2131361823;
    /**
     * DST through DST_OVER hold consecutive values, 2131361824 to 2131361828. A reader mapping one
     * of these back to a name must compare exact values rather than rely on the order.
     */
    public static final int DST = 2131361824;
    public static final int DST_ATOP = 2131361825;
    public static final int DST_IN = 2131361826;
    public static final int DST_OUT = 2131361827;
    public static final int DST_OVER = 2131361828;
    /**
     * A mixed-case name is ordered by ASCII like the rest. Its 2131361873 fits between DST_OVER
     * (2131361828) and LIGHTEN (2131361880).
     */
    public static final int ImageView_image = 2131361873;
    public static final int LIGHTEN = 2131361880;
    /**
     * MULTIPLY (2131361889) and multiply (2131364025) are distinct constants. Code that matches
     * one does not match the other.
     */
    public static final int MULTIPLY = 2131361889;
    public static final int NO_DEBUG = 2131361925;
    public static final int OVERLAY = 2131361943;
    /**
     * SCREEN (2131361969) and screen (2131364501) differ only in case and carry different numbers.
     */
    public static final int SCREEN = 2131361969;
    public static final int SHOW_ALL = 2131361971;
    public static final int SHOW_PATH = 2131361972;
    public static final int SHOW_PROGRESS = 2131361973;
    /**
     * SRC through SRC_OVER run consecutively from 2131361974 to 2131361978. SRC_ATOP, SRC_IN and
     * SRC_OVER have lower-case twins src_atop, src_in and src_over with separate values.
     */
    public static final int SRC = 2131361974;
    public static final int SRC_ATOP = 2131361975;
    public static final int SRC_IN = 2131361976;
    public static final int SRC_OUT = 2131361977;
    public static final int SRC_OVER = 2131361978;
    /**
     * XOR (2131361995) closes the upper-case names. The lower-case names start just above it with
     * accelerate at 2131361998.
     */
    public static final int XOR = 2131361995;
    public static final int accelerate = 2131361998;
    public static final int accessibility_action_clickable_span = 2131362000;
    /**
     * The numbered actions follow string order, not numeric order: _0 is 2131362001, _1 is
     * 2131362002, _10 is 2131362003 and _2 is 2131362013. Adding an index to _0 to reach action n
     * therefore fails: _0 + 2 = 2131362003 is _10, not _2.
     */
    public static final int accessibility_custom_action_0 = 2131362001;
    public static final int accessibility_custom_action_1 = 2131362002;
    public static final int accessibility_custom_action_10 = 2131362003;
    public static final int accessibility_custom_action_11 = 2131362004;
    public static final int accessibility_custom_action_12 = 2131362005;
    public static final int accessibility_custom_action_13 = 2131362006;
    public static final int accessibility_custom_action_14 = 2131362007;
    public static final int accessibility_custom_action_15 = 2131362008;
    public static final int accessibility_custom_action_16 = 2131362009;
    public static final int accessibility_custom_action_17 = 2131362010;
    public static final int accessibility_custom_action_18 = 2131362011;
    public static final int accessibility_custom_action_19 = 2131362012;
    /**
     * Because of string ordering, _2 comes right after _19. Its value, 2131362013, is one more
     * than _19's 2131362012.
     */
    public static final int accessibility_custom_action_2 = 2131362013;
    public static final int accessibility_custom_action_20 = 2131362014;
    public static final int accessibility_custom_action_21 = 2131362015;
    public static final int accessibility_custom_action_22 = 2131362016;
    public static final int accessibility_custom_action_23 = 2131362017;
    public static final int accessibility_custom_action_24 = 2131362018;
    public static final int accessibility_custom_action_25 = 2131362019;
    public static final int accessibility_custom_action_26 = 2131362020;
    public static final int accessibility_custom_action_27 = 2131362021;
    public static final int accessibility_custom_action_28 = 2131362022;
    public static final int accessibility_custom_action_29 = 2131362023;
    /**
     * _3 (2131362024) sits between _29 and _30. The last one, _9 at 2131362032, is the highest of
     * the 32 numbered actions.
     */
    public static final int accessibility_custom_action_3 = 2131362024;
    public static final int accessibility_custom_action_30 = 2131362025;
    public static final int accessibility_custom_action_31 = 2131362026;
    public static final int accessibility_custom_action_4 = 2131362027;
    public static final int accessibility_custom_action_5 = 2131362028;
    public static final int accessibility_custom_action_6 = 2131362029;
    public static final int accessibility_custom_action_7 = 2131362030;
    public static final int accessibility_custom_action_8 = 2131362031;
    public static final int accessibility_custom_action_9 = 2131362032;
    /**
     * accountManagementLayout (2131362036) and accountManagerLayout (2131362038) differ by a few
     * letters and are separate constants, so a typo selects a different number rather than failing
     * to compile.
     */
    public static final int accountManagementItem = 2131362035;
    public static final int accountManagementLayout = 2131362036;
    public static final int accountManagementTitle = 2131362037;
    public static final int accountManagerLayout = 2131362038;
    /**
     * Neighbours are not always one apart: actionDownUp is 2131362044 and the next name, actionUp,
     * is 2131362047. Only the order of values is kept, not their spacing.
     */
    public static final int actionDown = 2131362043;
    public static final int actionDownUp = 2131362044;
    public static final int actionUp = 2131362047;
    public static final int action_bar = 2131362048;
    public static final int action_bar_activity_content = 2131362049;
    public static final int action_bar_container = 2131362050;
    public static final int action_bar_root = 2131362051;
    public static final int action_bar_spinner = 2131362052;
    public static final int action_bar_subtitle = 2131362053;
    public static final int action_bar_title = 2131362054;
    public static final int action_container = 2131362055;
    public static final int action_context_bar = 2131362056;
    public static final int action_divider = 2131362057;
    public static final int action_image = 2131362058;
    public static final int action_menu_divider = 2131362059;
    public static final int action_menu_presenter = 2131362060;
    public static final int action_mode_bar = 2131362061;
    public static final int action_mode_bar_stub = 2131362062;
    public static final int action_mode_close_button = 2131362063;
    public static final int action_text = 2131362064;
    public static final int actions = 2131362067;
    public static final int activity_chooser_view_content = 2131362069;
    /**
     * The lower-case twin of ADD. Its 2131362080 falls between activity_chooser_view_content
     * (2131362069) and adjust_height (2131362097).
     */
    public static final int add = 2131362080;
    public static final int adjust_height = 2131362097;
    public static final int adjust_width = 2131362098;
    public static final int agree_btn = 2131362104;
    public static final int agree_btn_kor = 2131362105;
    public static final int agree_btn_text = 2131362106;
    public static final int agree_check_box = 2131362107;
    /**
     * alertDialog_background (2131362128), dialogBackground (2131363101) and dialog_background
     * (2131363112) are three distinct constants with similar names.
     */
    public static final int alertDialog_background = 2131362128;
    public static final int alertDialog_buttonNegative = 2131362129;
    public static final int alertDialog_buttonNeutral = 2131362130;
    public static final int alertDialog_buttonPositive = 2131362131;
    public static final int alertDialog_buttonsContainer = 2131362132;
    public static final int alertDialog_checkbox = 2131362133;
    public static final int alertDialog_checkbox_message = 2131362134;
    public static final int alertDialog_spinner = 2131362136;
    public static final int alertDialog_text = 2131362137;
    public static final int alertDialog_title = 2131362138;
    /**
     * alertTitle sorts after the alertDialog_ names because 'D' precedes 'T', and before
     * alert_dialog_input_edit_text because 'T' (84) precedes '_' (95).
     */
    public static final int alertTitle = 2131362139;
    public static final int alert_dialog_input_edit_text = 2131362140;
    public static final int aligned = 2131362142;
    public static final int allStates = 2131362144;
    public static final int alwaysScroll = 2131362148;
    public static final int animateToEnd = 2131362154;
    public static final int animateToStart = 2131362155;
    public static final int antiClockwise = 2131362169;
    public static final int anticipate = 2131362170;
    public static final int asConfigured = 2131362184;
    public static final int async = 2131362186;
    public static final int auto = 2131362187;
    public static final int autoComplete = 2131362188;
    public static final int autoCompleteToEnd = 2131362189;
    public static final int autoCompleteToStart = 2131362190;
    public static final int auto_fit = 2131362193;
    /**
     * automatic (2131362196) is followed in value by avatarPhoto (2131362199) from the second run,
     * before baseline (2131362271) here.
     */
    public static final int automatic = 2131362196;
    public static final int baseline = 2131362271;
    /**
     * bc_goto_right_text_hint (2131362288) and item_goto_right_text (2131363712) share most of a
     * name but are unrelated values.
     */
    public static final int bc_goto_right_text_hint = 2131362288;
    public static final int bestChoice = 2131362341;
    public static final int bevel = 2131362347;
    public static final int bipa_dialog = 2131362357;
    public static final int blocking = 2131362374;
    public static final int bottom = 2131362378;
    public static final int bounce = 2131362419;
    public static final int browser_actions_header_text = 2131362442;
    public static final int browser_actions_menu_item_icon = 2131362443;
    public static final int browser_actions_menu_item_text = 2131362444;
    public static final int browser_actions_menu_items = 2131362445;
    public static final int browser_actions_menu_view = 2131362446;
    public static final int buttonPanel = 2131362472;
    public static final int callMeasure = 2131362479;
    public static final int cancel_btn = 2131362556;
    public static final int carryVelocity = 2131362565;
    public static final int center = 2131362581;
    public static final int chain = 2131362591;
    public static final int chain2 = 2131362592;
    public static final int checkCircle = 2131362597;
    public static final int checkOption = 2131362598;
    /**
     * check_collection sorts between checkOption and checkbox because '_' (95) falls between the
     * capitals and the lower-case letters. The values 2131362599 and 2131362601 keep pace with
     * that order.
     */
    public static final int check_collection = 2131362599;
    public static final int checkbox = 2131362601;
    public static final int checked = 2131362602;
    public static final int checked_privacy_text = 2131362603;
    public static final int chronometer = 2131362613;
    public static final int clamp = 2131362632;
    public static final int clockwise = 2131362638;
    public static final int closest = 2131362646;
    /**
     * constraint (2131362806) and match_constraint (2131363948) are separate. The same holds for
     * the other bare words that also end a longer name, such as end and dragEnd.
     */
    public static final int constraint = 2131362806;
    public static final int container = 2131362816;
    public static final int contentPanel = 2131362819;
    public static final int continuousVelocity = 2131362827;
    public static final int coordinator = 2131362828;
    public static final int cos = 2131362830;
    public static final int currentState = 2131362983;
    public static final int custom = 2131362985;
    public static final int customPanel = 2131362987;
    public static final int custom_toast_container = 2131362991;
    public static final int dark = 2131363000;
    public static final int dataBinding = 2131363001;
    public static final int decelerate = 2131363005;
    public static final int decelerateAndComplete = 2131363006;
    public static final int decor_content_parent = 2131363007;
    public static final int default_activity_button = 2131363010;
    public static final int deltaRelative = 2131363024;
    public static final int design_bottom_sheet = 2131363031;
    public static final int design_menu_item_action_area = 2131363032;
    public static final int design_menu_item_action_area_stub = 2131363033;
    public static final int design_menu_item_text = 2131363034;
    public static final int design_navigation_view = 2131363035;
    /**
     * dialogBackground precedes dialog_background because 'B' (66) is below '_' (95). Their values
     * 2131363101 and 2131363112 rise in the same order.
     */
    public static final int dialogBackground = 2131363101;
    public static final int dialog_background = 2131363112;
    public static final int dialog_button = 2131363113;
    public static final int dialog_message = 2131363116;
    public static final int disabled = 2131363129;
    public static final int disagree_btn = 2131363130;
    public static final int disagree_btn_text = 2131363131;
    public static final int dragAnticlockwise = 2131363170;
    public static final int dragClockwise = 2131363171;
    public static final int dragDown = 2131363172;
    public static final int dragEnd = 2131363173;
    public static final int dragLeft = 2131363174;
    public static final int dragRight = 2131363175;
    public static final int dragStart = 2131363176;
    public static final int dragUp = 2131363177;
    public static final int dummyView = 2131363186;
    public static final int easeIn = 2131363193;
    public static final int easeInOut = 2131363194;
    public static final int easeOut = 2131363195;
    public static final int east = 2131363196;
    public static final int edit_query = 2131363219;
    public static final int edit_text_id = 2131363220;
    public static final int end = 2131363290;
    public static final int expand_activities_button = 2131363358;
    public static final int expanded_menu = 2131363359;
    /**
     * fill and filled are distinct entries: fill is 2131363443, and filled comes after the four
     * fill_ names at 2131363450.
     */
    public static final int fill = 2131363443;
    public static final int fill_height_auto_width = 2131363444;
    public static final int fill_width_align_top = 2131363447;
    public static final int fill_width_and_crop = 2131363448;
    public static final int fill_width_auto_height = 2131363449;
    public static final int filled = 2131363450;
    public static final int fit_center_rotate = 2131363488;
    public static final int fixed = 2131363489;
    public static final int flip = 2131363496;
    public static final int forever = 2131363500;
    public static final int fragment_container_view_tag = 2131363512;
    public static final int frost = 2131363553;
    public static final int ghost_view = 2131363566;
    public static final int glide_custom_view_target_tag = 2131363570;
    public static final int gone = 2131363572;
    public static final int group_divider = 2131363586;
    public static final int hardware = 2131363600;
    public static final int hide_ime_id = 2131363606;
    public static final int home = 2131363616;
    public static final int honorRequest = 2131363619;
    public static final int horizontal = 2131363620;
    public static final int horizontal_only = 2131363622;
    public static final int icon = 2131363635;
    public static final int icon_group = 2131363638;
    public static final int icon_only = 2131363639;
    public static final int ig_hash_tag_text = 2131363642;
    public static final int ignore = 2131363643;
    public static final int ignoreRequest = 2131363644;
    public static final int image = 2131363645;
    public static final int immediateStop = 2131363664;
    public static final int included = 2131363666;
    public static final int info = 2131363670;
    public static final int invisible = 2131363685;
    public static final int italic = 2131363688;
    public static final int item_disable_mask = 2131363707;
    public static final int item_goto_alert = 2131363710;
    public static final int item_goto_left_text = 2131363711;
    public static final int item_goto_right_text = 2131363712;
    public static final int item_icon_image = 2131363713;
    public static final int item_selected_image = 2131363722;
    public static final int item_switch = 2131363724;
    public static final int item_touch_helper_previous_elevation = 2131363725;
    public static final int jumpToEnd = 2131363727;
    public static final int jumpToStart = 2131363728;
    public static final int labeled = 2131363731;
    public static final int layout = 2131363762;
    public static final int left = 2131363764;
    public static final int left_padding = 2131363767;
    public static final int light = 2131363777;
    /**
     * line1 and line3 are adjacent in value, 2131363779 and 2131363780, so the digit in a name
     * says nothing about the number.
     */
    public static final int line1 = 2131363779;
    public static final int line3 = 2131363780;
    public static final int linear = 2131363783;
    public static final int listMode = 2131363786;
    public static final int list_item = 2131363790;
    public static final int loadingPanel = 2131363846;
    public static final int lottie_layer_name = 2131363892;
    /**
     * mailWarningSuggestion (2131363895) sits in value between mailWarningDescription (2131363894)
     * and mailWarningTitle (2131363896) from the second run.
     */
    public static final int mailWarningSuggestion = 2131363895;
    public static final int masked = 2131363947;
    public static final int match_constraint = 2131363948;
    public static final int match_parent = 2131363949;
    public static final int message = 2131363974;
    public static final int middle = 2131363975;
    public static final int mini = 2131363977;
    public static final int mirror = 2131363978;
    public static final int miter = 2131363979;
    public static final int motion_base = 2131363996;
    public static final int mtrl_child_content_container = 2131364007;
    public static final int mtrl_internal_children_alpha_tag = 2131364008;
    public static final int multipleChoice = 2131364023;
    public static final int multiply = 2131364025;
    public static final int myCreditLayout = 2131364026;
    public static final int navigation_header_container = 2131364048;
    public static final int neverCompleteToEnd = 2131364054;
    public static final int neverCompleteToStart = 2131364055;
    public static final int noState = 2131364062;
    public static final int no_resize = 2131364065;
    public static final int none = 2131364068;
    public static final int normal = 2131364070;
    public static final int north = 2131364074;
    public static final int notification_background = 2131364080;
    public static final int notification_main_column = 2131364081;
    public static final int notification_main_column_container = 2131364082;
    public static final int off = 2131364084;
    public static final int on = 2131364091;
    public static final int onAttachStateChangeListener = 2131364092;
    public static final int onDateChanged = 2131364093;
    public static final int onTouch = 2131364095;
    public static final int outline = 2131364116;
    public static final int oval = 2131364118;
    public static final int overshoot = 2131364120;
    public static final int packed = 2131364121;
    public static final int parallax = 2131364154;
    public static final int parent = 2131364156;
    public static final int parentPanel = 2131364157;
    public static final int parentRelative = 2131364158;
    public static final int parent_matrix = 2131364159;
    public static final int path = 2131364161;
    public static final int pathRelative = 2131364162;
    public static final int percent = 2131364177;
    public static final int pf_dialog_body = 2131364189;
    public static final int pin = 2131364221;
    public static final int position = 2131364234;
    public static final int postLayout = 2131364239;
    public static final int preference_view = 2131364248;
    /**
     * premiumBannerLayout (2131364253) and premiumBannerSubscribedLayout (2131364257) fill gaps
     * left by the second run's premiumBanner names at 2131364252, 2131364254 to 2131364256, and
     * 2131364258.
     */
    public static final int premiumBannerLayout = 2131364253;
    public static final int premiumBannerSubscribedLayout = 2131364257;
    public static final int privacy_policy_btn = 2131364287;
    public static final int privacy_term_title = 2131364288;
    /**
     * profileAccLayout (2131364333) and profileLayout (2131364338) interleave with the second
     * run's profile names, which cover 2131364334 to 2131364343 apart from 2131364338.
     */
    public static final int profileAccLayout = 2131364333;
    public static final int profileLayout = 2131364338;
    public static final int progress_circular = 2131364353;
    public static final int progress_horizontal = 2131364354;
    public static final int radio = 2131364376;
    public static final int radio_button = 2131364377;
    public static final int radio_group = 2131364378;
    public static final int rectangle = 2131364392;
    public static final int rectangles = 2131364393;
    public static final int relativeLayout = 2131364401;
    public static final int repeat = 2131364416;
    public static final int report_drawn = 2131364417;
    public static final int restart = 2131364434;
    public static final int restoreItem = 2131364435;
    public static final int restoreLayout = 2131364436;
    public static final int restoreTitle = 2131364437;
    public static final int reverse = 2131364448;
    public static final int reverseSawtooth = 2131364449;
    public static final int right = 2131364450;
    public static final int right_icon = 2131364453;
    public static final int right_padding = 2131364454;
    public static final int right_side = 2131364456;
    public static final int round = 2131364469;
    public static final int rowHeight = 2131364471;
    public static final int save_non_transition_alpha = 2131364482;
    public static final int sawtooth = 2131364491;
    public static final int screen = 2131364501;
    public static final int scrollIndicatorDown = 2131364503;
    public static final int scrollIndicatorUp = 2131364504;
    public static final int scrollable = 2131364509;
    public static final int search_badge = 2131364511;
    public static final int search_bar = 2131364512;
    public static final int search_button = 2131364513;
    public static final int search_close_btn = 2131364514;
    public static final int search_edit_frame = 2131364515;
    public static final int search_go_btn = 2131364516;
    public static final int search_mag_icon = 2131364517;
    public static final int search_plate = 2131364518;
    public static final int search_src_text = 2131364519;
    public static final int search_voice_btn = 2131364520;
    public static final int select_dialog_listview = 2131364547;
    public static final int selected = 2131364549;
    public static final int sharedValueSet = 2131364662;
    public static final int sharedValueUnset = 2131364663;
    public static final int shortcut = 2131364701;
    /**
     * signUpWithEmailBtnIcon (2131364720) and signUpWithGoogleBtnIcon (2131364722) alternate with
     * the second run's signUpWithEmailBtn (2131364719) and signUpWithGoogleBtn (2131364721). A
     * button and its icon name therefore resolve to different numbers.
     */
    public static final int signUpWithEmailBtnIcon = 2131364720;
    public static final int signUpWithGoogleBtnIcon = 2131364722;
    public static final int sin = 2131364732;
    public static final int singleChoice = 2131364733;
    public static final int skipped = 2131364793;
    public static final int snackbar_action = 2131364831;
    public static final int snackbar_text = 2131364832;
    public static final int software = 2131364837;
    public static final int south = 2131364840;
    public static final int spacer = 2131364841;
    public static final int spacingHeight = 2131364842;
    public static final int spacingWidthUniform = 2131364843;
    public static final int special_effects_controller_view_tag = 2131364847;
    public static final int spline = 2131364851;
    public static final int split_action_bar = 2131364852;
    public static final int spread = 2131364861;
    public static final int spread_inside = 2131364862;
    public static final int spring = 2131364863;
    public static final int square = 2131364866;
    public static final int square_by_height = 2131364867;
    public static final int square_by_width = 2131364868;
    /**
     * These three lower-case names hold 2131364869 to 2131364871 and are independent of SRC_ATOP,
     * SRC_IN and SRC_OVER.
     */
    public static final int src_atop = 2131364869;
    public static final int src_in = 2131364870;
    public static final int src_over = 2131364871;
    public static final int standard = 2131364872;
    public static final int start = 2131364877;
    public static final int startHorizontal = 2131364880;
    public static final int startVertical = 2131364882;
    public static final int staticLayout = 2131364890;
    public static final int staticPostLayout = 2131364891;
    public static final int stop = 2131364909;
    public static final int stretch = 2131364910;
    public static final int submenuarrow = 2131364915;
    public static final int submit_area = 2131364916;
    public static final int subtitle = 2131364928;
    public static final int tabMode = 2131364943;
    /**
     * The tag_ names run in two consecutive stretches: 2131364950 to 2131364953, then 2131364958
     * to 2131364966. As elsewhere, values follow name order.
     */
    public static final int tag_accessibility_actions = 2131364950;
    public static final int tag_accessibility_clickable_spans = 2131364951;
    public static final int tag_accessibility_heading = 2131364952;
    public static final int tag_accessibility_pane_title = 2131364953;
    public static final int tag_on_apply_window_listener = 2131364958;
    public static final int tag_on_receive_content_listener = 2131364959;
    public static final int tag_on_receive_content_mime_types = 2131364960;
    public static final int tag_screen_reader_focusable = 2131364961;
    public static final int tag_state_description = 2131364962;
    public static final int tag_transition_group = 2131364963;
    public static final int tag_unhandled_key_event_manager = 2131364964;
    public static final int tag_unhandled_key_listeners = 2131364965;
    public static final int tag_window_insets_animation_callback = 2131364966;
    public static final int terms_of_use_btn = 2131364979;
    /**
     * text (2131365000) and text2 (2131365001) are consecutive. The suffix 2 only affects sort
     * order.
     */
    public static final int text = 2131365000;
    public static final int text2 = 2131365001;
    public static final int textSpacerNoButtons = 2131365006;
    public static final int textSpacerNoTitle = 2131365007;
    public static final int textWatcher = 2131365017;
    public static final int textinput_counter = 2131365025;
    public static final int textinput_error = 2131365026;
    public static final int textinput_helper_text = 2131365027;
    public static final int time = 2131365046;
    public static final int title = 2131365058;
    public static final int titleDividerNoCustom = 2131365060;
    public static final int title_template = 2131365063;
    public static final int toastText = 2131365066;
    public static final int top = 2131365080;
    public static final int topPanel = 2131365086;
    public static final int touch_outside = 2131365122;
    /**
     * The transition_ names hold the consecutive values 2131365127 to 2131365131 in name order.
     */
    public static final int transition_current_scene = 2131365127;
    public static final int transition_layout_save = 2131365128;
    public static final int transition_position = 2131365129;
    public static final int transition_scene_layoutid_cache = 2131365130;
    public static final int transition_transform = 2131365131;
    public static final int triangle = 2131365133;
    public static final int unchecked = 2131365168;
    public static final int uniform = 2131365173;
    public static final int unlabeled = 2131365177;
    public static final int up = 2131365181;
    /**
     * verificationCodeText (2131365192) falls between the second run's verificationCodeLayout
     * (2131365191) and verificationCodeWarningText (2131365193).
     */
    public static final int verificationCodeText = 2131365192;
    public static final int vertical = 2131365194;
    public static final int vertical_only = 2131365203;
    public static final int viewBar = 2131365251;
    public static final int view_offset_helper = 2131365253;
    public static final int view_transition = 2131365254;
    /**
     * The view_tree_ entries occupy the unbroken span 2131365255 to 2131365259, following
     * view_transition at 2131365254.
     */
    public static final int view_tree_disjoint_parent = 2131365255;
    public static final int view_tree_lifecycle_owner = 2131365256;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131365257;
    public static final int view_tree_saved_state_registry_owner = 2131365258;
    public static final int view_tree_view_model_store_owner = 2131365259;
    public static final int visible = 2131365266;
    public static final int visible_removing_fragment_view_tag = 2131365267;
    public static final int waiting_cursor_icon = 2131365270;
    /**
     * warningBanner (2131365273) is followed in value by warningIcon (2131365274) and warningText
     * (2131365275) in the second run.
     */
    public static final int warningBanner = 2131365273;
    public static final int west = 2131365287;
    public static final int wide = 2131365291;
    public static final int wrap = 2131365297;
    public static final int wrap_content = 2131365298;
    public static final int wrap_content_constrained = 2131365299;
    public static final int x_left = 2131365303;
    /**
     * x_right, at 2131365304, is the largest value in the class. It sits 16118343 below
     * Integer.MAX_VALUE (2147483647), so all values stay positive as ints.
     */
    public static final int x_right = 2131365304;

    /**
     * The second run starts over at the letter a and is sorted on its own. Its values fall inside
     * the first run's span, for example avatarPhoto (2131362199) sits between automatic
     * (2131362196) and baseline (2131362271). A value added to either run can therefore land next
     * to, or on, a number used in the other.
     */
    public static final int avatarPhoto = 2131362199;
    public static final int avatarPlaceholder = 2131362200;
    public static final int bannerArea = 2131362240;
    public static final int bannerEndPadding = 2131362245;
    public static final int bannerStartPadding = 2131362254;
    public static final int bindAccountAvatar = 2131362351;
    public static final int bindAccountAvatarImageView = 2131362352;
    /**
     * The bindAccount names take the consecutive values 2131362351 to 2131362356 in name order.
     */
    public static final int bindAccountButton = 2131362353;
    public static final int bindAccountDescription = 2131362354;
    public static final int bindAccountEmail = 2131362355;
    public static final int bindAccountTitle = 2131362356;
    public static final int bullet = 2131362462;
    public static final int buyCreditToastText = 2131362476;
    public static final int categoryText = 2131362577;
    public static final int changeAvatarButton = 2131362594;
    public static final int changeEmailBtn = 2131362595;
    /**
     * contactUsLayout (2131362814) and contactUsText (2131362815) lie just below container
     * (2131362816) in the first run. content (2131362818) lies just below contentPanel
     * (2131362819).
     */
    public static final int contactUsLayout = 2131362814;
    public static final int contactUsText = 2131362815;
    public static final int content = 2131362818;
    public static final int continueBtn = 2131362822;
    public static final int countdownTimerText = 2131362834;
    /**
     * The credit names from creditCardView to creditValueText run unbroken from 2131362952 to
     * 2131362967. creditValue, creditValueLabel and creditValueText are three distinct constants.
     */
    public static final int creditCardView = 2131362952;
    public static final int creditCoinIcon = 2131362953;
    public static final int creditDetail = 2131362954;
    public static final int creditHistoryListLayout = 2131362955;
    public static final int creditHistoryScrollView = 2131362956;
    public static final int creditIcon = 2131362957;
    public static final int creditLoadingIcon = 2131362958;
    public static final int creditLoadingProgress = 2131362959;
    public static final int creditLoadingText = 2131362960;
    public static final int creditQuestion = 2131362961;
    public static final int creditSettingsCloseBtn = 2131362962;
    public static final int creditTitle = 2131362963;
    public static final int creditTitleLayout = 2131362964;
    public static final int creditValue = 2131362965;
    public static final int creditValueLabel = 2131362966;
    public static final int creditValueText = 2131362967;
    public static final int currentCreditsLayout = 2131362982;
    public static final int date = 2131363002;
    public static final int deleteAccountBtn = 2131363013;
    public static final int description = 2131363029;
    public static final int detailArrowIcon = 2131363039;
    public static final int dialogTitle = 2131363110;
    public static final int displayNameInput = 2131363142;
    public static final int displayNameLabel = 2131363143;
    public static final int divider = 2131363149;
    /**
     * The email names are consecutive, 2131363270 to 2131363274, and sort by the letter after the
     * shared prefix.
     */
    public static final int emailBackBtn = 2131363270;
    public static final int emailEditText = 2131363271;
    public static final int emailInfo = 2131363272;
    public static final int emailInfoLayout = 2131363273;
    public static final int emailWarningText = 2131363274;
    public static final int expireDate = 2131363360;
    public static final int fragmentContainer = 2131363508;
    public static final int googleInfo = 2131363574;
    public static final int googleInfoLayout = 2131363575;
    public static final int gotItBtn = 2131363576;
    public static final int gotItBtnText = 2131363577;
    public static final int historyListLayout = 2131363612;
    public static final int historyLoadingProgress = 2131363613;
    public static final int iconAtTheEnd = 2131363636;
    public static final int loginInfoText = 2131363854;
    public static final int logoutEmailBtn = 2131363857;
    public static final int logoutGoogleBtn = 2131363858;
    public static final int mailWarningDescription = 2131363894;
    public static final int mailWarningTitle = 2131363896;
    public static final int mainLayout = 2131363900;
    public static final int negativeBtn = 2131364049;
    /**
     * payAsYouGo and paysAsYouGo differ by one letter and name separate constants. payAsYouGoValue
     * is 2131364170, while paysAsYouGoValue is 2131364175.
     */
    public static final int payAsYouGoCreditsLabel = 2131364168;
    public static final int payAsYouGoDetailText = 2131364169;
    public static final int payAsYouGoValue = 2131364170;
    public static final int paysAsYouGoBtn = 2131364171;
    public static final int paysAsYouGoGuideLine = 2131364172;
    public static final int paysAsYouGoLayout = 2131364173;
    public static final int paysAsYouGoTitle = 2131364174;
    /**
     * Not an alias for payAsYouGoValue: it holds 2131364175, the top of the paysAsYouGo stretch
     * that starts at 2131364171.
     */
    public static final int paysAsYouGoValue = 2131364175;
    public static final int photoLabel = 2131364196;
    public static final int positiveBtn = 2131364235;
    public static final int preferenceItemsLayout = 2131364246;
    public static final int preferenceListLayout = 2131364247;
    /**
     * Jumps in value here, from 2131364252 to 2131364254 and from 2131364256 to 2131364258, are
     * taken by premiumBannerLayout and premiumBannerSubscribedLayout in the first run.
     */
    public static final int premiumBannerAppName = 2131364252;
    public static final int premiumBannerPP = 2131364254;
    public static final int premiumBannerPlanText = 2131364255;
    public static final int premiumBannerPremiumDesc = 2131364256;
    public static final int premiumBannerToS = 2131364258;
    public static final int proIcon = 2131364289;
    /**
     * These profile values skip 2131364338, which belongs to profileLayout in the first run.
     */
    public static final int profileAccType = 2131364334;
    public static final int profileAccTypeLayout = 2131364335;
    public static final int profileAvatar = 2131364336;
    public static final int profileCancelButton = 2131364337;
    public static final int profileLoadingProgress = 2131364339;
    public static final int profileNameOrEmail = 2131364340;
    public static final int profileSaveButton = 2131364341;
    public static final int profileSubLayout = 2131364342;
    public static final int profileVerifyEmail = 2131364343;
    public static final int registerDescriptionText = 2131364398;
    public static final int resendVerificationCodeBtn = 2131364418;
    public static final int scrollView = 2131364507;
    public static final int sendVerificationCodeBtn = 2131364558;
    public static final int settingPremiumCtaBtn = 2131364568;
    public static final int settingPremiumCtaShine = 2131364569;
    public static final int settingPremiumCtaTextView = 2131364570;
    public static final int settingPremiumInnerContainer = 2131364571;
    /**
     * The sign-in and sign-up names span 2131364711 to 2131364724, except 2131364720 and
     * 2131364722, which hold the first run's icon constants.
     */
    public static final int signInBtn = 2131364711;
    public static final int signOutBtn = 2131364712;
    public static final int signUpBottomBar = 2131364713;
    public static final int signUpCloseBtn = 2131364714;
    public static final int signUpHint = 2131364715;
    public static final int signUpHintContainer = 2131364716;
    public static final int signUpNextBtn = 2131364717;
    public static final int signUpTopBar = 2131364718;
    public static final int signUpWithEmailBtn = 2131364719;
    public static final int signUpWithGoogleBtn = 2131364721;
    /**
     * The snake_case names sort after the camelCase signUp names because '_' (95) is above every
     * capital letter. Their values, 2131364723 and 2131364724, follow in the same order.
     */
    public static final int sign_in_free_credits_desc = 2131364723;
    public static final int sign_in_free_credits_icon = 2131364724;
    public static final int stickyHeader = 2131364907;
    public static final int subLayoutEmail = 2131364912;
    /**
     * The subscribe names are consecutive from 2131364917 to 2131364925 and end with
     * subscriptionTitle, since "subscribe" sorts before "subscript".
     */
    public static final int subscribeBtn = 2131364917;
    public static final int subscribeCreditsLabel = 2131364918;
    public static final int subscribeDetailText = 2131364919;
    public static final int subscribeGuideLine = 2131364920;
    public static final int subscribeLayout = 2131364921;
    public static final int subscribeNowBtn = 2131364922;
    public static final int subscribeNowLayout = 2131364923;
    public static final int subscribeValue = 2131364924;
    public static final int subscriptionTitle = 2131364925;
    public static final int switchBtn = 2131364933;
    /**
     * The testbed names take the consecutive values 2131364995 to 2131364997.
     */
    public static final int testbedBtn = 2131364995;
    public static final int testbedBtnIcon = 2131364996;
    public static final int testbedBtnText = 2131364997;
    public static final int timeText = 2131365048;
    public static final int titleText = 2131365061;
    public static final int topBar = 2131365081;
    public static final int tutorialLayout = 2131365151;
    public static final int tutorialText = 2131365154;
    public static final int verificationCodeLayout = 2131365191;
    public static final int verificationCodeWarningText = 2131365193;
    /**
     * These two values directly follow warningBanner's 2131365273 in the first run. warningText,
     * at 2131365275, is the largest value in this run.
     */
    public static final int warningIcon = 2131365274;
    public static final int warningText = 2131365275;
}
