package app.resources3;

/**
 * Holds one int id per view-related resource name, all under the 0x7f0a prefix that the aapt
 * comments record. In the aapt id layout, the top byte 0x7f is the app package, the next byte 0x0a
 * is the resource type, and the low 16 bits are the entry. For example, 0x7f0a0120 is entry 0x0120
 * of that type. The fields initialised at their declaration are compile-time constants, so javac
 * copies their values into every class that reads them. Changing one of those values has no effect
 * on such classes until they are recompiled too. Names are case-sensitive, so pairs like ADD and
 * add, or SRC_ATOP and src_atop, are separate fields with separate values. Every value must match
 * the aapt comment above its field, or lookups by that id will reach a different entry.
 */
public final class ViewIds {

    // aapt resource value: 0x7f0a0000
    public static final int ADD = 0x7f0a0000;

    // aapt resource value: 0x7f0a0017
    public static final int CLEAR = 0x7f0a0017;

    // aapt resource value: 0x7f0a001d
    public static final int CropOverlayView = 0x7f0a001d;

    // aapt resource value: 0x7f0a001f
    public static final int DARKEN = 0x7f0a001f;

    // aapt resource value: 0x7f0a0020
    public static final int DST = 0x7f0a0020;

    // aapt resource value: 0x7f0a0021
    public static final int DST_ATOP = 0x7f0a0021;

    // aapt resource value: 0x7f0a0022
    public static final int DST_IN = 0x7f0a0022;

    // aapt resource value: 0x7f0a0023
    public static final int DST_OUT = 0x7f0a0023;

    // aapt resource value: 0x7f0a0024
    public static final int DST_OVER = 0x7f0a0024;

    // aapt resource value: 0x7f0a0051
    public static final int ImageView_image = 0x7f0a0051;

    // aapt resource value: 0x7f0a0058
    public static final int LIGHTEN = 0x7f0a0058;

    // aapt resource value: 0x7f0a0061
    public static final int MULTIPLY = 0x7f0a0061;

    // aapt resource value: 0x7f0a0085
    public static final int NO_DEBUG = 0x7f0a0085;

    // aapt resource value: 0x7f0a0097
    public static final int OVERLAY = 0x7f0a0097;

    // aapt resource value: 0x7f0a00b1
    public static final int SCREEN = 0x7f0a00b1;

    // aapt resource value: 0x7f0a00b3
    public static final int SHOW_ALL = 0x7f0a00b3;

    // aapt resource value: 0x7f0a00b4
    public static final int SHOW_PATH = 0x7f0a00b4;

    // aapt resource value: 0x7f0a00b5
    public static final int SHOW_PROGRESS = 0x7f0a00b5;

    // aapt resource value: 0x7f0a00b6
    public static final int SRC = 0x7f0a00b6;

    // aapt resource value: 0x7f0a00b7
    public static final int SRC_ATOP = 0x7f0a00b7;

    // aapt resource value: 0x7f0a00b8
    public static final int SRC_IN = 0x7f0a00b8;

    // aapt resource value: 0x7f0a00b9
    public static final int SRC_OUT = 0x7f0a00b9;

    // aapt resource value: 0x7f0a00ba
    public static final int SRC_OVER = 0x7f0a00ba;

    // aapt resource value: 0x7f0a00cb
    public static final int XOR = 0x7f0a00cb;

    // aapt resource value: 0x7f0a00ce
    public static final int accelerate = 0x7f0a00ce;

    // aapt resource value: 0x7f0a00d0
    public static final int accessibility_action_clickable_span = 0x7f0a00d0;

    // aapt resource value: 0x7f0a00d1
    public static final int accessibility_custom_action_0 = 0x7f0a00d1;

    // aapt resource value: 0x7f0a00d2
    public static final int accessibility_custom_action_1 = 0x7f0a00d2;

    // aapt resource value: 0x7f0a00d3
    public static final int accessibility_custom_action_10 = 0x7f0a00d3;

    // aapt resource value: 0x7f0a00d4
    public static final int accessibility_custom_action_11 = 0x7f0a00d4;

    // aapt resource value: 0x7f0a00d5
    public static final int accessibility_custom_action_12 = 0x7f0a00d5;

    // aapt resource value: 0x7f0a00d6
    public static final int accessibility_custom_action_13 = 0x7f0a00d6;

    // aapt resource value: 0x7f0a00d7
    public static final int accessibility_custom_action_14 = 0x7f0a00d7;

    // aapt resource value: 0x7f0a00d8
    public static final int accessibility_custom_action_15 = 0x7f0a00d8;

    // aapt resource value: 0x7f0a00d9
    public static final int accessibility_custom_action_16 = 0x7f0a00d9;

    // aapt resource value: 0x7f0a00da
    public static final int accessibility_custom_action_17 = 0x7f0a00da;

    // aapt resource value: 0x7f0a00db
    public static final int accessibility_custom_action_18 = 0x7f0a00db;

    // aapt resource value: 0x7f0a00dc
    public static final int accessibility_custom_action_19 = 0x7f0a00dc;

    // aapt resource value: 0x7f0a00dd
    public static final int accessibility_custom_action_2 = 0x7f0a00dd;

    // aapt resource value: 0x7f0a00de
    public static final int accessibility_custom_action_20 = 0x7f0a00de;

    // aapt resource value: 0x7f0a00df
    public static final int accessibility_custom_action_21 = 0x7f0a00df;

    // aapt resource value: 0x7f0a00e0
    public static final int accessibility_custom_action_22 = 0x7f0a00e0;

    // aapt resource value: 0x7f0a00e1
    public static final int accessibility_custom_action_23 = 0x7f0a00e1;

    // aapt resource value: 0x7f0a00e2
    public static final int accessibility_custom_action_24 = 0x7f0a00e2;

    // aapt resource value: 0x7f0a00e3
    public static final int accessibility_custom_action_25 = 0x7f0a00e3;

    // aapt resource value: 0x7f0a00e4
    public static final int accessibility_custom_action_26 = 0x7f0a00e4;

    // aapt resource value: 0x7f0a00e5
    public static final int accessibility_custom_action_27 = 0x7f0a00e5;

    // aapt resource value: 0x7f0a00e6
    public static final int accessibility_custom_action_28 = 0x7f0a00e6;

    // aapt resource value: 0x7f0a00e7
    public static final int accessibility_custom_action_29 = 0x7f0a00e7;

    // aapt resource value: 0x7f0a00e8
    public static final int accessibility_custom_action_3 = 0x7f0a00e8;

    // aapt resource value: 0x7f0a00e9
    public static final int accessibility_custom_action_30 = 0x7f0a00e9;

    // aapt resource value: 0x7f0a00ea
    public static final int accessibility_custom_action_31 = 0x7f0a00ea;

    // aapt resource value: 0x7f0a00eb
    public static final int accessibility_custom_action_4 = 0x7f0a00eb;

    // aapt resource value: 0x7f0a00ec
    public static final int accessibility_custom_action_5 = 0x7f0a00ec;

    // aapt resource value: 0x7f0a00ed
    public static final int accessibility_custom_action_6 = 0x7f0a00ed;

    // aapt resource value: 0x7f0a00ee
    public static final int accessibility_custom_action_7 = 0x7f0a00ee;

    // aapt resource value: 0x7f0a00ef
    public static final int accessibility_custom_action_8 = 0x7f0a00ef;

    // aapt resource value: 0x7f0a00f0
    public static final int accessibility_custom_action_9 = 0x7f0a00f0;

    // aapt resource value: 0x7f0a00f3
    public static final int accountManagementItem = 0x7f0a00f3;

    // aapt resource value: 0x7f0a00f4
    public static final int accountManagementLayout = 0x7f0a00f4;

    // aapt resource value: 0x7f0a00f5
    public static final int accountManagementTitle = 0x7f0a00f5;

    // aapt resource value: 0x7f0a00f6
    public static final int accountManagerLayout = 0x7f0a00f6;

    // aapt resource value: 0x7f0a00fb
    public static final int actionDown = 0x7f0a00fb;

    // aapt resource value: 0x7f0a00fc
    public static final int actionDownUp = 0x7f0a00fc;

    // aapt resource value: 0x7f0a00ff
    public static final int actionUp = 0x7f0a00ff;

    // aapt resource value: 0x7f0a0100
    public static final int action_bar = 0x7f0a0100;

    // aapt resource value: 0x7f0a0101
    public static final int action_bar_activity_content = 0x7f0a0101;

    // aapt resource value: 0x7f0a0102
    public static final int action_bar_container = 0x7f0a0102;

    // aapt resource value: 0x7f0a0103
    public static final int action_bar_root = 0x7f0a0103;

    // aapt resource value: 0x7f0a0104
    public static final int action_bar_spinner = 0x7f0a0104;

    // aapt resource value: 0x7f0a0105
    public static final int action_bar_subtitle = 0x7f0a0105;

    // aapt resource value: 0x7f0a0106
    public static final int action_bar_title = 0x7f0a0106;

    // aapt resource value: 0x7f0a0107
    public static final int action_container = 0x7f0a0107;

    // aapt resource value: 0x7f0a0108
    public static final int action_context_bar = 0x7f0a0108;

    // aapt resource value: 0x7f0a0109
    public static final int action_divider = 0x7f0a0109;

    // aapt resource value: 0x7f0a010a
    public static final int action_image = 0x7f0a010a;

    // aapt resource value: 0x7f0a010b
    public static final int action_menu_divider = 0x7f0a010b;

    // aapt resource value: 0x7f0a010c
    public static final int action_menu_presenter = 0x7f0a010c;

    // aapt resource value: 0x7f0a010d
    public static final int action_mode_bar = 0x7f0a010d;

