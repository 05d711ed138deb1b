/*
 * Supplies named int values as public static final fields of a final class with no methods, so
 * other code names a number instead of writing it out. Most fields take their value in the
 * declaration, which makes them compile-time constants. Java copies such a constant into each
 * class that uses it, so a changed value here reaches already-compiled callers only when they are
 * rebuilt. The rest are declared without a value and filled in by the static block at the bottom.
 * Those are read from this class at run time, and the first read runs that block. They also cannot
 * appear as switch case labels.
 */
package app.resources;

public final class IdResources {
  /**
   * Java names are case-sensitive, so ADD and the lower-case add further down are separate fields
   * with different values, 2131361792 here against 2131362080 there; picking the wrong case
   * silently yields the other number.
   */
  public static final int ADD = 2131361792;
  
  public static final int CLEAR = 2131361815;
  
  public static final int CropOverlayView = 2131361821;
  
  public static final int DARKEN = 2131361823;
  
  public static final int DST = 2131361824;
  
  public static final int DST_ATOP = 2131361825;
  
  public static final int DST_IN = 2131361826;
  
  public static final int DST_OUT = 2131361827;
  
  public static final int DST_OVER = 2131361828;
  
  public static final int ImageView_image = 2131361873;
  
  public static final int LIGHTEN = 2131361880;
  
  /**
   * Separate from the lower-case multiply below: this one is 2131361889, that one 2131364025.
   */
  public static final int MULTIPLY = 2131361889;
  
  public static final int NO_DEBUG = 2131361925;
  
  public static final int OVERLAY = 2131361943;
  
  /**
   * Separate from the lower-case screen below: 2131361969 here against 2131364501 there.
   */
  public static final int SCREEN = 2131361969;
  
  public static final int SHOW_ALL = 2131361971;
  
  public static final int SHOW_PATH = 2131361972;
  
  public static final int SHOW_PROGRESS = 2131361973;
  
  public static final int SRC = 2131361974;
  
  /**
   * SRC_ATOP, SRC_IN and SRC_OVER (2131361975, 2131361976, 2131361978) each have a lower-case twin
   * further down (2131364869, 2131364870, 2131364871) with a different value.
   */
  public static final int SRC_ATOP = 2131361975;
  
  public static final int SRC_IN = 2131361976;
  
  public static final int SRC_OUT = 2131361977;
  
  public static final int SRC_OVER = 2131361978;
  
  public static final int XOR = 2131361995;
  
  public static final int accelerate = 2131361998;
  
  public static final int accessibility_action_clickable_span = 2131362000;
  
  /**
   * The 32 values of this run, 2131362001 through 2131362032, follow the text order of the names,
   * not the numeric suffix. After action_1 (2131362002) comes action_10 (2131362003), and action_2
   * is only 2131362013. So adding an index to accessibility_custom_action_0 gives the wrong field:
   * 2131362001 + 2 lands on action_10, not action_2. Code that needs index n must name the field.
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
   * Neighbouring names do not get neighbouring numbers: actionDown is 2131362043, actionDownUp
   * 2131362044, but actionUp is 2131362047. A value therefore cannot be worked out from the one
   * before it.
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
  
  public static final int add = 2131362080;
  
  /**
   * Declared without a value and assigned 2131362104 in the static block. That number falls
   * between add (2131362080) and alertTitle (2131362139), so fields that sit together by value can
   * differ in how they are set.
   */
  public static final int agree_btn;
  
  public static final int agree_btn_kor;
  
  public static final int agree_btn_text;
  
  public static final int agree_check_box;
  
  /**
   * This run takes 2131362128 through 2131362138 from the static block but skips 2131362135,
   * between alertDialog_checkbox_message (2131362134) and alertDialog_spinner (2131362136).
   * Looping over the range would produce a number that no field in this class holds.
   */
  public static final int alertDialog_background;
  
  public static final int alertDialog_buttonNegative;
  
  public static final int alertDialog_buttonNeutral;
  
  public static final int alertDialog_buttonPositive;
  
  public static final int alertDialog_buttonsContainer;
  
  public static final int alertDialog_checkbox;
  
  public static final int alertDialog_checkbox_message;
  
  public static final int alertDialog_spinner;
  
  public static final int alertDialog_text;
  
  public static final int alertDialog_title;
  