    // aapt resource value: 0x7f0a010e
    public static final int action_mode_bar_stub = 0x7f0a010e;

    // aapt resource value: 0x7f0a010f
    public static final int action_mode_close_button = 0x7f0a010f;

    // aapt resource value: 0x7f0a0110
    public static final int action_text = 0x7f0a0110;

    // aapt resource value: 0x7f0a0113
    public static final int actions = 0x7f0a0113;

    // aapt resource value: 0x7f0a0115
    public static final int activity_chooser_view_content = 0x7f0a0115;

    // aapt resource value: 0x7f0a0120
    public static final int add = 0x7f0a0120;

    // aapt resource value: 0x7f0a0131
    public static final int adjust_height = 0x7f0a0131;

    // aapt resource value: 0x7f0a0132
    public static final int adjust_width = 0x7f0a0132;

    // aapt resource value: 0x7f0a0138
    public static final int agree_btn = 0x7f0a0138;

    // aapt resource value: 0x7f0a0139
    public static final int agree_btn_kor = 0x7f0a0139;

    // aapt resource value: 0x7f0a013a
    public static final int agree_btn_text = 0x7f0a013a;

    // aapt resource value: 0x7f0a013b
    public static final int agree_check_box = 0x7f0a013b;

    // aapt resource value: 0x7f0a0150
    public static final int alertDialog_background = 0x7f0a0150;

    // aapt resource value: 0x7f0a0151
    public static final int alertDialog_buttonNegative = 0x7f0a0151;

    // aapt resource value: 0x7f0a0152
    public static final int alertDialog_buttonNeutral = 0x7f0a0152;

    // aapt resource value: 0x7f0a0153
    public static final int alertDialog_buttonPositive = 0x7f0a0153;

    // aapt resource value: 0x7f0a0154
    public static final int alertDialog_buttonsContainer = 0x7f0a0154;

    // aapt resource value: 0x7f0a0155
    public static final int alertDialog_checkbox = 0x7f0a0155;

    // aapt resource value: 0x7f0a0156
    public static final int alertDialog_checkbox_message = 0x7f0a0156;

    // aapt resource value: 0x7f0a0158
    public static final int alertDialog_spinner = 0x7f0a0158;

    // aapt resource value: 0x7f0a0159
    public static final int alertDialog_text = 0x7f0a0159;

    // aapt resource value: 0x7f0a015a
    public static final int alertDialog_title = 0x7f0a015a;

    // aapt resource value: 0x7f0a015b
    public static final int alertTitle = 0x7f0a015b;

    // aapt resource value: 0x7f0a015c
    public static final int alert_dialog_input_edit_text = 0x7f0a015c;

    // aapt resource value: 0x7f0a015e
    public static final int aligned = 0x7f0a015e;

    // aapt resource value: 0x7f0a0160
    public static final int allStates = 0x7f0a0160;

    // aapt resource value: 0x7f0a0164
    public static final int alwaysScroll = 0x7f0a0164;

    // aapt resource value: 0x7f0a016a
    public static final int animateToEnd = 0x7f0a016a;

    // aapt resource value: 0x7f0a016b
    public static final int animateToStart = 0x7f0a016b;

    // aapt resource value: 0x7f0a0179
    public static final int antiClockwise = 0x7f0a0179;

    // aapt resource value: 0x7f0a017a
    public static final int anticipate = 0x7f0a017a;

    // aapt resource value: 0x7f0a0188
    public static final int asConfigured = 0x7f0a0188;

    // aapt resource value: 0x7f0a018a
    public static final int async = 0x7f0a018a;

    // aapt resource value: 0x7f0a018b
    public static final int auto = 0x7f0a018b;

    // aapt resource value: 0x7f0a018c
    public static final int autoComplete = 0x7f0a018c;

    // aapt resource value: 0x7f0a018d
    public static final int autoCompleteToEnd = 0x7f0a018d;

    // aapt resource value: 0x7f0a018e
    public static final int autoCompleteToStart = 0x7f0a018e;

    // aapt resource value: 0x7f0a0191
    public static final int auto_fit = 0x7f0a0191;

    // aapt resource value: 0x7f0a0194
    public static final int automatic = 0x7f0a0194;

    // aapt resource value: 0x7f0a0197
    public static final int avatarPhoto = 0x7f0a0197;

    // aapt resource value: 0x7f0a0198
    public static final int avatarPlaceholder = 0x7f0a0198;

    // aapt resource value: 0x7f0a01c0
    public static final int bannerArea = 0x7f0a01c0;

    // aapt resource value: 0x7f0a01c5
    public static final int bannerEndPadding = 0x7f0a01c5;

    // aapt resource value: 0x7f0a01ce
    public static final int bannerStartPadding = 0x7f0a01ce;

    // aapt resource value: 0x7f0a01df
    public static final int baseline = 0x7f0a01df;

    // aapt resource value: 0x7f0a01ee
    public static final int bc_goto_left_text = 0x7f0a01ee;

    // aapt resource value: 0x7f0a01ef
    public static final int bc_goto_right_text = 0x7f0a01ef;

    // aapt resource value: 0x7f0a01f0
    public static final int bc_goto_right_text_hint = 0x7f0a01f0;

    // aapt resource value: 0x7f0a0225
    public static final int bestChoice = 0x7f0a0225;

    // aapt resource value: 0x7f0a022b
    public static final int bevel = 0x7f0a022b;

    // aapt resource value: 0x7f0a022f
    public static final int bindAccountAvatar = 0x7f0a022f;

    // aapt resource value: 0x7f0a0230
    public static final int bindAccountAvatarImageView = 0x7f0a0230;

    // aapt resource value: 0x7f0a0231
    public static final int bindAccountButton = 0x7f0a0231;

    // aapt resource value: 0x7f0a0232
    public static final int bindAccountDescription = 0x7f0a0232;

    // aapt resource value: 0x7f0a0233
    public static final int bindAccountEmail = 0x7f0a0233;

    // aapt resource value: 0x7f0a0234
    public static final int bindAccountTitle = 0x7f0a0234;

    // aapt resource value: 0x7f0a0235
    public static final int bipa_dialog = 0x7f0a0235;

    // aapt resource value: 0x7f0a0246
    public static final int blocking = 0x7f0a0246;

    // aapt resource value: 0x7f0a024a
    public static final int bottom = 0x7f0a024a;

    // aapt resource value: 0x7f0a0273
    public static final int bounce = 0x7f0a0273;

    // aapt resource value: 0x7f0a028a
    public static final int browser_actions_header_text = 0x7f0a028a;

    // aapt resource value: 0x7f0a028b
    public static final int browser_actions_menu_item_icon = 0x7f0a028b;

    // aapt resource value: 0x7f0a028c
    public static final int browser_actions_menu_item_text = 0x7f0a028c;

    // aapt resource value: 0x7f0a028d
    public static final int browser_actions_menu_items = 0x7f0a028d;

    // aapt resource value: 0x7f0a028e
    public static final int browser_actions_menu_view = 0x7f0a028e;

    // aapt resource value: 0x7f0a029e
    public static final int bullet = 0x7f0a029e;

    // aapt resource value: 0x7f0a02a8
    public static final int buttonPanel = 0x7f0a02a8;

    // aapt resource value: 0x7f0a02ac
    public static final int buyCreditToastText = 0x7f0a02ac;

    // aapt resource value: 0x7f0a02af
    public static final int callMeasure = 0x7f0a02af;

    // aapt resource value: 0x7f0a02fc
    public static final int cancel_btn = 0x7f0a02fc;

    // aapt resource value: 0x7f0a0305
    public static final int carryVelocity = 0x7f0a0305;

    // aapt resource value: 0x7f0a0311
    public static final int categoryText = 0x7f0a0311;

    // aapt resource value: 0x7f0a0315
    public static final int center = 0x7f0a0315;

    // aapt resource value: 0x7f0a031f
    public static final int chain = 0x7f0a031f;

    // aapt resource value: 0x7f0a0320
    public static final int chain2 = 0x7f0a0320;

    // aapt resource value: 0x7f0a0322
    public static final int changeAvatarButton = 0x7f0a0322;

    // aapt resource value: 0x7f0a0323
    public static final int changeEmailBtn = 0x7f0a0323;

    // aapt resource value: 0x7f0a0325
    public static final int checkCircle = 0x7f0a0325;

    // aapt resource value: 0x7f0a0326
    public static final int checkOption = 0x7f0a0326;

    // aapt resource value: 0x7f0a0327
    public static final int check_collection = 0x7f0a0327;

    // aapt resource value: 0x7f0a0329
    public static final int checkbox = 0x7f0a0329;

    // aapt resource value: 0x7f0a032a
    public static final int checked = 0x7f0a032a;

    // aapt resource value: 0x7f0a032b
    public static final int checked_privacy_text = 0x7f0a032b;

    // aapt resource value: 0x7f0a0335
    public static final int chronometer = 0x7f0a0335;

    // aapt resource value: 0x7f0a0348
    public static final int clamp = 0x7f0a0348;

    // aapt resource value: 0x7f0a034e
    public static final int clockwise = 0x7f0a034e;

    // aapt resource value: 0x7f0a0356
    public static final int closest = 0x7f0a0356;

    // aapt resource value: 0x7f0a036b
    public static final int collection_data_content_layout = 0x7f0a036b;

    // aapt resource value: 0x7f0a036c
    public static final int collection_data_sub_content_layout = 0x7f0a036c;

    // aapt resource value: 0x7f0a036d
    public static final int collection_data_title_layout = 0x7f0a036d;

    // aapt resource value: 0x7f0a03f6
    public static final int constraint = 0x7f0a03f6;

    // aapt resource value: 0x7f0a03fe
    public static final int contactUsLayout = 0x7f0a03fe;

    // aapt resource value: 0x7f0a03ff
    public static final int contactUsText = 0x7f0a03ff;

    // aapt resource value: 0x7f0a0400
    public static final int container = 0x7f0a0400;

    // aapt resource value: 0x7f0a0402
    public static final int content = 0x7f0a0402;

    // aapt resource value: 0x7f0a0403
    public static final int contentPanel = 0x7f0a0403;

    // aapt resource value: 0x7f0a0406
    public static final int continueBtn = 0x7f0a0406;

    // aapt resource value: 0x7f0a040b
    public static final int continuousVelocity = 0x7f0a040b;

    // aapt resource value: 0x7f0a040c
    public static final int coordinator = 0x7f0a040c;

    // aapt resource value: 0x7f0a040e
    public static final int cos = 0x7f0a040e;

    // aapt resource value: 0x7f0a0412
    public static final int countdownTimerText = 0x7f0a0412;

    // aapt resource value: 0x7f0a0488
    public static final int creditCardView = 0x7f0a0488;

    // aapt resource value: 0x7f0a0489
    public static final int creditCoinIcon = 0x7f0a0489;

    // aapt resource value: 0x7f0a048a
    public static final int creditDetail = 0x7f0a048a;

    // aapt resource value: 0x7f0a048b
    public static final int creditHistoryListLayout = 0x7f0a048b;

    // aapt resource value: 0x7f0a048c
    public static final int creditHistoryScrollView = 0x7f0a048c;

    // aapt resource value: 0x7f0a048d
    public static final int creditIcon = 0x7f0a048d;

    // aapt resource value: 0x7f0a048e
    public static final int creditLoadingIcon = 0x7f0a048e;

    // aapt resource value: 0x7f0a048f
    public static final int creditLoadingProgress = 0x7f0a048f;

    // aapt resource value: 0x7f0a0490
    public static final int creditLoadingText = 0x7f0a0490;

    // aapt resource value: 0x7f0a0491
    public static final int creditQuestion = 0x7f0a0491;

    // aapt resource value: 0x7f0a0492
    public static final int creditSettingsCloseBtn = 0x7f0a0492;

    // aapt resource value: 0x7f0a0493
    public static final int creditTitle = 0x7f0a0493;

    // aapt resource value: 0x7f0a0494
    public static final int creditTitleLayout = 0x7f0a0494;

    // aapt resource value: 0x7f0a0495
    public static final int creditValue = 0x7f0a0495;

    // aapt resource value: 0x7f0a0496
    public static final int creditValueLabel = 0x7f0a0496;

    // aapt resource value: 0x7f0a0497
    public static final int creditValueText = 0x7f0a0497;

    // aapt resource value: 0x7f0a04a6
    public static final int currentCreditsLayout = 0x7f0a04a6;

    // aapt resource value: 0x7f0a04a7
    public static final int currentState = 0x7f0a04a7;

    // aapt resource value: 0x7f0a04a9
    public static final int custom = 0x7f0a04a9;

    // aapt resource value: 0x7f0a04ab
    public static final int customPanel = 0x7f0a04ab;

    // aapt resource value: 0x7f0a04af
    public static final int custom_toast_container = 0x7f0a04af;

    // aapt resource value: 0x7f0a04b8
    public static final int dark = 0x7f0a04b8;

    // aapt resource value: 0x7f0a04b9
    public static final int dataBinding = 0x7f0a04b9;

    // aapt resource value: 0x7f0a04ba
    public static final int date = 0x7f0a04ba;

    // aapt resource value: 0x7f0a04bd
    public static final int decelerate = 0x7f0a04bd;

    // aapt resource value: 0x7f0a04be
    public static final int decelerateAndComplete = 0x7f0a04be;

    // aapt resource value: 0x7f0a04bf
    public static final int decor_content_parent = 0x7f0a04bf;

    // aapt resource value: 0x7f0a04c2
    public static final int default_activity_button = 0x7f0a04c2;

    // aapt resource value: 0x7f0a04c5
    public static final int deleteAccountBtn = 0x7f0a04c5;

    // aapt resource value: 0x7f0a04d0
    public static final int deltaRelative = 0x7f0a04d0;

    // aapt resource value: 0x7f0a04d5
    public static final int description = 0x7f0a04d5;

    // aapt resource value: 0x7f0a04d7
    public static final int design_bottom_sheet = 0x7f0a04d7;

    // aapt resource value: 0x7f0a04d8
    public static final int design_menu_item_action_area = 0x7f0a04d8;

    // aapt resource value: 0x7f0a04d9
    public static final int design_menu_item_action_area_stub = 0x7f0a04d9;

    // aapt resource value: 0x7f0a04da
    public static final int design_menu_item_text = 0x7f0a04da;

    // aapt resource value: 0x7f0a04db
    public static final int design_navigation_view = 0x7f0a04db;

    // aapt resource value: 0x7f0a04df
    public static final int detailArrowIcon = 0x7f0a04df;

    // aapt resource value: 0x7f0a051d
    public static final int dialogBackground = 0x7f0a051d;

    // aapt resource value: 0x7f0a0522
    public static final int dialogContainer = 0x7f0a0522;

    // aapt resource value: 0x7f0a0523
    public static final int dialogExContainer = 0x7f0a0523;

    // aapt resource value: 0x7f0a0526
    public static final int dialogTitle = 0x7f0a0526;

    // aapt resource value: 0x7f0a0528
    public static final int dialog_background = 0x7f0a0528;

    // aapt resource value: 0x7f0a0529
    public static final int dialog_button = 0x7f0a0529;

    // aapt resource value: 0x7f0a052c
    public static final int dialog_message = 0x7f0a052c;

    // aapt resource value: 0x7f0a0539
    public static final int disabled = 0x7f0a0539;

    // aapt resource value: 0x7f0a053a
    public static final int disagree_btn = 0x7f0a053a;

    // aapt resource value: 0x7f0a053b
    public static final int disagree_btn_text = 0x7f0a053b;

    // aapt resource value: 0x7f0a0546
    public static final int displayNameInput = 0x7f0a0546;

    // aapt resource value: 0x7f0a0547
    public static final int displayNameLabel = 0x7f0a0547;

    // aapt resource value: 0x7f0a054d
    public static final int divider = 0x7f0a054d;

    // aapt resource value: 0x7f0a0562
    public static final int dragAnticlockwise = 0x7f0a0562;

    // aapt resource value: 0x7f0a0563
    public static final int dragClockwise = 0x7f0a0563;

    // aapt resource value: 0x7f0a0564
    public static final int dragDown = 0x7f0a0564;

    // aapt resource value: 0x7f0a0565
    public static final int dragEnd = 0x7f0a0565;

    // aapt resource value: 0x7f0a0566
    public static final int dragLeft = 0x7f0a0566;

    // aapt resource value: 0x7f0a0567
    public static final int dragRight = 0x7f0a0567;

    // aapt resource value: 0x7f0a0568
    public static final int dragStart = 0x7f0a0568;

    // aapt resource value: 0x7f0a0569
    public static final int dragUp = 0x7f0a0569;

    // aapt resource value: 0x7f0a0572
    public static final int dummyView = 0x7f0a0572;

    // aapt resource value: 0x7f0a0579
    public static final int easeIn = 0x7f0a0579;

    // aapt resource value: 0x7f0a057a
    public static final int easeInOut = 0x7f0a057a;

    // aapt resource value: 0x7f0a057b
    public static final int easeOut = 0x7f0a057b;

    // aapt resource value: 0x7f0a057c
    public static final int east = 0x7f0a057c;

    // aapt resource value: 0x7f0a058c
    public static final int edit_feedback_panel = 0x7f0a058c;

    // aapt resource value: 0x7f0a0590
    public static final int edit_filter_icon = 0x7f0a0590;

    // aapt resource value: 0x7f0a0593
    public static final int edit_query = 0x7f0a0593;

    // aapt resource value: 0x7f0a0594
    public static final int edit_text_id = 0x7f0a0594;

    // aapt resource value: 0x7f0a05c6
    public static final int emailBackBtn = 0x7f0a05c6;

    // aapt resource value: 0x7f0a05c7
    public static final int emailEditText = 0x7f0a05c7;

    // aapt resource value: 0x7f0a05c8
    public static final int emailInfo = 0x7f0a05c8;

    // aapt resource value: 0x7f0a05c9
    public static final int emailInfoLayout = 0x7f0a05c9;

    // aapt resource value: 0x7f0a05ca
    public static final int emailWarningText = 0x7f0a05ca;

    // aapt resource value: 0x7f0a05d4
    public static final int enableBackupBtn = 0x7f0a05d4;

    // aapt resource value: 0x7f0a05d5
    public static final int enableBackupHintBtn = 0x7f0a05d5;

    // aapt resource value: 0x7f0a05da
    public static final int end = 0x7f0a05da;

    // aapt resource value: 0x7f0a061e
    public static final int expand_activities_button = 0x7f0a061e;

    // aapt resource value: 0x7f0a061f
    public static final int expanded_menu = 0x7f0a061f;

    // aapt resource value: 0x7f0a0620
    public static final int expireDate = 0x7f0a0620;

    // aapt resource value: 0x7f0a0673
    public static final int fill = 0x7f0a0673;

    // aapt resource value: 0x7f0a0674
    public static final int fill_height_auto_width = 0x7f0a0674;

    // aapt resource value: 0x7f0a0677
    public static final int fill_width_align_top = 0x7f0a0677;

    // aapt resource value: 0x7f0a0678
    public static final int fill_width_and_crop = 0x7f0a0678;

    // aapt resource value: 0x7f0a0679
    public static final int fill_width_auto_height = 0x7f0a0679;