  /**
   * Inline constant 2131362139, one above the block-assigned alertDialog_title (2131362138). It
   * can be a switch case label where its numeric neighbour cannot.
   */
  public static final int alertTitle = 2131362139;
  
  public static final int alert_dialog_input_edit_text;
  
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
  
  public static final int automatic = 2131362196;
  
  public static final int baseline = 2131362271;
  
  public static final int bc_goto_right_text_hint = 2131362288;
  
  public static final int bestChoice = 2131362341;
  
  public static final int bevel = 2131362347;
  
  /**
   * Block-assigned 2131362357, which sits between the inline bevel (2131362347) and blocking
   * (2131362374).
   */
  public static final int bipa_dialog;
  
  public static final int blocking = 2131362374;
  
  public static final int bottom = 2131362378;
  
  public static final int bounce = 2131362419;
  
  public static final int buttonPanel = 2131362472;
  
  public static final int callMeasure = 2131362479;
  
  public static final int cancel_btn;
  
  public static final int carryVelocity = 2131362565;
  
  public static final int center = 2131362581;
  
  public static final int chain = 2131362591;
  
  public static final int chain2 = 2131362592;
  
  /**
   * Values 2131362597 to 2131362603 mix both kinds. checkCircle, checkOption and check_collection
   * (597–599) and checked_privacy_text (603) come from the static block, while checkbox (601) and
   * checked (602) are inline. A switch over this group can use only checkbox and checked as case
   * labels.
   */
  public static final int checkCircle;
  
  public static final int checkOption;
  
  public static final int check_collection;
  
  public static final int checkbox = 2131362601;
  
  public static final int checked = 2131362602;
  
  public static final int checked_privacy_text;
  
  public static final int chronometer = 2131362613;
  
  public static final int clamp = 2131362632;
  
  public static final int clockwise = 2131362638;
  
  public static final int closest = 2131362646;
  
  public static final int constraint = 2131362806;
  
  /**
   * Block-assigned 2131362816, whereas content just below is the inline constant 2131362818.
   */
  public static final int container;
  
  public static final int content = 2131362818;
  
  public static final int contentPanel = 2131362819;
  
  public static final int continuousVelocity = 2131362827;
  
  public static final int cos = 2131362830;
  
  public static final int currentState = 2131362983;
  
  public static final int custom = 2131362985;
  
  public static final int customPanel = 2131362987;
  
  public static final int custom_toast_container;
  
  public static final int decelerate = 2131363005;
  
  public static final int decelerateAndComplete = 2131363006;
  
  public static final int decor_content_parent = 2131363007;
  
  public static final int default_activity_button = 2131363010;
  
  public static final int deltaRelative = 2131363024;
  
  public static final int dialog_button = 2131363113;
  
  public static final int disabled = 2131363129;
  
  /**
   * disagree_btn (2131363130, set in the static block) and disagree_btn_text below (2131363131,
   * inline) are adjacent numbers with different initialization. Only the second is inlined into
   * callers and usable in a switch.
   */
  public static final int disagree_btn;
  
  public static final int disagree_btn_text = 2131363131;
  
  public static final int divider = 2131363149;
  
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
  
  public static final int flip = 2131363496;
  
  public static final int forever = 2131363500;
  
  public static final int fragment_container_view_tag = 2131363512;
  
  public static final int frost = 2131363553;
  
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
  
  /**
   * Block-assigned 2131363642, one below the inline ignore (2131363643).
   */
  public static final int ig_hash_tag_text;
  
  public static final int ignore = 2131363643;
  
  public static final int ignoreRequest = 2131363644;
  
  public static final int image = 2131363645;
  
  public static final int immediateStop = 2131363664;
  
  public static final int included = 2131363666;
  
  public static final int info = 2131363670;
  
  public static final int invisible = 2131363685;
  
  public static final int italic = 2131363688;
  
  /**
   * The item_ fields from here down are set in the static block to values between 2131363707 and
   * 2131363724, with gaps such as 2131363708–2131363709. The inline
   * item_touch_helper_previous_elevation follows at 2131363725.
   */
  public static final int item_disable_mask;
  
  public static final int item_goto_alert;
  
  public static final int item_goto_left_text;
  
  public static final int item_goto_right_text;
  
  public static final int item_icon_image;
  
  public static final int item_selected_image;
  