    // aapt resource value: 0x7f0a067a
    public static final int filled = 0x7f0a067a;

    // aapt resource value: 0x7f0a06a0
    public static final int fit_center_rotate = 0x7f0a06a0;

    // aapt resource value: 0x7f0a06a1
    public static final int fixed = 0x7f0a06a1;

    // aapt resource value: 0x7f0a06a8
    public static final int flip = 0x7f0a06a8;

    // aapt resource value: 0x7f0a06ac
    public static final int forever = 0x7f0a06ac;

    // aapt resource value: 0x7f0a06b4
    public static final int fragmentContainer = 0x7f0a06b4;

    // aapt resource value: 0x7f0a06b8
    public static final int fragment_container_view_tag = 0x7f0a06b8;

    // aapt resource value: 0x7f0a06e1
    public static final int frost = 0x7f0a06e1;

    // aapt resource value: 0x7f0a06ee
    public static final int ghost_view = 0x7f0a06ee;

    // aapt resource value: 0x7f0a06f2
    public static final int glide_custom_view_target_tag = 0x7f0a06f2;

    // aapt resource value: 0x7f0a06f4
    public static final int gone = 0x7f0a06f4;

    // aapt resource value: 0x7f0a06f6
    public static final int googleInfo = 0x7f0a06f6;

    // aapt resource value: 0x7f0a06f7
    public static final int googleInfoLayout = 0x7f0a06f7;

    // aapt resource value: 0x7f0a06f8
    public static final int gotItBtn = 0x7f0a06f8;

    // aapt resource value: 0x7f0a06f9
    public static final int gotItBtnText = 0x7f0a06f9;

    // aapt resource value: 0x7f0a0702
    public static final int group_divider = 0x7f0a0702;

    // aapt resource value: 0x7f0a0710
    public static final int hardware = 0x7f0a0710;

    // aapt resource value: 0x7f0a0716
    public static final int hide_ime_id = 0x7f0a0716;

    // aapt resource value: 0x7f0a071c
    public static final int historyListLayout = 0x7f0a071c;

    // aapt resource value: 0x7f0a071d
    public static final int historyLoadingProgress = 0x7f0a071d;

    // aapt resource value: 0x7f0a0720
    public static final int home = 0x7f0a0720;

    // aapt resource value: 0x7f0a0723
    public static final int honorRequest = 0x7f0a0723;

    // aapt resource value: 0x7f0a0724
    public static final int horizontal = 0x7f0a0724;

    // aapt resource value: 0x7f0a0726
    public static final int horizontal_only = 0x7f0a0726;

    // aapt resource value: 0x7f0a0733
    public static final int icon = 0x7f0a0733;

    // aapt resource value: 0x7f0a0734
    public static final int iconAtTheEnd = 0x7f0a0734;

    // aapt resource value: 0x7f0a0736
    public static final int icon_group = 0x7f0a0736;

    // aapt resource value: 0x7f0a0737
    public static final int icon_only = 0x7f0a0737;

    // aapt resource value: 0x7f0a073a
    public static final int ig_hash_tag_text = 0x7f0a073a;

    // aapt resource value: 0x7f0a073b
    public static final int ignore = 0x7f0a073b;

    // aapt resource value: 0x7f0a073c
    public static final int ignoreRequest = 0x7f0a073c;

    // aapt resource value: 0x7f0a073d
    public static final int image = 0x7f0a073d;

    // aapt resource value: 0x7f0a0750
    public static final int immediateStop = 0x7f0a0750;

    // aapt resource value: 0x7f0a0752
    public static final int included = 0x7f0a0752;

    // aapt resource value: 0x7f0a0756
    public static final int info = 0x7f0a0756;

    // aapt resource value: 0x7f0a0765
    public static final int invisible = 0x7f0a0765;

    // aapt resource value: 0x7f0a0768
    public static final int italic = 0x7f0a0768;

    // aapt resource value: 0x7f0a0771
    public static final int itemPhotoLibrary = 0x7f0a0771;

    // aapt resource value: 0x7f0a0774
    public static final int itemTakePhoto = 0x7f0a0774;

    // aapt resource value: 0x7f0a077b
    public static final int item_disable_mask = 0x7f0a077b;

    // aapt resource value: 0x7f0a077e
    public static final int item_goto_alert = 0x7f0a077e;

    // aapt resource value: 0x7f0a077f
    public static final int item_goto_left_text = 0x7f0a077f;

    // aapt resource value: 0x7f0a0780
    public static final int item_goto_right_text = 0x7f0a0780;

    // aapt resource value: 0x7f0a0781
    public static final int item_icon_image = 0x7f0a0781;

    // aapt resource value: 0x7f0a078a
    public static final int item_selected_image = 0x7f0a078a;

    // aapt resource value: 0x7f0a078c
    public static final int item_switch = 0x7f0a078c;

    // aapt resource value: 0x7f0a078d
    public static final int item_touch_helper_previous_elevation = 0x7f0a078d;

    // aapt resource value: 0x7f0a078f
    public static final int jumpToEnd = 0x7f0a078f;

    // aapt resource value: 0x7f0a0790
    public static final int jumpToStart = 0x7f0a0790;

    // aapt resource value: 0x7f0a0793
    public static final int labeled = 0x7f0a0793;

    // aapt resource value: 0x7f0a07b2
    public static final int layout = 0x7f0a07b2;

    // aapt resource value: 0x7f0a07b3
    public static final int layout_preview_container = 0x7f0a07b3;

    // aapt resource value: 0x7f0a07b4
    public static final int left = 0x7f0a07b4;

    // aapt resource value: 0x7f0a07b7
    public static final int left_padding = 0x7f0a07b7;

    // aapt resource value: 0x7f0a07b8
    public static final int left_separator = 0x7f0a07b8;

    // aapt resource value: 0x7f0a07c1
    public static final int light = 0x7f0a07c1;

    // aapt resource value: 0x7f0a07c3
    public static final int line1 = 0x7f0a07c3;

    // aapt resource value: 0x7f0a07c4
    public static final int line3 = 0x7f0a07c4;

    // aapt resource value: 0x7f0a07c7
    public static final int linear = 0x7f0a07c7;

    // aapt resource value: 0x7f0a07ca
    public static final int listMode = 0x7f0a07ca;

    // aapt resource value: 0x7f0a07ce
    public static final int list_item = 0x7f0a07ce;

    // aapt resource value: 0x7f0a0806
    public static final int loadingPanel = 0x7f0a0806;

    // aapt resource value: 0x7f0a080e
    public static final int loginInfoText = 0x7f0a080e;

    // aapt resource value: 0x7f0a0811
    public static final int logoutEmailBtn = 0x7f0a0811;

    // aapt resource value: 0x7f0a0812
    public static final int logoutGoogleBtn = 0x7f0a0812;

    // aapt resource value: 0x7f0a0834
    public static final int lottie_layer_name = 0x7f0a0834;

    // aapt resource value: 0x7f0a0836
    public static final int mailWarningDescription = 0x7f0a0836;

    // aapt resource value: 0x7f0a0837
    public static final int mailWarningSuggestion = 0x7f0a0837;

    // aapt resource value: 0x7f0a0838
    public static final int mailWarningTitle = 0x7f0a0838;

    // aapt resource value: 0x7f0a083c
    public static final int mainLayout = 0x7f0a083c;

    // aapt resource value: 0x7f0a086b
    public static final int masked = 0x7f0a086b;

    // aapt resource value: 0x7f0a086c
    public static final int match_constraint = 0x7f0a086c;

    // aapt resource value: 0x7f0a086d
    public static final int match_parent = 0x7f0a086d;

    // aapt resource value: 0x7f0a0886
    public static final int message = 0x7f0a0886;

    // aapt resource value: 0x7f0a0887
    public static final int middle = 0x7f0a0887;

    // aapt resource value: 0x7f0a0889
    public static final int mini = 0x7f0a0889;

    // aapt resource value: 0x7f0a088a
    public static final int mirror = 0x7f0a088a;

    // aapt resource value: 0x7f0a088b
    public static final int miter = 0x7f0a088b;

    // aapt resource value: 0x7f0a089c
    public static final int motion_base = 0x7f0a089c;

    // aapt resource value: 0x7f0a08a7
    public static final int mtrl_child_content_container = 0x7f0a08a7;

    // aapt resource value: 0x7f0a08a8
    public static final int mtrl_internal_children_alpha_tag = 0x7f0a08a8;

    // aapt resource value: 0x7f0a08b7
    public static final int multipleChoice = 0x7f0a08b7;

    // aapt resource value: 0x7f0a08b9
    public static final int multiply = 0x7f0a08b9;

    // aapt resource value: 0x7f0a08ba
    public static final int myCreditLayout = 0x7f0a08ba;

    // aapt resource value: 0x7f0a08d0
    public static final int navigation_header_container = 0x7f0a08d0;

    // aapt resource value: 0x7f0a08d1
    public static final int negativeBtn = 0x7f0a08d1;

    // aapt resource value: 0x7f0a08d6
    public static final int neverCompleteToEnd = 0x7f0a08d6;

    // aapt resource value: 0x7f0a08d7
    public static final int neverCompleteToStart = 0x7f0a08d7;

    // aapt resource value: 0x7f0a08de
    public static final int noState = 0x7f0a08de;

    // aapt resource value: 0x7f0a08e1
    public static final int no_resize = 0x7f0a08e1;

    // aapt resource value: 0x7f0a08e4
    public static final int none = 0x7f0a08e4;

    // aapt resource value: 0x7f0a08e6
    public static final int normal = 0x7f0a08e6;

    // aapt resource value: 0x7f0a08ea
    public static final int north = 0x7f0a08ea;

    // aapt resource value: 0x7f0a08f0
    public static final int notification_background = 0x7f0a08f0;

    // aapt resource value: 0x7f0a08f1
    public static final int notification_main_column = 0x7f0a08f1;

    // aapt resource value: 0x7f0a08f2
    public static final int notification_main_column_container = 0x7f0a08f2;

    // aapt resource value: 0x7f0a08f4
    public static final int off = 0x7f0a08f4;

    // aapt resource value: 0x7f0a08fb
    public static final int on = 0x7f0a08fb;

    // aapt resource value: 0x7f0a08fc
    public static final int onAttachStateChangeListener = 0x7f0a08fc;

    // aapt resource value: 0x7f0a08fd
    public static final int onDateChanged = 0x7f0a08fd;

    // aapt resource value: 0x7f0a08ff
    public static final int onTouch = 0x7f0a08ff;

    // aapt resource value: 0x7f0a0914
    public static final int outline = 0x7f0a0914;

    // aapt resource value: 0x7f0a0916
    public static final int oval = 0x7f0a0916;

    // aapt resource value: 0x7f0a0918
    public static final int overshoot = 0x7f0a0918;

    // aapt resource value: 0x7f0a0919
    public static final int packed = 0x7f0a0919;

    // aapt resource value: 0x7f0a093a
    public static final int parallax = 0x7f0a093a;

    // aapt resource value: 0x7f0a093c
    public static final int parent = 0x7f0a093c;

    // aapt resource value: 0x7f0a093d
    public static final int parentPanel = 0x7f0a093d;

    // aapt resource value: 0x7f0a093e
    public static final int parentRelative = 0x7f0a093e;

    // aapt resource value: 0x7f0a093f
    public static final int parent_matrix = 0x7f0a093f;

    // aapt resource value: 0x7f0a0941
    public static final int path = 0x7f0a0941;

    // aapt resource value: 0x7f0a0942
    public static final int pathRelative = 0x7f0a0942;

    // aapt resource value: 0x7f0a0948
    public static final int payAsYouGoCreditsLabel = 0x7f0a0948;

    // aapt resource value: 0x7f0a0949
    public static final int payAsYouGoDetailText = 0x7f0a0949;

    // aapt resource value: 0x7f0a094a
    public static final int payAsYouGoValue = 0x7f0a094a;

    // aapt resource value: 0x7f0a094b
    public static final int paysAsYouGoBtn = 0x7f0a094b;

    // aapt resource value: 0x7f0a094c
    public static final int paysAsYouGoGuideLine = 0x7f0a094c;

    // aapt resource value: 0x7f0a094d
    public static final int paysAsYouGoLayout = 0x7f0a094d;

    // aapt resource value: 0x7f0a094e
    public static final int paysAsYouGoTitle = 0x7f0a094e;

    // aapt resource value: 0x7f0a094f
    public static final int paysAsYouGoValue = 0x7f0a094f;

    // aapt resource value: 0x7f0a0951
    public static final int percent = 0x7f0a0951;

    // aapt resource value: 0x7f0a095d
    public static final int pf_dialog_body = 0x7f0a095d;

    // aapt resource value: 0x7f0a0964
    public static final int photoLabel = 0x7f0a0964;

    // aapt resource value: 0x7f0a097d
    public static final int pin = 0x7f0a097d;

    // aapt resource value: 0x7f0a098a
    public static final int position = 0x7f0a098a;

    // aapt resource value: 0x7f0a098b
    public static final int positiveBtn = 0x7f0a098b;

    // aapt resource value: 0x7f0a098f
    public static final int postLayout = 0x7f0a098f;

    // aapt resource value: 0x7f0a0996
    public static final int preferenceItemsLayout = 0x7f0a0996;

    // aapt resource value: 0x7f0a0997
    public static final int preferenceListLayout = 0x7f0a0997;

    // aapt resource value: 0x7f0a0998
    public static final int preference_view = 0x7f0a0998;

    // aapt resource value: 0x7f0a099c
    public static final int premiumBannerAppName = 0x7f0a099c;

    // aapt resource value: 0x7f0a099d
    public static final int premiumBannerLayout = 0x7f0a099d;

    // aapt resource value: 0x7f0a099e
    public static final int premiumBannerPP = 0x7f0a099e;

    // aapt resource value: 0x7f0a099f
    public static final int premiumBannerPlanText = 0x7f0a099f;

    // aapt resource value: 0x7f0a09a0
    public static final int premiumBannerPremiumDesc = 0x7f0a09a0;

    // aapt resource value: 0x7f0a09a1
    public static final int premiumBannerSubscribedLayout = 0x7f0a09a1;

    // aapt resource value: 0x7f0a09a2
    public static final int premiumBannerToS = 0x7f0a09a2;

    // aapt resource value: 0x7f0a09bf
    public static final int privacy_policy_btn = 0x7f0a09bf;

    // aapt resource value: 0x7f0a09c0
    public static final int privacy_term_title = 0x7f0a09c0;

    // aapt resource value: 0x7f0a09c1
    public static final int proIcon = 0x7f0a09c1;

    // aapt resource value: 0x7f0a09ed
    public static final int profileAccLayout = 0x7f0a09ed;

    // aapt resource value: 0x7f0a09ee
    public static final int profileAccType = 0x7f0a09ee;

    // aapt resource value: 0x7f0a09ef
    public static final int profileAccTypeLayout = 0x7f0a09ef;

    // aapt resource value: 0x7f0a09f0
    public static final int profileAvatar = 0x7f0a09f0;

    // aapt resource value: 0x7f0a09f1
    public static final int profileCancelButton = 0x7f0a09f1;

    // aapt resource value: 0x7f0a09f2
    public static final int profileLayout = 0x7f0a09f2;

    // aapt resource value: 0x7f0a09f3
    public static final int profileLoadingProgress = 0x7f0a09f3;

    // aapt resource value: 0x7f0a09f4
    public static final int profileNameOrEmail = 0x7f0a09f4;

    // aapt resource value: 0x7f0a09f5
    public static final int profileSaveButton = 0x7f0a09f5;

    // aapt resource value: 0x7f0a09f6
    public static final int profileSubLayout = 0x7f0a09f6;

    // aapt resource value: 0x7f0a09f7
    public static final int profileVerifyEmail = 0x7f0a09f7;

    // aapt resource value: 0x7f0a0a01
    public static final int progress_circular = 0x7f0a0a01;

    // aapt resource value: 0x7f0a0a02
    public static final int progress_horizontal = 0x7f0a0a02;

    // aapt resource value: 0x7f0a0a18
    public static final int radio = 0x7f0a0a18;

    // aapt resource value: 0x7f0a0a19
    public static final int radio_button = 0x7f0a0a19;

    // aapt resource value: 0x7f0a0a1a
    public static final int radio_group = 0x7f0a0a1a;

    // aapt resource value: 0x7f0a0a28
    public static final int rectangle = 0x7f0a0a28;

    // aapt resource value: 0x7f0a0a29
    public static final int rectangles = 0x7f0a0a29;

    // aapt resource value: 0x7f0a0a2e
    public static final int registerDescriptionText = 0x7f0a0a2e;

    // aapt resource value: 0x7f0a0a31
    public static final int relativeLayout = 0x7f0a0a31;

    // aapt resource value: 0x7f0a0a40
    public static final int repeat = 0x7f0a0a40;

    // aapt resource value: 0x7f0a0a41
    public static final int report_drawn = 0x7f0a0a41;

    // aapt resource value: 0x7f0a0a42
    public static final int resendVerificationCodeBtn = 0x7f0a0a42;

    // aapt resource value: 0x7f0a0a52
    public static final int restart = 0x7f0a0a52;

    // aapt resource value: 0x7f0a0a53
    public static final int restoreItem = 0x7f0a0a53;

    // aapt resource value: 0x7f0a0a54
    public static final int restoreLayout = 0x7f0a0a54;

    // aapt resource value: 0x7f0a0a55
    public static final int restoreTitle = 0x7f0a0a55;

    // aapt resource value: 0x7f0a0a60
    public static final int reverse = 0x7f0a0a60;

    // aapt resource value: 0x7f0a0a61
    public static final int reverseSawtooth = 0x7f0a0a61;

    // aapt resource value: 0x7f0a0a62
    public static final int right = 0x7f0a0a62;

    // aapt resource value: 0x7f0a0a65
    public static final int right_icon = 0x7f0a0a65;

    // aapt resource value: 0x7f0a0a66
    public static final int right_padding = 0x7f0a0a66;

    // aapt resource value: 0x7f0a0a68
    public static final int right_side = 0x7f0a0a68;

    // aapt resource value: 0x7f0a0a75
    public static final int round = 0x7f0a0a75;

    // aapt resource value: 0x7f0a0a77
    public static final int rowHeight = 0x7f0a0a77;

    // aapt resource value: 0x7f0a0a82
    public static final int save_non_transition_alpha = 0x7f0a0a82;

    // aapt resource value: 0x7f0a0a8b
    public static final int sawtooth = 0x7f0a0a8b;

    // aapt resource value: 0x7f0a0a95
    public static final int screen = 0x7f0a0a95;

    // aapt resource value: 0x7f0a0a97
    public static final int scrollIndicatorDown = 0x7f0a0a97;

    // aapt resource value: 0x7f0a0a98
    public static final int scrollIndicatorUp = 0x7f0a0a98;

    // aapt resource value: 0x7f0a0a9b
    public static final int scrollView = 0x7f0a0a9b;

    // aapt resource value: 0x7f0a0a9d
    public static final int scrollable = 0x7f0a0a9d;

    // aapt resource value: 0x7f0a0a9f
    public static final int search_badge = 0x7f0a0a9f;