  public static final int item_switch;
  
  public static final int item_touch_helper_previous_elevation = 2131363725;
  
  public static final int jumpToEnd = 2131363727;
  
  public static final int jumpToStart = 2131363728;
  
  public static final int layout = 2131363762;
  
  public static final int left = 2131363764;
  
  public static final int left_padding = 2131363767;
  
  public static final int line1 = 2131363779;
  
  public static final int line3 = 2131363780;
  
  public static final int linear = 2131363783;
  
  public static final int listMode = 2131363786;
  
  public static final int list_item = 2131363790;
  
  public static final int lottie_layer_name = 2131363892;
  
  public static final int match_constraint = 2131363948;
  
  public static final int match_parent = 2131363949;
  
  public static final int message = 2131363974;
  
  public static final int middle = 2131363975;
  
  public static final int mirror = 2131363978;
  
  public static final int miter = 2131363979;
  
  public static final int motion_base = 2131363996;
  
  public static final int multipleChoice = 2131364023;
  
  public static final int multiply = 2131364025;
  
  public static final int neverCompleteToEnd = 2131364054;
  
  public static final int neverCompleteToStart = 2131364055;
  
  public static final int noState = 2131364062;
  
  public static final int none = 2131364068;
  
  public static final int normal = 2131364070;
  
  public static final int north = 2131364074;
  
  public static final int notification_background = 2131364080;
  
  public static final int notification_main_column = 2131364081;
  
  public static final int notification_main_column_container = 2131364082;
  
  public static final int off = 2131364084;
  
  public static final int on = 2131364091;
  
  public static final int onTouch = 2131364095;
  
  public static final int oval = 2131364118;
  
  public static final int overshoot = 2131364120;
  
  public static final int packed = 2131364121;
  
  public static final int parent = 2131364156;
  
  public static final int parentPanel = 2131364157;
  
  public static final int parentRelative = 2131364158;
  
  public static final int path = 2131364161;
  
  public static final int pathRelative = 2131364162;
  
  public static final int percent = 2131364177;
  
  /**
   * Block-assigned 2131364189. The next name, position, is inline and jumps to 2131364234.
   */
  public static final int pf_dialog_body;
  
  public static final int position = 2131364234;
  
  public static final int postLayout = 2131364239;
  
  /**
   * preference_view (2131364248), privacy_policy_btn (2131364287) and privacy_term_title
   * (2131364288) are block-assigned and interleave numerically with the inline neighbours
   * postLayout (2131364239) and progress_circular (2131364353).
   */
  public static final int preference_view;
  
  public static final int privacy_policy_btn;
  
  public static final int privacy_term_title;
  
  public static final int progress_circular = 2131364353;
  
  public static final int progress_horizontal = 2131364354;
  
  public static final int radio = 2131364376;
  
  /**
   * radio_button and radio_group get 2131364377 and 2131364378 from the static block, straight
   * after the inline radio (2131364376).
   */
  public static final int radio_button;
  
  public static final int radio_group;
  
  public static final int rectangle = 2131364392;
  
  public static final int rectangles = 2131364393;
  
  public static final int relativeLayout = 2131364401;
  
  public static final int repeat = 2131364416;
  
  public static final int report_drawn = 2131364417;
  
  public static final int restart = 2131364434;
  
  public static final int reverse = 2131364448;
  
  public static final int reverseSawtooth = 2131364449;
  
  public static final int right = 2131364450;
  
  public static final int right_icon = 2131364453;
  
  public static final int right_padding = 2131364454;
  
  public static final int right_side = 2131364456;
  
  public static final int round = 2131364469;
  
  public static final int rowHeight = 2131364471;
  
  public static final int sawtooth = 2131364491;
  
  public static final int screen = 2131364501;
  
  public static final int scrollIndicatorDown = 2131364503;
  
  public static final int scrollIndicatorUp = 2131364504;
  
  public static final int scrollView = 2131364507;
  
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
  
  public static final int sharedValueSet = 2131364662;
  
  public static final int sharedValueUnset = 2131364663;
  
  public static final int shortcut = 2131364701;
  
  public static final int sin = 2131364732;
  
  public static final int singleChoice = 2131364733;
  
  public static final int skipped = 2131364793;
  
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
  
  public static final int submenuarrow = 2131364915;
  