    // aapt resource value: 0x7f0a0aa0
    public static final int search_bar = 0x7f0a0aa0;

    // aapt resource value: 0x7f0a0aa1
    public static final int search_button = 0x7f0a0aa1;

    // aapt resource value: 0x7f0a0aa2
    public static final int search_close_btn = 0x7f0a0aa2;

    // aapt resource value: 0x7f0a0aa3
    public static final int search_edit_frame = 0x7f0a0aa3;

    // aapt resource value: 0x7f0a0aa4
    public static final int search_go_btn = 0x7f0a0aa4;

    // aapt resource value: 0x7f0a0aa5
    public static final int search_mag_icon = 0x7f0a0aa5;

    // aapt resource value: 0x7f0a0aa6
    public static final int search_plate = 0x7f0a0aa6;

    // aapt resource value: 0x7f0a0aa7
    public static final int search_src_text = 0x7f0a0aa7;

    // aapt resource value: 0x7f0a0aa8
    public static final int search_voice_btn = 0x7f0a0aa8;

    // aapt resource value: 0x7f0a0ac3
    public static final int select_dialog_listview = 0x7f0a0ac3;

    // aapt resource value: 0x7f0a0ac5
    public static final int selected = 0x7f0a0ac5;

    // aapt resource value: 0x7f0a0ace
    public static final int sendVerificationCodeBtn = 0x7f0a0ace;

    // aapt resource value: 0x7f0a0ad8
    public static final int settingPremiumCtaBtn = 0x7f0a0ad8;

    // aapt resource value: 0x7f0a0ad9
    public static final int settingPremiumCtaShine = 0x7f0a0ad9;

    // aapt resource value: 0x7f0a0ada
    public static final int settingPremiumCtaTextView = 0x7f0a0ada;

    // aapt resource value: 0x7f0a0adb
    public static final int settingPremiumInnerContainer = 0x7f0a0adb;

    // aapt resource value: 0x7f0a0b36
    public static final int sharedValueSet = 0x7f0a0b36;

    // aapt resource value: 0x7f0a0b37
    public static final int sharedValueUnset = 0x7f0a0b37;

    // aapt resource value: 0x7f0a0b5d
    public static final int shortcut = 0x7f0a0b5d;

    // aapt resource value: 0x7f0a0b67
    public static final int signInBtn = 0x7f0a0b67;

    // aapt resource value: 0x7f0a0b68
    public static final int signOutBtn = 0x7f0a0b68;

    // aapt resource value: 0x7f0a0b69
    public static final int signUpBottomBar = 0x7f0a0b69;

    // aapt resource value: 0x7f0a0b6a
    public static final int signUpCloseBtn = 0x7f0a0b6a;

    // aapt resource value: 0x7f0a0b6b
    public static final int signUpHint = 0x7f0a0b6b;

    // aapt resource value: 0x7f0a0b6c
    public static final int signUpHintContainer = 0x7f0a0b6c;

    // aapt resource value: 0x7f0a0b6d
    public static final int signUpNextBtn = 0x7f0a0b6d;

    // aapt resource value: 0x7f0a0b6e
    public static final int signUpTopBar = 0x7f0a0b6e;

    // aapt resource value: 0x7f0a0b6f
    public static final int signUpWithEmailBtn = 0x7f0a0b6f;

    // aapt resource value: 0x7f0a0b70
    public static final int signUpWithEmailBtnIcon = 0x7f0a0b70;

    // aapt resource value: 0x7f0a0b71
    public static final int signUpWithGoogleBtn = 0x7f0a0b71;

    // aapt resource value: 0x7f0a0b72
    public static final int signUpWithGoogleBtnIcon = 0x7f0a0b72;

    // aapt resource value: 0x7f0a0b73
    public static final int sign_in_free_credits_desc = 0x7f0a0b73;

    // aapt resource value: 0x7f0a0b74
    public static final int sign_in_free_credits_icon = 0x7f0a0b74;

    // aapt resource value: 0x7f0a0b7c
    public static final int sin = 0x7f0a0b7c;

    // aapt resource value: 0x7f0a0b7d
    public static final int singleChoice = 0x7f0a0b7d;

    // aapt resource value: 0x7f0a0bb9
    public static final int skipped = 0x7f0a0bb9;

    // aapt resource value: 0x7f0a0bdf
    public static final int snackbar_action = 0x7f0a0bdf;

    // aapt resource value: 0x7f0a0be0
    public static final int snackbar_text = 0x7f0a0be0;

    // aapt resource value: 0x7f0a0be5
    public static final int software = 0x7f0a0be5;

    // aapt resource value: 0x7f0a0be8
    public static final int south = 0x7f0a0be8;

    // aapt resource value: 0x7f0a0be9
    public static final int spacer = 0x7f0a0be9;

    // aapt resource value: 0x7f0a0bea
    public static final int spacingHeight = 0x7f0a0bea;

    // aapt resource value: 0x7f0a0beb
    public static final int spacingWidthUniform = 0x7f0a0beb;

    // aapt resource value: 0x7f0a0bef
    public static final int special_effects_controller_view_tag = 0x7f0a0bef;

    // aapt resource value: 0x7f0a0bf3
    public static final int spline = 0x7f0a0bf3;

    // aapt resource value: 0x7f0a0bf4
    public static final int split_action_bar = 0x7f0a0bf4;

    // aapt resource value: 0x7f0a0bfd
    public static final int spread = 0x7f0a0bfd;

    // aapt resource value: 0x7f0a0bfe
    public static final int spread_inside = 0x7f0a0bfe;

    // aapt resource value: 0x7f0a0bff
    public static final int spring = 0x7f0a0bff;

    // aapt resource value: 0x7f0a0c02
    public static final int square = 0x7f0a0c02;

    // aapt resource value: 0x7f0a0c03
    public static final int square_by_height = 0x7f0a0c03;

    // aapt resource value: 0x7f0a0c04
    public static final int square_by_width = 0x7f0a0c04;

    // aapt resource value: 0x7f0a0c05
    public static final int src_atop = 0x7f0a0c05;

    // aapt resource value: 0x7f0a0c06
    public static final int src_in = 0x7f0a0c06;

    // aapt resource value: 0x7f0a0c07
    public static final int src_over = 0x7f0a0c07;

    // aapt resource value: 0x7f0a0c08
    public static final int standard = 0x7f0a0c08;

    // aapt resource value: 0x7f0a0c0d
    public static final int start = 0x7f0a0c0d;

    // aapt resource value: 0x7f0a0c10
    public static final int startHorizontal = 0x7f0a0c10;

    // aapt resource value: 0x7f0a0c12
    public static final int startVertical = 0x7f0a0c12;

    // aapt resource value: 0x7f0a0c1a
    public static final int staticLayout = 0x7f0a0c1a;

    // aapt resource value: 0x7f0a0c1b
    public static final int staticPostLayout = 0x7f0a0c1b;

    // aapt resource value: 0x7f0a0c2b
    public static final int stickyHeader = 0x7f0a0c2b;

    // aapt resource value: 0x7f0a0c2d
    public static final int stop = 0x7f0a0c2d;

    // aapt resource value: 0x7f0a0c2e
    public static final int stretch = 0x7f0a0c2e;

    // aapt resource value: 0x7f0a0c30
    public static final int subLayoutEmail = 0x7f0a0c30;

    // aapt resource value: 0x7f0a0c33
    public static final int submenuarrow = 0x7f0a0c33;

    // aapt resource value: 0x7f0a0c34
    public static final int submit_area = 0x7f0a0c34;

    // aapt resource value: 0x7f0a0c35
    public static final int subscribeBtn = 0x7f0a0c35;

    // aapt resource value: 0x7f0a0c36
    public static final int subscribeCreditsLabel = 0x7f0a0c36;

    // aapt resource value: 0x7f0a0c37
    public static final int subscribeDetailText = 0x7f0a0c37;

    // aapt resource value: 0x7f0a0c38
    public static final int subscribeGuideLine = 0x7f0a0c38;

    // aapt resource value: 0x7f0a0c39
    public static final int subscribeLayout = 0x7f0a0c39;

    // aapt resource value: 0x7f0a0c3a
    public static final int subscribeNowBtn = 0x7f0a0c3a;

    // aapt resource value: 0x7f0a0c3b
    public static final int subscribeNowLayout = 0x7f0a0c3b;

    // aapt resource value: 0x7f0a0c3c
    public static final int subscribeValue = 0x7f0a0c3c;

    // aapt resource value: 0x7f0a0c3d
    public static final int subscriptionTitle = 0x7f0a0c3d;

    // aapt resource value: 0x7f0a0c40
    public static final int subtitle = 0x7f0a0c40;

    // aapt resource value: 0x7f0a0c45
    public static final int switchBtn = 0x7f0a0c45;

    // aapt resource value: 0x7f0a0c4f
    public static final int tabMode = 0x7f0a0c4f;

    // aapt resource value: 0x7f0a0c56
    public static final int tag_accessibility_actions = 0x7f0a0c56;

    // aapt resource value: 0x7f0a0c57
    public static final int tag_accessibility_clickable_spans = 0x7f0a0c57;

    // aapt resource value: 0x7f0a0c58
    public static final int tag_accessibility_heading = 0x7f0a0c58;

    // aapt resource value: 0x7f0a0c59
    public static final int tag_accessibility_pane_title = 0x7f0a0c59;

    // aapt resource value: 0x7f0a0c5a
    public static final int tag_campaign_group_name = 0x7f0a0c5a;

    // aapt resource value: 0x7f0a0c5b
    public static final int tag_campaign_id = 0x7f0a0c5b;

    // aapt resource value: 0x7f0a0c5d
    public static final int tag_live_video_info = 0x7f0a0c5d;

    // aapt resource value: 0x7f0a0c5e
    public static final int tag_on_apply_window_listener = 0x7f0a0c5e;

    // aapt resource value: 0x7f0a0c5f
    public static final int tag_on_receive_content_listener = 0x7f0a0c5f;

    // aapt resource value: 0x7f0a0c60
    public static final int tag_on_receive_content_mime_types = 0x7f0a0c60;

    // aapt resource value: 0x7f0a0c61
    public static final int tag_screen_reader_focusable = 0x7f0a0c61;

    // aapt resource value: 0x7f0a0c62
    public static final int tag_state_description = 0x7f0a0c62;

    // aapt resource value: 0x7f0a0c63
    public static final int tag_transition_group = 0x7f0a0c63;

    // aapt resource value: 0x7f0a0c64
    public static final int tag_unhandled_key_event_manager = 0x7f0a0c64;

    // aapt resource value: 0x7f0a0c65
    public static final int tag_unhandled_key_listeners = 0x7f0a0c65;

    // aapt resource value: 0x7f0a0c66
    public static final int tag_window_insets_animation_callback = 0x7f0a0c66;

    // aapt resource value: 0x7f0a0c73
    public static final int terms_of_use_btn = 0x7f0a0c73;

    // aapt resource value: 0x7f0a0c83
    public static final int testbedBtn = 0x7f0a0c83;

    // aapt resource value: 0x7f0a0c84
    public static final int testbedBtnIcon = 0x7f0a0c84;

    // aapt resource value: 0x7f0a0c85
    public static final int testbedBtnText = 0x7f0a0c85;

    // aapt resource value: 0x7f0a0c88
    public static final int text = 0x7f0a0c88;

    // aapt resource value: 0x7f0a0c89
    public static final int text2 = 0x7f0a0c89;

    // aapt resource value: 0x7f0a0c8e
    public static final int textSpacerNoButtons = 0x7f0a0c8e;

    // aapt resource value: 0x7f0a0c8f
    public static final int textSpacerNoTitle = 0x7f0a0c8f;

    // aapt resource value: 0x7f0a0c99
    public static final int textWatcher = 0x7f0a0c99;

    // aapt resource value: 0x7f0a0ca1
    public static final int textinput_counter = 0x7f0a0ca1;

    // aapt resource value: 0x7f0a0ca2
    public static final int textinput_error = 0x7f0a0ca2;

    // aapt resource value: 0x7f0a0ca3
    public static final int textinput_helper_text = 0x7f0a0ca3;

    // aapt resource value: 0x7f0a0cb6
    public static final int time = 0x7f0a0cb6;

    // aapt resource value: 0x7f0a0cb8
    public static final int timeText = 0x7f0a0cb8;

    // aapt resource value: 0x7f0a0cc2
    public static final int title = 0x7f0a0cc2;

    // aapt resource value: 0x7f0a0cc4
    public static final int titleDividerNoCustom = 0x7f0a0cc4;

    // aapt resource value: 0x7f0a0cc5
    public static final int titleText = 0x7f0a0cc5;

    // aapt resource value: 0x7f0a0cc7
    public static final int title_template = 0x7f0a0cc7;

    // aapt resource value: 0x7f0a0cca
    public static final int toastText = 0x7f0a0cca;

    // aapt resource value: 0x7f0a0cd8
    public static final int top = 0x7f0a0cd8;

    // aapt resource value: 0x7f0a0cd9
    public static final int topBar = 0x7f0a0cd9;

    // aapt resource value: 0x7f0a0cde
    public static final int topPanel = 0x7f0a0cde;

    // aapt resource value: 0x7f0a0d02
    public static final int touch_outside = 0x7f0a0d02;

    // aapt resource value: 0x7f0a0d07
    public static final int transition_current_scene = 0x7f0a0d07;

    // aapt resource value: 0x7f0a0d08
    public static final int transition_layout_save = 0x7f0a0d08;

    // aapt resource value: 0x7f0a0d09
    public static final int transition_position = 0x7f0a0d09;

    // aapt resource value: 0x7f0a0d0a
    public static final int transition_scene_layoutid_cache = 0x7f0a0d0a;

    // aapt resource value: 0x7f0a0d0b
    public static final int transition_transform = 0x7f0a0d0b;

    // aapt resource value: 0x7f0a0d0d
    public static final int triangle = 0x7f0a0d0d;

    // aapt resource value: 0x7f0a0d1f
    public static final int tutorialLayout = 0x7f0a0d1f;

    // aapt resource value: 0x7f0a0d22
    public static final int tutorialText = 0x7f0a0d22;

    // aapt resource value: 0x7f0a0d30
    public static final int unchecked = 0x7f0a0d30;

    // aapt resource value: 0x7f0a0d35
    public static final int uniform = 0x7f0a0d35;

    // aapt resource value: 0x7f0a0d39
    public static final int unlabeled = 0x7f0a0d39;

    // aapt resource value: 0x7f0a0d3d
    public static final int up = 0x7f0a0d3d;

    // aapt resource value: 0x7f0a0d47
    public static final int verificationCodeLayout = 0x7f0a0d47;

    // aapt resource value: 0x7f0a0d48
    public static final int verificationCodeText = 0x7f0a0d48;

    // aapt resource value: 0x7f0a0d49
    public static final int verificationCodeWarningText = 0x7f0a0d49;

    // aapt resource value: 0x7f0a0d4a
    public static final int vertical = 0x7f0a0d4a;

    // aapt resource value: 0x7f0a0d53
    public static final int vertical_only = 0x7f0a0d53;

    // aapt resource value: 0x7f0a0d83
    public static final int viewBar = 0x7f0a0d83;

    // aapt resource value: 0x7f0a0d84
    public static final int view_holder = 0x7f0a0d84;

    // aapt resource value: 0x7f0a0d85
    public static final int view_offset_helper = 0x7f0a0d85;

    // aapt resource value: 0x7f0a0d86
    public static final int view_transition = 0x7f0a0d86;

    // aapt resource value: 0x7f0a0d87
    public static final int view_tree_disjoint_parent = 0x7f0a0d87;

    // aapt resource value: 0x7f0a0d88
    public static final int view_tree_lifecycle_owner = 0x7f0a0d88;

    // aapt resource value: 0x7f0a0d89
    public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a0d89;

    // aapt resource value: 0x7f0a0d8a
    public static final int view_tree_saved_state_registry_owner = 0x7f0a0d8a;

    // aapt resource value: 0x7f0a0d8b
    public static final int view_tree_view_model_store_owner = 0x7f0a0d8b;

    // aapt resource value: 0x7f0a0d92
    public static final int visible = 0x7f0a0d92;

    // aapt resource value: 0x7f0a0d93
    public static final int visible_removing_fragment_view_tag = 0x7f0a0d93;

    // aapt resource value: 0x7f0a0d96
    public static final int waiting_cursor_icon = 0x7f0a0d96;

    // aapt resource value: 0x7f0a0d99
    public static final int warningBanner = 0x7f0a0d99;

    // aapt resource value: 0x7f0a0d9a
    public static final int warningIcon = 0x7f0a0d9a;

    // aapt resource value: 0x7f0a0d9b
    public static final int warningText = 0x7f0a0d9b;

    // aapt resource value: 0x7f0a0da4
    public static final int webview_root = 0x7f0a0da4;

    // aapt resource value: 0x7f0a0da7
    public static final int west = 0x7f0a0da7;

    // aapt resource value: 0x7f0a0dab
    public static final int wide = 0x7f0a0dab;

    // aapt resource value: 0x7f0a0db1
    public static final int wrap = 0x7f0a0db1;

    // aapt resource value: 0x7f0a0db2
    public static final int wrap_content = 0x7f0a0db2;

    // aapt resource value: 0x7f0a0db3
    public static final int wrap_content_constrained = 0x7f0a0db3;

    // aapt resource value: 0x7f0a0db7
    public static final int x_left = 0x7f0a0db7;

    // aapt resource value: 0x7f0a0db8
    public static final int x_right = 0x7f0a0db8;

    // aapt resource value: 0x7f0a01e6
    public static final int bc_feedback_appver;

    // aapt resource value: 0x7f0a01e7
    public static final int bc_feedback_description;

    // aapt resource value: 0x7f0a01e8
    public static final int bc_feedback_devicemodel;

    // aapt resource value: 0x7f0a01e9
    public static final int bc_feedback_email;

    // aapt resource value: 0x7f0a01ea
    public static final int bc_feedback_image_panel;

    // aapt resource value: 0x7f0a01eb
    public static final int bc_feedback_osver;

    // aapt resource value: 0x7f0a01ec
    public static final int bc_feedback_time;

    // aapt resource value: 0x7f0a01f2
    public static final int bc_log_browser_list_view;

    // aapt resource value: 0x7f0a01f7
    public static final int bc_pull_to_refresh_layout;

    // aapt resource value: 0x7f0a01fc
    public static final int bc_top_shadow_line;

    // aapt resource value: 0x7f0a01fd
    public static final int bc_upload_dialog_cancel_btn;

    // aapt resource value: 0x7f0a01fe
    public static final int bc_upload_dialog_message;

    // aapt resource value: 0x7f0a01ff
    public static final int bc_upload_dialog_progress_message;

    // aapt resource value: 0x7f0a0200
    public static final int bc_upload_dialog_progressbar;

    // aapt resource value: 0x7f0a0299
    public static final int btn_agree_continue;

    // aapt resource value: 0x7f0a02ad
    public static final int cache_info;

    // aapt resource value: 0x7f0a03ec
    public static final int connection_date;

    // aapt resource value: 0x7f0a03ed
    public static final int connection_duration;