  public static final int submit_area = 2131364916;
  
  /**
   * Block-assigned 2131364928, between the inline submit_area (2131364916) and tabMode
   * (2131364943), while title further down is inline.
   */
  public static final int subtitle;
  
  public static final int tabMode = 2131364943;
  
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
  
  /**
   * Block-assigned 2131364979, which falls between the inline tag_window_insets_animation_callback
   * (2131364966) and text (2131365000).
   */
  public static final int terms_of_use_btn;
  
  public static final int text = 2131365000;
  
  public static final int text2 = 2131365001;
  
  public static final int textSpacerNoButtons = 2131365006;
  
  public static final int textSpacerNoTitle = 2131365007;
  
  public static final int time = 2131365046;
  
  public static final int title = 2131365058;
  
  public static final int titleDividerNoCustom = 2131365060;
  
  public static final int title_template = 2131365063;
  
  /**
   * Block-assigned 2131365066, above title_template (2131365063) and below top (2131365080).
   */
  public static final int toastText;
  
  public static final int top = 2131365080;
  
  public static final int topPanel = 2131365086;
  
  public static final int triangle = 2131365133;
  
  public static final int unchecked = 2131365168;
  
  public static final int uniform = 2131365173;
  
  public static final int up = 2131365181;
  
  public static final int vertical = 2131365194;
  
  public static final int vertical_only = 2131365203;
  
  public static final int viewBar = 2131365251;
  
  public static final int view_transition = 2131365254;
  
  public static final int view_tree_lifecycle_owner = 2131365256;
  
  public static final int view_tree_on_back_pressed_dispatcher_owner = 2131365257;
  
  public static final int view_tree_saved_state_registry_owner = 2131365258;
  
  public static final int view_tree_view_model_store_owner = 2131365259;
  
  public static final int visible = 2131365266;
  
  public static final int visible_removing_fragment_view_tag = 2131365267;
  
  public static final int west = 2131365287;
  
  public static final int wrap = 2131365297;
  
  public static final int wrap_content = 2131365298;
  
  public static final int wrap_content_constrained = 2131365299;
  
  /**
   * x_left and x_right (2131365303, 2131365304) are the last fields and carry the highest values
   * in the class.
   */
  public static final int x_left = 2131365303;
  
  public static final int x_right = 2131365304;
  
  static {
    // Each field declared without a value must be assigned here exactly once. Leaving out a line
    // or assigning the same field twice stops compilation, so a blank final added above needs a
    // matching line here. The order of these assignments has no effect, because no assignment
    // reads another field.
    agree_btn = 2131362104;
    agree_btn_kor = 2131362105;
    agree_btn_text = 2131362106;
    agree_check_box = 2131362107;
    alertDialog_background = 2131362128;
    alertDialog_buttonNegative = 2131362129;
    alertDialog_buttonNeutral = 2131362130;
    alertDialog_buttonPositive = 2131362131;
    alertDialog_buttonsContainer = 2131362132;
    alertDialog_checkbox = 2131362133;
    alertDialog_checkbox_message = 2131362134;
    alertDialog_spinner = 2131362136;
    alertDialog_text = 2131362137;
    alertDialog_title = 2131362138;
    alert_dialog_input_edit_text = 2131362140;
    bipa_dialog = 2131362357;
    cancel_btn = 2131362556;
    checkCircle = 2131362597;
    checkOption = 2131362598;
    check_collection = 2131362599;
    checked_privacy_text = 2131362603;
    container = 2131362816;
    custom_toast_container = 2131362991;
    disagree_btn = 2131363130;
    ig_hash_tag_text = 2131363642;
    item_disable_mask = 2131363707;
    item_goto_alert = 2131363710;
    item_goto_left_text = 2131363711;
    item_goto_right_text = 2131363712;
    item_icon_image = 2131363713;
    item_selected_image = 2131363722;
    item_switch = 2131363724;
    pf_dialog_body = 2131364189;
    preference_view = 2131364248;
    privacy_policy_btn = 2131364287;
    privacy_term_title = 2131364288;
    radio_button = 2131364377;
    radio_group = 2131364378;
    subtitle = 2131364928;
    terms_of_use_btn = 2131364979;
    // Last assignment of the block, at 2131365066. After it every blank final in the class holds
    // its value.
    toastText = 2131365066;
  }
}