    // aapt resource value: 0x7f0a03ee
    public static final int connection_info;

    // aapt resource value: 0x7f0a03ef
    public static final int connection_item;

    // aapt resource value: 0x7f0a03f0
    public static final int connection_leftpanel;

    // aapt resource value: 0x7f0a03f1
    public static final int connection_number;

    // aapt resource value: 0x7f0a03f2
    public static final int connection_path;

    // aapt resource value: 0x7f0a03f3
    public static final int connection_response;

    // aapt resource value: 0x7f0a03f4
    public static final int connection_time_stamp;

    // aapt resource value: 0x7f0a03f5
    public static final int connection_uri;

    // aapt resource value: 0x7f0a04ce
    public static final int delete_image_btn;

    // aapt resource value: 0x7f0a0587
    public static final int edit_feedback_back;

    // aapt resource value: 0x7f0a0588
    public static final int edit_feedback_email;

    // aapt resource value: 0x7f0a0589
    public static final int edit_feedback_image_btn;

    // aapt resource value: 0x7f0a058a
    public static final int edit_feedback_image_panel;

    // aapt resource value: 0x7f0a058b
    public static final int edit_feedback_next;

    // aapt resource value: 0x7f0a058d
    public static final int edit_feedback_text;

    // aapt resource value: 0x7f0a058e
    public static final int edit_feedback_title;

    // aapt resource value: 0x7f0a058f
    public static final int edit_filter_clean;

    // aapt resource value: 0x7f0a0591
    public static final int edit_filter_text;

    // aapt resource value: 0x7f0a065a
    public static final int faq_banner;

    // aapt resource value: 0x7f0a0681
    public static final int filtered_list;

    // aapt resource value: 0x7f0a0682
    public static final int filtered_title;

    // aapt resource value: 0x7f0a06a3
    public static final int fixed_list;

    // aapt resource value: 0x7f0a06a4
    public static final int fixed_title;

    // aapt resource value: 0x7f0a06bc
    public static final int fragment_topbar_panel;

    // aapt resource value: 0x7f0a074a
    public static final int image_container;

    // aapt resource value: 0x7f0a0751
    public static final int include_topbar_panel;

    // aapt resource value: 0x7f0a0795
    public static final int launch_by_web;

    // aapt resource value: 0x7f0a07cd
    public static final int list_device_info;

    // aapt resource value: 0x7f0a07d0
    public static final int list_server_info;

    // aapt resource value: 0x7f0a0882
    public static final int me_plus_about_outter;

    // aapt resource value: 0x7f0a08e3
    public static final int nonVideoLayout;

    // aapt resource value: 0x7f0a09bc
    public static final int preview_image;

    // aapt resource value: 0x7f0a09be
    public static final int preview_image_mask;

    // aapt resource value: 0x7f0a09fe
    public static final int progress_bar;

    // aapt resource value: 0x7f0a0a67
    public static final int right_separator;

    // aapt resource value: 0x7f0a0a9c
    public static final int scroll_item_container;

    // aapt resource value: 0x7f0a0cef
    public static final int top_bar_background;

    // aapt resource value: 0x7f0a0cf0
    public static final int top_bar_btn_back;

    // aapt resource value: 0x7f0a0cf2
    public static final int top_bar_edit_panel;

    // aapt resource value: 0x7f0a0cf3
    public static final int top_bar_left_panel;

    // aapt resource value: 0x7f0a0cf4
    public static final int top_bar_right_icon;

    // aapt resource value: 0x7f0a0cf5
    public static final int top_bar_right_panel;

    // aapt resource value: 0x7f0a0cf6
    public static final int top_bar_right_share_in_icon;

    // aapt resource value: 0x7f0a0cf7
    public static final int top_bar_right_text;

    // aapt resource value: 0x7f0a0cf8
    public static final int top_bar_right_text_btn;

    // aapt resource value: 0x7f0a0cf9
    public static final int top_bar_title_edit;

    // aapt resource value: 0x7f0a0cfa
    public static final int top_bar_title_layout;

    // aapt resource value: 0x7f0a0d24
    public static final int tv_gdpr_notice;

    // aapt resource value: 0x7f0a0d63
    public static final int videoLayout;

    // aapt resource value: 0x7f0a0db4
    public static final int write_post_add_photo_layout;

    // aapt resource value: 0x7f0a0db5
    public static final int write_post_separator;

    // aapt resource value: 0x7f0a0db6
    public static final int write_post_text;

    // These ids are assigned at class init, so they are not compile-time constants
    static {
        // Every field from here to the end of the block is a blank static final. Each one must be
        // assigned exactly once in this block, or the class will not compile. Because they are set
        // at class init, readers load them at run time instead of inlining them. They also cannot
        // be used as switch case labels. Each value must equal the aapt comment on its declaration
        // above; here, entry 0x01e6.
        bc_feedback_appver = 0x7f0a01e6;
        bc_feedback_description = 0x7f0a01e7;
        bc_feedback_devicemodel = 0x7f0a01e8;
        bc_feedback_email = 0x7f0a01e9;
        bc_feedback_image_panel = 0x7f0a01ea;
        bc_feedback_osver = 0x7f0a01eb;
        // The 0x01ec to 0x01f2 gap here mirrors the declared aapt values. The values are not meant
        // to be consecutive.
        bc_feedback_time = 0x7f0a01ec;
        bc_log_browser_list_view = 0x7f0a01f2;
        bc_pull_to_refresh_layout = 0x7f0a01f7;
        bc_top_shadow_line = 0x7f0a01fc;
        bc_upload_dialog_cancel_btn = 0x7f0a01fd;
        bc_upload_dialog_message = 0x7f0a01fe;
        bc_upload_dialog_progress_message = 0x7f0a01ff;
        // This is entry 0x0200, where the low 16 bits carry past 0x01ff. The package and type
        // bytes stay at 0x7f0a.
        bc_upload_dialog_progressbar = 0x7f0a0200;
        // From here the entries jump ahead (0x0299, 0x02ad, 0x03ec and so on). Only the values
        // matching the aapt comments are valid, not neighbouring numbers.
        btn_agree_continue = 0x7f0a0299;
        cache_info = 0x7f0a02ad;
        // The connection_* ids run 0x03ec to 0x03f5 without gaps, matching their declarations one
        // for one.
        connection_date = 0x7f0a03ec;
        connection_duration = 0x7f0a03ed;
        connection_info = 0x7f0a03ee;
        connection_item = 0x7f0a03ef;
        connection_leftpanel = 0x7f0a03f0;
        connection_number = 0x7f0a03f1;
        connection_path = 0x7f0a03f2;
        connection_response = 0x7f0a03f3;
        connection_time_stamp = 0x7f0a03f4;
        connection_uri = 0x7f0a03f5;
        delete_image_btn = 0x7f0a04ce;
        edit_feedback_back = 0x7f0a0587;
        edit_feedback_email = 0x7f0a0588;
        edit_feedback_image_btn = 0x7f0a0589;
        edit_feedback_image_panel = 0x7f0a058a;
        edit_feedback_next = 0x7f0a058b;
        // Entry 0x058c is skipped here because it belongs to the constant edit_feedback_panel
        // above. Reusing it would give two names the same id.
        edit_feedback_text = 0x7f0a058d;
        edit_feedback_title = 0x7f0a058e;
        edit_filter_clean = 0x7f0a058f;
        // Entry 0x0590 is skipped for the same reason; it is edit_filter_icon, declared as a
        // constant above.
        edit_filter_text = 0x7f0a0591;
        faq_banner = 0x7f0a065a;
        filtered_list = 0x7f0a0681;
        filtered_title = 0x7f0a0682;
        fixed_list = 0x7f0a06a3;
        fixed_title = 0x7f0a06a4;
        fragment_topbar_panel = 0x7f0a06bc;
        image_container = 0x7f0a074a;
        include_topbar_panel = 0x7f0a0751;
        launch_by_web = 0x7f0a0795;
        list_device_info = 0x7f0a07cd;
        list_server_info = 0x7f0a07d0;
        me_plus_about_outter = 0x7f0a0882;
        nonVideoLayout = 0x7f0a08e3;
        preview_image = 0x7f0a09bc;
        preview_image_mask = 0x7f0a09be;
        progress_bar = 0x7f0a09fe;
        // The value 0x0a67 falls between right_icon (0x0a65) and right_padding (0x0a66) on one
        // side and right_side (0x0a68) on the other. It must stay distinct from all three.
        right_separator = 0x7f0a0a67;
        scroll_item_container = 0x7f0a0a9c;
        // The top_bar_* ids run 0x0cef to 0x0cfa except 0x0cf1, which is not assigned in this
        // block.
        top_bar_background = 0x7f0a0cef;
        top_bar_btn_back = 0x7f0a0cf0;
        top_bar_edit_panel = 0x7f0a0cf2;
        top_bar_left_panel = 0x7f0a0cf3;
        top_bar_right_icon = 0x7f0a0cf4;
        top_bar_right_panel = 0x7f0a0cf5;
        top_bar_right_share_in_icon = 0x7f0a0cf6;
        top_bar_right_text = 0x7f0a0cf7;
        top_bar_right_text_btn = 0x7f0a0cf8;
        top_bar_title_edit = 0x7f0a0cf9;
        top_bar_title_layout = 0x7f0a0cfa;
        tv_gdpr_notice = 0x7f0a0d24;
        videoLayout = 0x7f0a0d63;
        write_post_add_photo_layout = 0x7f0a0db4;
        write_post_separator = 0x7f0a0db5;
        // This is the last assignment, entry 0x0db6, just below x_left (0x0db7). Any new blank
        // final declared above needs its own assignment added to this block.
        write_post_text = 0x7f0a0db6;
    }
}
