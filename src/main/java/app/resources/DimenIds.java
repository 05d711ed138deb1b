/*
 * Holds a flat table of int constants, one per named entry, with no methods and no mutable state,
 * so reading a field is the only operation it offers. The values rise with the field names sorted
 * by character code, one step per field inside each run of shared prefix, and jump over unused
 * values where the prefix changes. All but one field are static finals with literal initializers.
 * t60dp alone is a blank final set in the static initializer, so it has a value only once the
 * class is initialized. Because every field is final, nothing can change a value after that point.
 */
package app.resources;

/**
 * Being final, the class cannot be subclassed, and every member is static, so callers read
 * DimenIds.name without an instance. No constructor is written, so Java supplies an implicit
 * public no-argument one; creating an instance compiles but yields an object with no instance
 * state. Across all 1425 fields no two share a value, because the runs never overlap and the
 * values inside each run are strictly increasing. That makes a plain int comparison enough to tell
 * any two entries apart.
 */
public final class DimenIds {

    static {
        // Assigns the one blank final field before its declaration further down. Java allows this
        // forward reference because the simple name appears only as the target of an assignment,
        // not as a read. The value 2131166823 sits exactly between t5dp (2131166822) and t61dp
        // (2131166824), so it keeps the one-step pattern of its run. Removing this line leaves
        // t60dp definitely unassigned, which javac rejects as a compile error rather than
        // defaulting it to zero.
        t60dp = 2131166823;
    }

    /**
     * A constant variable: a static final with a literal initializer, so javac copies 2131165185
     * into every class that reads it. A changed value here reaches those callers only after they
     * are recompiled. The abc_ run holds 81 fields, valued 2131165185 through 2131165265 in name
     * order, and every literal stays below Integer.MAX_VALUE (2147483647), so none needs an L
     * suffix.
     */
    public static final int abc_action_bar_content_inset_material = 2131165185;

    /**
     * Placed after content_inset_material because the two names first differ at the character
     * after content_inset_, where 'm' sorts before 'w'. Its value, 2131165186, is one above its
     * predecessor, as the one-step rule inside a run requires.
     */
    public static final int abc_action_bar_content_inset_with_nav = 2131165186;

    public static final int abc_action_bar_default_height_material = 2131165187;

    public static final int abc_action_bar_default_padding_end_material = 2131165188;

    public static final int abc_action_bar_default_padding_start_material = 2131165189;

    /**
     * At 2131165190 this is offset 5 from the start of the abc_ run (2131165190 − 2131165185),
     * matching its sixth place in name order. Counting places this way is how any abc_ value can
     * be checked against its position.
     */
    public static final int abc_action_bar_elevation_material = 2131165190;

    public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;

    public static final int abc_action_bar_overflow_padding_end_material = 2131165192;

    public static final int abc_action_bar_overflow_padding_start_material = 2131165193;

    /**
     * The stacked_max_height name precedes stacked_tab_max_width because 'm' sorts before 't' at
     * the first differing character. The values 2131165194 and 2131165195 follow that order.
     */
    public static final int abc_action_bar_stacked_max_height = 2131165194;

    public static final int abc_action_bar_stacked_tab_max_width = 2131165195;

    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;

    public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;

    /**
     * Every abc_action_button name comes after every abc_action_bar name because, past the shared
     * prefix abc_action_b, 'u' sorts after 'a'. Its value, 2131165198, is one above the last
     * action_bar entry, abc_action_bar_subtitle_top_margin_material at 2131165197.
     */
    public static final int abc_action_button_min_height_material = 2131165198;

    public static final int abc_action_button_min_width_material = 2131165199;

    /**
     * Follows min_width_material because 'o' sorts after 'm' at the first character where the two
     * names differ. The value 2131165200 ends the three action_button entries that started at
     * 2131165198.
     */
    public static final int abc_action_button_min_width_overflow_material = 2131165200;

    public static final int abc_alert_dialog_button_bar_height = 2131165201;

    public static final int abc_alert_dialog_button_dimen = 2131165202;

    public static final int abc_button_inset_horizontal_material = 2131165203;

    public static final int abc_button_inset_vertical_material = 2131165204;

    public static final int abc_button_padding_horizontal_material = 2131165205;

    public static final int abc_button_padding_vertical_material = 2131165206;

    /**
     * Offset 22 into the abc_ run (2131165207 − 2131165185). The next name,
     * abc_config_prefDialogWidth, mixes upper- and lower-case letters, but its place is settled at
     * the character after abc_con, where 'f' sorts before 't' in abc_control_, so the capital D
     * plays no part in the ordering.
     */
    public static final int abc_cascading_menus_min_smallest_width = 2131165207;

    public static final int abc_config_prefDialogWidth = 2131165208;

    public static final int abc_control_corner_material = 2131165209;

    public static final int abc_control_inset_material = 2131165210;

    public static final int abc_control_padding_material = 2131165211;

    /**
     * The dialog names run from 2131165212 to 2131165223, twelve consecutive values.
     * fixed_height_major precedes fixed_height_minor because 'a' sorts before 'i' at the first
     * character where they differ.
     */
    public static final int abc_dialog_corner_radius_material = 2131165212;

    public static final int abc_dialog_fixed_height_major = 2131165213;

    public static final int abc_dialog_fixed_height_minor = 2131165214;

    public static final int abc_dialog_fixed_width_major = 2131165215;

    public static final int abc_dialog_fixed_width_minor = 2131165216;

    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;

    public static final int abc_dialog_list_padding_top_no_title = 2131165218;

    public static final int abc_dialog_min_width_major = 2131165219;

    public static final int abc_dialog_min_width_minor = 2131165220;

    public static final int abc_dialog_padding_material = 2131165221;

    public static final int abc_dialog_padding_top_material = 2131165222;

    public static final int abc_dialog_title_divider_material = 2131165223;

    /**
     * A different int from disabled_alpha_material_dark further down: 2131165224 here against
     * 2131165382 there. Code that compares ids must treat the abc_ and unprefixed names as
     * separate entries, even though the names end alike.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165224;

    public static final int abc_disabled_alpha_material_light = 2131165225;

    /**
     * abc_dropdownitem_ comes after abc_disabled_ because 'r' sorts after 'i' at the second
     * character after abc_d. The value 2131165226 keeps the run unbroken.
     */
    public static final int abc_dropdownitem_icon_width = 2131165226;

    public static final int abc_dropdownitem_text_padding_left = 2131165227;

    public static final int abc_dropdownitem_text_padding_right = 2131165228;

    public static final int abc_edit_text_inset_bottom_material = 2131165229;

    public static final int abc_edit_text_inset_horizontal_material = 2131165230;

    public static final int abc_edit_text_inset_top_material = 2131165231;

    /**
     * Sits at 2131165232, offset 47 into the run. The floating_window_z name sorts after
     * edit_text_ ('f' after 'e') and before list_item_ ('f' before 'l').
     */
    public static final int abc_floating_window_z = 2131165232;

    public static final int abc_list_item_height_large_material = 2131165233;

    public static final int abc_list_item_height_material = 2131165234;

    public static final int abc_list_item_height_small_material = 2131165235;

    public static final int abc_list_item_padding_horizontal_material = 2131165236;

    public static final int abc_panel_menu_list_width = 2131165237;

    /**
     * The value 2131165238 continues the run without a gap. progress_bar precedes search_view,
     * which precedes seekbar_track, because 'p' < 's', then 'a' < 'e' in sea against see, then 'a'
     * < 'e' in sea against see at the third letter.
     */
    public static final int abc_progress_bar_height_material = 2131165238;

    public static final int abc_search_view_preferred_height = 2131165239;

    public static final int abc_search_view_preferred_width = 2131165240;

    public static final int abc_seekbar_track_background_height_material = 2131165241;

    public static final int abc_seekbar_track_progress_height_material = 2131165242;

    public static final int abc_select_dialog_padding_start_material = 2131165243;

    /**
     * The star sizes big, medium and small take 2131165244, 2131165245 and 2131165246. Their order
     * is alphabetical ('b' < 'm' < 's'), so the value order carries no information about size.
     */
    public static final int abc_star_big = 2131165244;

    public static final int abc_star_medium = 2131165245;

    public static final int abc_star_small = 2131165246;

    public static final int abc_switch_padding = 2131165247;

    public static final int abc_text_size_body_1_material = 2131165248;

    public static final int abc_text_size_body_2_material = 2131165249;

    public static final int abc_text_size_button_material = 2131165250;

    public static final int abc_text_size_caption_material = 2131165251;

    /**
     * The display_1 to display_4 names hold 2131165252 through 2131165255. Single digits sort in
     * numeric order here only because each number is one character long; a two-digit suffix would
     * sort by its first digit.
     */
    public static final int abc_text_size_display_1_material = 2131165252;

    public static final int abc_text_size_display_2_material = 2131165253;

    public static final int abc_text_size_display_3_material = 2131165254;

    public static final int abc_text_size_display_4_material = 2131165255;

    public static final int abc_text_size_headline_material = 2131165256;

    public static final int abc_text_size_large_material = 2131165257;

    public static final int abc_text_size_medium_material = 2131165258;

    public static final int abc_text_size_menu_header_material = 2131165259;

    public static final int abc_text_size_menu_material = 2131165260;

    public static final int abc_text_size_small_material = 2131165261;

    public static final int abc_text_size_subhead_material = 2131165262;

    /**
     * subtitle_material_toolbar comes before the title_ names because 's' sorts before 't'. It
     * takes 2131165263, between subhead_material (2131165262) and title_material (2131165264).
     */
    public static final int abc_text_size_subtitle_material_toolbar = 2131165263;

    /**
     * A name that is a prefix of another sorts first, so title_material (2131165264) comes
     * directly before title_material_toolbar (2131165265), which closes the abc_ run.
     */
    public static final int abc_text_size_title_material = 2131165264;

    public static final int abc_text_size_title_material_toolbar = 2131165265;

    /**
     * Opens the compat_ run of 7 fields, 2131165322 through 2131165328. The gap from the last abc_
     * value is 57 (2131165322 − 2131165265), so the 56 values 2131165266 to 2131165321 belong to
     * no field in this class.
     */
    public static final int compat_button_inset_horizontal_material = 2131165322;

    public static final int compat_button_inset_vertical_material = 2131165323;

    public static final int compat_button_padding_horizontal_material = 2131165324;

    public static final int compat_button_padding_vertical_material = 2131165325;

    public static final int compat_control_corner_material = 2131165326;

    /**
     * Within the pair, large_icon_max_height (2131165327) precedes large_icon_max_width
     * (2131165328) because 'h' sorts before 'w'.
     */
    public static final int compat_notification_large_icon_max_height = 2131165327;

    public static final int compat_notification_large_icon_max_width = 2131165328;

    /**
     * Two unprefixed disabled_ fields take 2131165382 and 2131165383. The gap from compat_ is 54
     * (2131165382 − 2131165328), leaving 53 unused values, and the names sort after compat_
     * because 'd' follows 'c'.
     */
    public static final int disabled_alpha_material_dark = 2131165382;

    public static final int disabled_alpha_material_light = 2131165383;

    /**
     * Starts the f run of 312 fields, 2131165421 through 2131165732, after a gap of 38 from
     * 2131165383 (37 unused values). The digits are ordered as text, not as numbers. Every
     * three-digit 10x name lands before f10dp, since the character after f10 is a digit in f100dp
     * and 'd' in f10dp.
     */
    public static final int f100dp = 2131165421;

    public static final int f101dp = 2131165422;

    public static final int f102dp = 2131165423;

    public static final int f103dp = 2131165424;

    public static final int f104dp = 2131165425;

    public static final int f105dp = 2131165426;

    public static final int f106dp = 2131165427;

    public static final int f107dp = 2131165428;

    public static final int f108dp = 2131165429;

    public static final int f109dp = 2131165430;

    /**
     * Comes after f109dp (2131165430) because, after the shared prefix f10, 'd' (code 100) sorts
     * after any digit ('9' is 57). It comes before f110dp (2131165432) because '0' sorts before
     * '1' at the third character. Its value, 2131165431, is offset 10 into the f run.
     */
    public static final int f10dp = 2131165431;

    public static final int f110dp = 2131165432;

    public static final int f111dp = 2131165433;

    public static final int f112dp = 2131165434;

    public static final int f113dp = 2131165435;

    public static final int f114dp = 2131165436;

    public static final int f115dp = 2131165437;

    public static final int f116dp = 2131165438;

    public static final int f117dp = 2131165439;

    public static final int f118dp = 2131165440;

    public static final int f119dp = 2131165441;

    /**
     * The same text rule as f10dp: f11dp (2131165442) comes after f110dp through f119dp and before
     * f120dp. Each pair of a two-digit name and its ten three-digit extensions therefore uses 11
     * consecutive values, here 2131165432 to 2131165442.
     */
    public static final int f11dp = 2131165442;

    public static final int f120dp = 2131165443;

    public static final int f121dp = 2131165444;

    public static final int f122dp = 2131165445;

    public static final int f123dp = 2131165446;

    public static final int f124dp = 2131165447;

    public static final int f125dp = 2131165448;

    public static final int f126dp = 2131165449;

    public static final int f127dp = 2131165450;

    public static final int f128dp = 2131165451;

    public static final int f129dp = 2131165452;

    public static final int f12dp = 2131165453;

    public static final int f130dp = 2131165454;

    public static final int f131dp = 2131165455;

    public static final int f132dp = 2131165456;

    public static final int f133dp = 2131165457;

    public static final int f134dp = 2131165458;

    public static final int f135dp = 2131165459;

    public static final int f136dp = 2131165460;

    public static final int f137dp = 2131165461;

    public static final int f138dp = 2131165462;

    public static final int f139dp = 2131165463;

    public static final int f13dp = 2131165464;

    public static final int f140dp = 2131165465;

    public static final int f141dp = 2131165466;

    public static final int f142dp = 2131165467;

    public static final int f143dp = 2131165468;

    public static final int f144dp = 2131165469;

    public static final int f145dp = 2131165470;

    public static final int f146dp = 2131165471;

    public static final int f147dp = 2131165472;

    public static final int f148dp = 2131165473;

    public static final int f149dp = 2131165474;

    public static final int f14dp = 2131165475;

    /**
     * Offset 55 into the f run (2131165476 − 2131165421). Counting 1 for f100dp through 10 for
     * f109dp, then f10dp, and so on in blocks of 11, f150dp falls on that offset, which is a quick
     * check on the ordering.
     */
    public static final int f150dp = 2131165476;

    public static final int f151dp = 2131165477;

    public static final int f152dp = 2131165478;

    public static final int f153dp = 2131165479;

    public static final int f154dp = 2131165480;

    public static final int f155dp = 2131165481;

    public static final int f156dp = 2131165482;

    public static final int f157dp = 2131165483;

    public static final int f158dp = 2131165484;

    public static final int f159dp = 2131165485;

    public static final int f15dp = 2131165486;

    public static final int f160dp = 2131165487;

    public static final int f161dp = 2131165488;

    public static final int f162dp = 2131165489;

    public static final int f163dp = 2131165490;

    public static final int f164dp = 2131165491;

    public static final int f165dp = 2131165492;

    public static final int f166dp = 2131165493;

    public static final int f167dp = 2131165494;

    public static final int f168dp = 2131165495;

    public static final int f169dp = 2131165496;

    public static final int f16dp = 2131165497;

    public static final int f170dp = 2131165498;

    public static final int f171dp = 2131165499;

    public static final int f172dp = 2131165500;

    public static final int f173dp = 2131165501;

    public static final int f174dp = 2131165502;

    public static final int f175dp = 2131165503;

    public static final int f176dp = 2131165504;

    public static final int f177dp = 2131165505;

    public static final int f178dp = 2131165506;

    public static final int f179dp = 2131165507;

    public static final int f17dp = 2131165508;

    public static final int f180dp = 2131165509;

    public static final int f181dp = 2131165510;

    public static final int f182dp = 2131165511;

    public static final int f183dp = 2131165512;

    public static final int f184dp = 2131165513;

    public static final int f185dp = 2131165514;

    public static final int f186dp = 2131165515;

    public static final int f187dp = 2131165516;

    public static final int f188dp = 2131165517;

    public static final int f189dp = 2131165518;

    public static final int f18dp = 2131165519;

    public static final int f190dp = 2131165520;

    public static final int f191dp = 2131165521;

    public static final int f192dp = 2131165522;

    public static final int f193dp = 2131165523;

    public static final int f194dp = 2131165524;

    public static final int f195dp = 2131165525;

    public static final int f196dp = 2131165526;

    public static final int f197dp = 2131165527;

    public static final int f198dp = 2131165528;

    public static final int f199dp = 2131165529;

    public static final int f19dp = 2131165530;

    /**
     * Follows f19dp (2131165530) because '9' sorts before 'd' at the third character, and precedes
     * f200dp (2131165532) because '1' sorts before '2' at the second character. The one-digit
     * names thus sit at the end of each hundred block, not at its start. f1dp is at offset 110.
     */
    public static final int f1dp = 2131165531;

    public static final int f200dp = 2131165532;

    public static final int f201dp = 2131165533;

    public static final int f202dp = 2131165534;

    public static final int f203dp = 2131165535;

    public static final int f204dp = 2131165536;

    public static final int f205dp = 2131165537;

    public static final int f206dp = 2131165538;

    public static final int f207dp = 2131165539;

    public static final int f208dp = 2131165540;

    public static final int f209dp = 2131165541;

    /**
     * Lands at 2131165542, after f209dp (2131165541), the same placement f10dp has within the
     * 100s. Searching for a value by name means applying this text order, not sorting the numbers.
     */
    public static final int f20dp = 2131165542;

    public static final int f210dp = 2131165543;

    public static final int f211dp = 2131165544;

    public static final int f212dp = 2131165545;

    public static final int f213dp = 2131165546;

    public static final int f214dp = 2131165547;

    public static final int f215dp = 2131165548;

    public static final int f216dp = 2131165549;

    public static final int f217dp = 2131165550;

    public static final int f218dp = 2131165551;

    public static final int f219dp = 2131165552;

    public static final int f21dp = 2131165553;

    public static final int f220dp = 2131165554;

    public static final int f221dp = 2131165555;

    public static final int f222dp = 2131165556;

    public static final int f223dp = 2131165557;

    public static final int f224dp = 2131165558;

    public static final int f225dp = 2131165559;

    public static final int f226dp = 2131165560;

    public static final int f227dp = 2131165561;

    public static final int f228dp = 2131165562;

    public static final int f229dp = 2131165563;

    public static final int f22dp = 2131165564;

    public static final int f230dp = 2131165565;

    public static final int f231dp = 2131165566;

    public static final int f232dp = 2131165567;

    public static final int f233dp = 2131165568;

    public static final int f234dp = 2131165569;

    public static final int f235dp = 2131165570;

    public static final int f236dp = 2131165571;

    public static final int f237dp = 2131165572;

    public static final int f238dp = 2131165573;

    public static final int f239dp = 2131165574;

    public static final int f23dp = 2131165575;

    public static final int f240dp = 2131165576;

    public static final int f241dp = 2131165577;

    public static final int f242dp = 2131165578;

    public static final int f243dp = 2131165579;

    public static final int f244dp = 2131165580;

    public static final int f245dp = 2131165581;

    public static final int f246dp = 2131165582;

    public static final int f247dp = 2131165583;

    public static final int f248dp = 2131165584;

    public static final int f249dp = 2131165585;

    public static final int f24dp = 2131165586;

    public static final int f250dp = 2131165587;

    public static final int f251dp = 2131165588;

    public static final int f252dp = 2131165589;

    public static final int f253dp = 2131165590;

    public static final int f254dp = 2131165591;

    public static final int f255dp = 2131165592;

    public static final int f256dp = 2131165593;

    public static final int f257dp = 2131165594;

    public static final int f258dp = 2131165595;

    public static final int f259dp = 2131165596;

    public static final int f25dp = 2131165597;

    public static final int f260dp = 2131165598;

    public static final int f261dp = 2131165599;

    public static final int f262dp = 2131165600;

    public static final int f263dp = 2131165601;

    public static final int f264dp = 2131165602;

    public static final int f265dp = 2131165603;

    public static final int f266dp = 2131165604;

    public static final int f267dp = 2131165605;

    public static final int f268dp = 2131165606;

    public static final int f269dp = 2131165607;

    public static final int f26dp = 2131165608;

    public static final int f270dp = 2131165609;

    public static final int f271dp = 2131165610;

    public static final int f272dp = 2131165611;

    public static final int f273dp = 2131165612;

    public static final int f274dp = 2131165613;

    public static final int f275dp = 2131165614;

    public static final int f276dp = 2131165615;

    public static final int f277dp = 2131165616;

    public static final int f278dp = 2131165617;

    public static final int f279dp = 2131165618;

    public static final int f27dp = 2131165619;

    public static final int f280dp = 2131165620;

    public static final int f281dp = 2131165621;

    public static final int f282dp = 2131165622;

    public static final int f283dp = 2131165623;

    public static final int f284dp = 2131165624;

    public static final int f285dp = 2131165625;

    public static final int f286dp = 2131165626;

    public static final int f287dp = 2131165627;

    public static final int f288dp = 2131165628;

    public static final int f289dp = 2131165629;

    public static final int f28dp = 2131165630;

    public static final int f290dp = 2131165631;

    public static final int f291dp = 2131165632;

    public static final int f292dp = 2131165633;

    public static final int f293dp = 2131165634;

    public static final int f294dp = 2131165635;

    public static final int f295dp = 2131165636;

    public static final int f296dp = 2131165637;

    public static final int f297dp = 2131165638;

    public static final int f298dp = 2131165639;

    public static final int f299dp = 2131165640;

    public static final int f29dp = 2131165641;

    /**
     * f2dp (2131165642) closes the 200s block and is followed directly by f300dp (2131165643).
     * That is the last complete hundred, since no f names between 301 and 312 exist.
     */
    public static final int f2dp = 2131165642;

    public static final int f300dp = 2131165643;

    /**
     * f300dp (2131165643) precedes f30dp (2131165644) because, past f30, '0' sorts before 'd'.
     * f30dp in turn precedes f313dp (2131165645), since '0' sorts before '1' at the third
     * character.
     */
    public static final int f30dp = 2131165644;

    /**
     * Above 300 the f run holds only twelve names: 313, 316, 320, 330, 333, 340, 360, 380, 422,
     * 430, 480 and 640. Added to the 300 names for 1 through 300, that gives the run's 312 fields.
     * No f400dp exists in this class, though t400dp does.
     */
    public static final int f313dp = 2131165645;

    public static final int f316dp = 2131165646;

    /**
     * f31dp (2131165647) follows f316dp (2131165646), since '6' sorts before 'd' at the fourth
     * character. The sparse three-digit names interleave with the full run of two-digit names.
     */
    public static final int f31dp = 2131165647;

    public static final int f320dp = 2131165648;

    public static final int f32dp = 2131165649;

    public static final int f330dp = 2131165650;

    public static final int f333dp = 2131165651;

    public static final int f33dp = 2131165652;

    public static final int f340dp = 2131165653;

    public static final int f34dp = 2131165654;

    public static final int f35dp = 2131165655;

    public static final int f360dp = 2131165656;

    public static final int f36dp = 2131165657;

    public static final int f37dp = 2131165658;

    public static final int f380dp = 2131165659;

    public static final int f38dp = 2131165660;

    public static final int f39dp = 2131165661;

    /**
     * f3dp (2131165662) follows f39dp (2131165661) and precedes f40dp (2131165663). From here on,
     * each one-digit name sits right after the last of its two-digit names, because no complete
     * three-digit hundreds remain.
     */
    public static final int f3dp = 2131165662;

    public static final int f40dp = 2131165663;

    public static final int f41dp = 2131165664;

    /**
     * f422dp (2131165665) comes before f42dp (2131165666), the same digit-before-'d' rule as
     * f300dp and f30dp.
     */
    public static final int f422dp = 2131165665;

    public static final int f42dp = 2131165666;

    public static final int f430dp = 2131165667;

    public static final int f43dp = 2131165668;

    public static final int f44dp = 2131165669;

    public static final int f45dp = 2131165670;

    public static final int f46dp = 2131165671;

    public static final int f47dp = 2131165672;

    public static final int f480dp = 2131165673;

    public static final int f48dp = 2131165674;

    public static final int f49dp = 2131165675;

    public static final int f4dp = 2131165676;

    public static final int f50dp = 2131165677;

    public static final int f51dp = 2131165678;

    public static final int f52dp = 2131165679;

    public static final int f53dp = 2131165680;

    public static final int f54dp = 2131165681;

    public static final int f55dp = 2131165682;

    public static final int f56dp = 2131165683;

    public static final int f57dp = 2131165684;

    public static final int f58dp = 2131165685;

    public static final int f59dp = 2131165686;

    public static final int f5dp = 2131165687;

    public static final int f60dp = 2131165688;

    public static final int f61dp = 2131165689;

    public static final int f62dp = 2131165690;

    public static final int f63dp = 2131165691;

    /**
     * f640dp (2131165692) comes before f64dp (2131165693), following the same rule, and is the
     * largest number in the f names.
     */
    public static final int f640dp = 2131165692;

    public static final int f64dp = 2131165693;

    public static final int f65dp = 2131165694;

    public static final int f66dp = 2131165695;

    public static final int f67dp = 2131165696;

    public static final int f68dp = 2131165697;

    public static final int f69dp = 2131165698;

    public static final int f6dp = 2131165699;

    public static final int f70dp = 2131165700;

    public static final int f71dp = 2131165701;

    public static final int f72dp = 2131165702;

    public static final int f73dp = 2131165703;

    public static final int f74dp = 2131165704;

    public static final int f75dp = 2131165705;

    public static final int f76dp = 2131165706;

    public static final int f77dp = 2131165707;

    public static final int f78dp = 2131165708;

    public static final int f79dp = 2131165709;

    public static final int f7dp = 2131165710;

    public static final int f80dp = 2131165711;

    public static final int f81dp = 2131165712;

    public static final int f82dp = 2131165713;

    public static final int f83dp = 2131165714;

    public static final int f84dp = 2131165715;

    public static final int f85dp = 2131165716;

    public static final int f86dp = 2131165717;

    public static final int f87dp = 2131165718;

    public static final int f88dp = 2131165719;

    public static final int f89dp = 2131165720;

    public static final int f8dp = 2131165721;

    public static final int f90dp = 2131165722;

    public static final int f91dp = 2131165723;

    public static final int f92dp = 2131165724;

    public static final int f93dp = 2131165725;

    public static final int f94dp = 2131165726;

    public static final int f95dp = 2131165727;

    public static final int f96dp = 2131165728;

    public static final int f97dp = 2131165729;

    public static final int f98dp = 2131165730;

    public static final int f99dp = 2131165731;

    /**
     * f9dp closes the f run at 2131165732, which is 2131165421 + 311, confirming 312 consecutive
     * values with no gap inside the run.
     */
    public static final int f9dp = 2131165732;

    /**
     * The f_ run follows with no gap because '_' (code 95) sorts after every digit ('9' is 57). It
     * uses the same 312 suffixes in the same order, so each f_ value equals the matching f value
     * plus 312. For example, f100dp 2131165421 + 312 = 2131165733 here.
     */
    public static final int f_100dp = 2131165733;

    public static final int f_101dp = 2131165734;

    public static final int f_102dp = 2131165735;

    public static final int f_103dp = 2131165736;

    public static final int f_104dp = 2131165737;

    public static final int f_105dp = 2131165738;

    public static final int f_106dp = 2131165739;

    public static final int f_107dp = 2131165740;

    public static final int f_108dp = 2131165741;

    public static final int f_109dp = 2131165742;

    /**
     * f_10dp is 2131165743, which equals f10dp (2131165431) + 312. The constant offset holds only
     * because the f and f_ name lists match one for one; adding a suffix to one list alone would
     * shift every later f_ value.
     */
    public static final int f_10dp = 2131165743;

    public static final int f_110dp = 2131165744;

    public static final int f_111dp = 2131165745;

    public static final int f_112dp = 2131165746;

    public static final int f_113dp = 2131165747;

    public static final int f_114dp = 2131165748;

    public static final int f_115dp = 2131165749;

    public static final int f_116dp = 2131165750;

    public static final int f_117dp = 2131165751;

    public static final int f_118dp = 2131165752;

    public static final int f_119dp = 2131165753;

    public static final int f_11dp = 2131165754;

    public static final int f_120dp = 2131165755;

    public static final int f_121dp = 2131165756;

    public static final int f_122dp = 2131165757;

    public static final int f_123dp = 2131165758;

    public static final int f_124dp = 2131165759;

    public static final int f_125dp = 2131165760;

    public static final int f_126dp = 2131165761;

    public static final int f_127dp = 2131165762;

    public static final int f_128dp = 2131165763;

    public static final int f_129dp = 2131165764;

    public static final int f_12dp = 2131165765;

    public static final int f_130dp = 2131165766;

    public static final int f_131dp = 2131165767;

    public static final int f_132dp = 2131165768;

    public static final int f_133dp = 2131165769;

    public static final int f_134dp = 2131165770;

    public static final int f_135dp = 2131165771;

    public static final int f_136dp = 2131165772;

    public static final int f_137dp = 2131165773;

    public static final int f_138dp = 2131165774;

    public static final int f_139dp = 2131165775;

    public static final int f_13dp = 2131165776;

    public static final int f_140dp = 2131165777;

    public static final int f_141dp = 2131165778;

    public static final int f_142dp = 2131165779;

    public static final int f_143dp = 2131165780;

    public static final int f_144dp = 2131165781;

    public static final int f_145dp = 2131165782;

    public static final int f_146dp = 2131165783;

    public static final int f_147dp = 2131165784;

    public static final int f_148dp = 2131165785;

    public static final int f_149dp = 2131165786;

    public static final int f_14dp = 2131165787;

    public static final int f_150dp = 2131165788;

    public static final int f_151dp = 2131165789;

    public static final int f_152dp = 2131165790;

    public static final int f_153dp = 2131165791;

    public static final int f_154dp = 2131165792;

    public static final int f_155dp = 2131165793;

    public static final int f_156dp = 2131165794;

    public static final int f_157dp = 2131165795;

    public static final int f_158dp = 2131165796;

    public static final int f_159dp = 2131165797;

    public static final int f_15dp = 2131165798;

    public static final int f_160dp = 2131165799;

    public static final int f_161dp = 2131165800;

    public static final int f_162dp = 2131165801;

    public static final int f_163dp = 2131165802;

    public static final int f_164dp = 2131165803;

    public static final int f_165dp = 2131165804;

    public static final int f_166dp = 2131165805;

    public static final int f_167dp = 2131165806;

    public static final int f_168dp = 2131165807;

    public static final int f_169dp = 2131165808;

    public static final int f_16dp = 2131165809;

    public static final int f_170dp = 2131165810;

    public static final int f_171dp = 2131165811;

    public static final int f_172dp = 2131165812;

    public static final int f_173dp = 2131165813;

    public static final int f_174dp = 2131165814;

    public static final int f_175dp = 2131165815;

    public static final int f_176dp = 2131165816;

    public static final int f_177dp = 2131165817;

    public static final int f_178dp = 2131165818;

    public static final int f_179dp = 2131165819;

    public static final int f_17dp = 2131165820;

    public static final int f_180dp = 2131165821;

    public static final int f_181dp = 2131165822;

    public static final int f_182dp = 2131165823;

    public static final int f_183dp = 2131165824;

    public static final int f_184dp = 2131165825;

    public static final int f_185dp = 2131165826;

    public static final int f_186dp = 2131165827;

    public static final int f_187dp = 2131165828;

    public static final int f_188dp = 2131165829;

    public static final int f_189dp = 2131165830;

    public static final int f_18dp = 2131165831;

    public static final int f_190dp = 2131165832;

    public static final int f_191dp = 2131165833;

    public static final int f_192dp = 2131165834;

    public static final int f_193dp = 2131165835;

    public static final int f_194dp = 2131165836;

    public static final int f_195dp = 2131165837;

    public static final int f_196dp = 2131165838;

    public static final int f_197dp = 2131165839;

    public static final int f_198dp = 2131165840;

    public static final int f_199dp = 2131165841;

    public static final int f_19dp = 2131165842;

    /**
     * f_1dp is 2131165843, f1dp (2131165531) + 312. Like its counterpart, it comes after f_19dp
     * and before f_200dp.
     */
    public static final int f_1dp = 2131165843;

    public static final int f_200dp = 2131165844;

    public static final int f_201dp = 2131165845;

    public static final int f_202dp = 2131165846;

    public static final int f_203dp = 2131165847;

    public static final int f_204dp = 2131165848;

    public static final int f_205dp = 2131165849;

    public static final int f_206dp = 2131165850;

    public static final int f_207dp = 2131165851;

    public static final int f_208dp = 2131165852;

    public static final int f_209dp = 2131165853;

    public static final int f_20dp = 2131165854;

    public static final int f_210dp = 2131165855;

    public static final int f_211dp = 2131165856;

    public static final int f_212dp = 2131165857;

    public static final int f_213dp = 2131165858;

    public static final int f_214dp = 2131165859;

    public static final int f_215dp = 2131165860;

    public static final int f_216dp = 2131165861;

    public static final int f_217dp = 2131165862;

    public static final int f_218dp = 2131165863;

    public static final int f_219dp = 2131165864;

    public static final int f_21dp = 2131165865;

    public static final int f_220dp = 2131165866;

    public static final int f_221dp = 2131165867;

    public static final int f_222dp = 2131165868;

    public static final int f_223dp = 2131165869;

    public static final int f_224dp = 2131165870;

    public static final int f_225dp = 2131165871;

    public static final int f_226dp = 2131165872;

    public static final int f_227dp = 2131165873;

    public static final int f_228dp = 2131165874;

    public static final int f_229dp = 2131165875;

    public static final int f_22dp = 2131165876;

    public static final int f_230dp = 2131165877;

    public static final int f_231dp = 2131165878;

    public static final int f_232dp = 2131165879;

    public static final int f_233dp = 2131165880;

    public static final int f_234dp = 2131165881;

    public static final int f_235dp = 2131165882;

    public static final int f_236dp = 2131165883;

    public static final int f_237dp = 2131165884;

    public static final int f_238dp = 2131165885;

    public static final int f_239dp = 2131165886;

    public static final int f_23dp = 2131165887;

    public static final int f_240dp = 2131165888;

    public static final int f_241dp = 2131165889;

    public static final int f_242dp = 2131165890;

    public static final int f_243dp = 2131165891;

    public static final int f_244dp = 2131165892;

    public static final int f_245dp = 2131165893;

    public static final int f_246dp = 2131165894;

    public static final int f_247dp = 2131165895;

    public static final int f_248dp = 2131165896;

    public static final int f_249dp = 2131165897;

    public static final int f_24dp = 2131165898;

    public static final int f_250dp = 2131165899;

    public static final int f_251dp = 2131165900;

    public static final int f_252dp = 2131165901;

    public static final int f_253dp = 2131165902;

    public static final int f_254dp = 2131165903;

    public static final int f_255dp = 2131165904;

    public static final int f_256dp = 2131165905;

    public static final int f_257dp = 2131165906;

    public static final int f_258dp = 2131165907;

    public static final int f_259dp = 2131165908;

    public static final int f_25dp = 2131165909;

    public static final int f_260dp = 2131165910;

    public static final int f_261dp = 2131165911;

    public static final int f_262dp = 2131165912;

    public static final int f_263dp = 2131165913;

    public static final int f_264dp = 2131165914;

    public static final int f_265dp = 2131165915;

    public static final int f_266dp = 2131165916;

    public static final int f_267dp = 2131165917;

    public static final int f_268dp = 2131165918;

    public static final int f_269dp = 2131165919;

    public static final int f_26dp = 2131165920;

    public static final int f_270dp = 2131165921;

    public static final int f_271dp = 2131165922;

    public static final int f_272dp = 2131165923;

    public static final int f_273dp = 2131165924;

    public static final int f_274dp = 2131165925;

    public static final int f_275dp = 2131165926;

    public static final int f_276dp = 2131165927;

    public static final int f_277dp = 2131165928;

    public static final int f_278dp = 2131165929;

    public static final int f_279dp = 2131165930;

    public static final int f_27dp = 2131165931;

    public static final int f_280dp = 2131165932;

    public static final int f_281dp = 2131165933;

    public static final int f_282dp = 2131165934;

    public static final int f_283dp = 2131165935;

    public static final int f_284dp = 2131165936;

    public static final int f_285dp = 2131165937;

    public static final int f_286dp = 2131165938;

    public static final int f_287dp = 2131165939;

    public static final int f_288dp = 2131165940;

    public static final int f_289dp = 2131165941;

    public static final int f_28dp = 2131165942;

    public static final int f_290dp = 2131165943;

    public static final int f_291dp = 2131165944;

    public static final int f_292dp = 2131165945;

    public static final int f_293dp = 2131165946;

    public static final int f_294dp = 2131165947;

    public static final int f_295dp = 2131165948;

    public static final int f_296dp = 2131165949;

    public static final int f_297dp = 2131165950;

    public static final int f_298dp = 2131165951;

    public static final int f_299dp = 2131165952;

    public static final int f_29dp = 2131165953;

    public static final int f_2dp = 2131165954;

    /**
     * f_300dp is 2131165955, f300dp (2131165643) + 312. As in the f run, the only names above 300
     * are the twelve sparse ones, and f_400dp is absent.
     */
    public static final int f_300dp = 2131165955;

    public static final int f_30dp = 2131165956;

    public static final int f_313dp = 2131165957;

    public static final int f_316dp = 2131165958;

    public static final int f_31dp = 2131165959;

    public static final int f_320dp = 2131165960;

    public static final int f_32dp = 2131165961;

    public static final int f_330dp = 2131165962;

    public static final int f_333dp = 2131165963;

    public static final int f_33dp = 2131165964;

    public static final int f_340dp = 2131165965;

    public static final int f_34dp = 2131165966;

    public static final int f_35dp = 2131165967;

    public static final int f_360dp = 2131165968;

    public static final int f_36dp = 2131165969;

    public static final int f_37dp = 2131165970;

    public static final int f_380dp = 2131165971;

    public static final int f_38dp = 2131165972;

    public static final int f_39dp = 2131165973;

    public static final int f_3dp = 2131165974;

    public static final int f_40dp = 2131165975;

    public static final int f_41dp = 2131165976;

    public static final int f_422dp = 2131165977;

    public static final int f_42dp = 2131165978;

    public static final int f_430dp = 2131165979;

    public static final int f_43dp = 2131165980;

    public static final int f_44dp = 2131165981;

    public static final int f_45dp = 2131165982;

    public static final int f_46dp = 2131165983;

    public static final int f_47dp = 2131165984;

    public static final int f_480dp = 2131165985;

    public static final int f_48dp = 2131165986;

    public static final int f_49dp = 2131165987;

    public static final int f_4dp = 2131165988;

    public static final int f_50dp = 2131165989;

    public static final int f_51dp = 2131165990;

    public static final int f_52dp = 2131165991;

    public static final int f_53dp = 2131165992;

    public static final int f_54dp = 2131165993;

    public static final int f_55dp = 2131165994;

    public static final int f_56dp = 2131165995;

    public static final int f_57dp = 2131165996;

    public static final int f_58dp = 2131165997;

    public static final int f_59dp = 2131165998;

    public static final int f_5dp = 2131165999;

    public static final int f_60dp = 2131166000;

    public static final int f_61dp = 2131166001;

    public static final int f_62dp = 2131166002;

    public static final int f_63dp = 2131166003;

    /**
     * f_640dp is 2131166004, f640dp (2131165692) + 312, the largest number among the f_ names.
     */
    public static final int f_640dp = 2131166004;

    public static final int f_64dp = 2131166005;

    public static final int f_65dp = 2131166006;

    public static final int f_66dp = 2131166007;

    public static final int f_67dp = 2131166008;

    public static final int f_68dp = 2131166009;

    public static final int f_69dp = 2131166010;

    public static final int f_6dp = 2131166011;

    public static final int f_70dp = 2131166012;

    public static final int f_71dp = 2131166013;

    public static final int f_72dp = 2131166014;

    public static final int f_73dp = 2131166015;

    public static final int f_74dp = 2131166016;

    public static final int f_75dp = 2131166017;

    public static final int f_76dp = 2131166018;

    public static final int f_77dp = 2131166019;

    public static final int f_78dp = 2131166020;

    public static final int f_79dp = 2131166021;

    public static final int f_7dp = 2131166022;

    public static final int f_80dp = 2131166023;

    public static final int f_81dp = 2131166024;

    public static final int f_82dp = 2131166025;

    public static final int f_83dp = 2131166026;

    public static final int f_84dp = 2131166027;

    public static final int f_85dp = 2131166028;

    public static final int f_86dp = 2131166029;

    public static final int f_87dp = 2131166030;

    public static final int f_88dp = 2131166031;

    public static final int f_89dp = 2131166032;

    public static final int f_8dp = 2131166033;

    public static final int f_90dp = 2131166034;

    public static final int f_91dp = 2131166035;

    public static final int f_92dp = 2131166036;

    public static final int f_93dp = 2131166037;

    public static final int f_94dp = 2131166038;

    public static final int f_95dp = 2131166039;

    public static final int f_96dp = 2131166040;

    public static final int f_97dp = 2131166041;

    public static final int f_98dp = 2131166042;

    public static final int f_99dp = 2131166043;

    /**
     * f_9dp closes the f_ run at 2131166044, f9dp (2131165732) + 312.
     */
    public static final int f_9dp = 2131166044;

    /**
     * The fastscroll_ names follow f_ because '_' (95) sorts before 'a' (97). They hold 2131166051
     * through 2131166053 after a gap of 7 from f_9dp, leaving 2131166045 to 2131166050 unused
     * here.
     */
    public static final int fastscroll_default_thickness = 2131166051;

    public static final int fastscroll_margin = 2131166052;

    public static final int fastscroll_minimum_range = 2131166053;

    /**
     * highlight_ starts at 2131166063, a gap of 10 from fastscroll_minimum_range (2131166053), so
     * nine values go unused. Together with hint_ it forms a run of 7 values, 2131166063 to
     * 2131166069.
     */
    public static final int highlight_alpha_material_colored = 2131166063;

    public static final int highlight_alpha_material_dark = 2131166064;

    public static final int highlight_alpha_material_light = 2131166065;

    /**
     * hint_ follows highlight_ with no gap because 'g' sorts before 'n' at the third letter.
     * hint_alpha_ (2131166066 and 2131166067) precedes hint_pressed_ (2131166068 and 2131166069)
     * because 'a' < 'p'.
     */
    public static final int hint_alpha_material_dark = 2131166066;

    public static final int hint_alpha_material_light = 2131166067;

    public static final int hint_pressed_alpha_material_dark = 2131166068;

    public static final int hint_pressed_alpha_material_light = 2131166069;

    /**
     * The item_touch_helper_ run of 3 starts at 2131166086, 17 above
     * hint_pressed_alpha_material_light (2131166069), leaving 16 unused values.
     * swipe_escape_max_velocity precedes swipe_escape_velocity because 'm' sorts before 'v'.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166086;

    public static final int item_touch_helper_swipe_escape_max_velocity = 2131166087;

    public static final int item_touch_helper_swipe_escape_velocity = 2131166088;

    /**
     * Opens the notification_ run of 15 values, 2131166495 through 2131166509. The jump from
     * 2131166088 is 407, the largest gap in the class, and it leaves 406 values unused.
     */
    public static final int notification_action_icon_size = 2131166495;

    public static final int notification_action_text_size = 2131166496;

    public static final int notification_big_circle_margin = 2131166497;

    public static final int notification_content_margin_start = 2131166498;

    /**
     * large_icon_height (2131166499) precedes large_icon_width (2131166500) because 'h' sorts
     * before 'w'. The compat_ pair earlier uses the same two suffixes under different names and
     * different values.
     */
    public static final int notification_large_icon_height = 2131166499;

    public static final int notification_large_icon_width = 2131166500;

    public static final int notification_main_column_padding_top = 2131166501;

    public static final int notification_media_narrow_margin = 2131166502;

    public static final int notification_right_icon_size = 2131166503;

    public static final int notification_right_side_padding_top = 2131166504;

    public static final int notification_small_icon_background_padding = 2131166505;

    public static final int notification_small_icon_size_as_large = 2131166506;

    public static final int notification_subtext_size = 2131166507;

    /**
     * notification_top_pad (2131166508) is a prefix of the next name, so it comes first, and
     * notification_top_pad_large_text (2131166509) closes the run.
     */
    public static final int notification_top_pad = 2131166508;

    public static final int notification_top_pad_large_text = 2131166509;

    /**
     * Starts the t run of 339 fields, 2131166531 through 2131166869, after a gap of 22 from
     * 2131166509 (21 unused values). Unlike f, this run mixes dp and sp suffixes and carries three
     * extra large numbers, so its layout differs from the f run.
     */
    public static final int t100dp = 2131166531;

    public static final int t101dp = 2131166532;

    public static final int t102dp = 2131166533;

    public static final int t103dp = 2131166534;

    public static final int t104dp = 2131166535;

    public static final int t105dp = 2131166536;

    public static final int t106dp = 2131166537;

    public static final int t107dp = 2131166538;

    public static final int t108dp = 2131166539;

    public static final int t109dp = 2131166540;

    public static final int t10dp = 2131166541;

    /**
     * t10sp (2131166542) sits right after t10dp (2131166541) because 'd' sorts before 's' after
     * the shared prefix t10. It comes before t110dp (2131166543) since '0' sorts before '1'. Each
     * sp name from 10 to 30 therefore adds one slot to its block.
     */
    public static final int t10sp = 2131166542;

    public static final int t110dp = 2131166543;

    public static final int t111dp = 2131166544;

    public static final int t112dp = 2131166545;

    public static final int t113dp = 2131166546;

    public static final int t114dp = 2131166547;

    public static final int t115dp = 2131166548;

    public static final int t116dp = 2131166549;

    public static final int t117dp = 2131166550;

    public static final int t118dp = 2131166551;

    public static final int t119dp = 2131166552;

    public static final int t11dp = 2131166553;

    /**
     * t11sp is 2131166554. Counting from t110dp at 2131166543, the 11x block uses 12 values: ten
     * three-digit names, then t11dp, then t11sp.
     */
    public static final int t11sp = 2131166554;

    public static final int t120dp = 2131166555;

    public static final int t121dp = 2131166556;

    public static final int t122dp = 2131166557;

    public static final int t123dp = 2131166558;

    public static final int t124dp = 2131166559;

    public static final int t125dp = 2131166560;

    public static final int t126dp = 2131166561;

    public static final int t127dp = 2131166562;

    public static final int t128dp = 2131166563;

    public static final int t129dp = 2131166564;

    public static final int t12dp = 2131166565;

    public static final int t12sp = 2131166566;

    public static final int t130dp = 2131166567;

    public static final int t131dp = 2131166568;

    public static final int t132dp = 2131166569;

    public static final int t133dp = 2131166570;

    public static final int t134dp = 2131166571;

    public static final int t135dp = 2131166572;

    public static final int t136dp = 2131166573;

    public static final int t137dp = 2131166574;

    public static final int t138dp = 2131166575;

    public static final int t139dp = 2131166576;

    public static final int t13dp = 2131166577;

    public static final int t13sp = 2131166578;

    public static final int t140dp = 2131166579;

    public static final int t141dp = 2131166580;

    public static final int t142dp = 2131166581;

    public static final int t143dp = 2131166582;

    public static final int t144dp = 2131166583;

    public static final int t145dp = 2131166584;

    public static final int t146dp = 2131166585;

    public static final int t147dp = 2131166586;

    public static final int t148dp = 2131166587;

    public static final int t149dp = 2131166588;

    public static final int t14dp = 2131166589;

    public static final int t14sp = 2131166590;

    public static final int t150dp = 2131166591;

    public static final int t151dp = 2131166592;

    public static final int t152dp = 2131166593;

    public static final int t153dp = 2131166594;

    public static final int t154dp = 2131166595;

    public static final int t155dp = 2131166596;

    public static final int t156dp = 2131166597;

    public static final int t157dp = 2131166598;

    public static final int t158dp = 2131166599;

    public static final int t159dp = 2131166600;

    public static final int t15dp = 2131166601;

    public static final int t15sp = 2131166602;

    public static final int t160dp = 2131166603;

    public static final int t161dp = 2131166604;

    public static final int t162dp = 2131166605;

    public static final int t163dp = 2131166606;

    public static final int t164dp = 2131166607;

    public static final int t165dp = 2131166608;

    public static final int t166dp = 2131166609;

    public static final int t167dp = 2131166610;

    public static final int t168dp = 2131166611;

    public static final int t169dp = 2131166612;

    public static final int t16dp = 2131166613;

    public static final int t16sp = 2131166614;

    public static final int t170dp = 2131166615;

    public static final int t171dp = 2131166616;

    public static final int t172dp = 2131166617;

    public static final int t173dp = 2131166618;

    public static final int t174dp = 2131166619;

    public static final int t175dp = 2131166620;

    public static final int t176dp = 2131166621;

    public static final int t177dp = 2131166622;

    public static final int t178dp = 2131166623;

    public static final int t179dp = 2131166624;

    public static final int t17dp = 2131166625;

    public static final int t17sp = 2131166626;

    public static final int t180dp = 2131166627;

    public static final int t181dp = 2131166628;

    public static final int t182dp = 2131166629;

    public static final int t183dp = 2131166630;

    public static final int t184dp = 2131166631;

    public static final int t185dp = 2131166632;

    public static final int t186dp = 2131166633;

    public static final int t187dp = 2131166634;

    public static final int t188dp = 2131166635;

    public static final int t189dp = 2131166636;

    public static final int t18dp = 2131166637;

    public static final int t18sp = 2131166638;

    public static final int t190dp = 2131166639;

    public static final int t191dp = 2131166640;

    public static final int t192dp = 2131166641;

    public static final int t193dp = 2131166642;

    public static final int t194dp = 2131166643;

    public static final int t195dp = 2131166644;

    public static final int t196dp = 2131166645;

    public static final int t197dp = 2131166646;

    public static final int t198dp = 2131166647;

    public static final int t199dp = 2131166648;

    public static final int t19dp = 2131166649;

    public static final int t19sp = 2131166650;

    /**
     * t1dp (2131166651) follows t19sp (2131166650) and precedes t200dp (2131166652). It is offset
     * 120 into the t run, against offset 110 for f1dp in the f run, because of the ten sp names
     * t10sp through t19sp.
     */
    public static final int t1dp = 2131166651;

    public static final int t200dp = 2131166652;

    public static final int t201dp = 2131166653;

    public static final int t202dp = 2131166654;

    public static final int t203dp = 2131166655;

    public static final int t204dp = 2131166656;

    public static final int t205dp = 2131166657;

    public static final int t206dp = 2131166658;

    public static final int t207dp = 2131166659;

    public static final int t208dp = 2131166660;

    public static final int t209dp = 2131166661;

    public static final int t20dp = 2131166662;

    public static final int t20sp = 2131166663;

    public static final int t210dp = 2131166664;

    public static final int t211dp = 2131166665;

    public static final int t212dp = 2131166666;

    public static final int t213dp = 2131166667;

    public static final int t214dp = 2131166668;

    public static final int t215dp = 2131166669;

    public static final int t216dp = 2131166670;

    public static final int t217dp = 2131166671;

    public static final int t218dp = 2131166672;

    public static final int t219dp = 2131166673;

    public static final int t21dp = 2131166674;

    public static final int t21sp = 2131166675;

    public static final int t220dp = 2131166676;

    public static final int t221dp = 2131166677;

    public static final int t222dp = 2131166678;

    public static final int t223dp = 2131166679;

    public static final int t224dp = 2131166680;

    public static final int t225dp = 2131166681;

    public static final int t226dp = 2131166682;

    public static final int t227dp = 2131166683;

    public static final int t228dp = 2131166684;

    public static final int t229dp = 2131166685;

    public static final int t22dp = 2131166686;

    public static final int t22sp = 2131166687;

    public static final int t230dp = 2131166688;

    public static final int t231dp = 2131166689;

    public static final int t232dp = 2131166690;

    public static final int t233dp = 2131166691;

    public static final int t234dp = 2131166692;

    public static final int t235dp = 2131166693;

    public static final int t236dp = 2131166694;

    public static final int t237dp = 2131166695;

    public static final int t238dp = 2131166696;

    public static final int t239dp = 2131166697;

    public static final int t23dp = 2131166698;

    public static final int t23sp = 2131166699;

    public static final int t240dp = 2131166700;

    public static final int t241dp = 2131166701;

    public static final int t242dp = 2131166702;

    public static final int t243dp = 2131166703;

    public static final int t244dp = 2131166704;

    public static final int t245dp = 2131166705;

    public static final int t246dp = 2131166706;

    public static final int t247dp = 2131166707;

    public static final int t248dp = 2131166708;

    public static final int t249dp = 2131166709;

    public static final int t24dp = 2131166710;

    public static final int t24sp = 2131166711;

    public static final int t250dp = 2131166712;

    public static final int t251dp = 2131166713;

    public static final int t252dp = 2131166714;

    public static final int t253dp = 2131166715;

    public static final int t254dp = 2131166716;

    public static final int t255dp = 2131166717;

    public static final int t256dp = 2131166718;

    public static final int t257dp = 2131166719;

    public static final int t258dp = 2131166720;

    public static final int t259dp = 2131166721;

    public static final int t25dp = 2131166722;

    public static final int t25sp = 2131166723;

    public static final int t260dp = 2131166724;

    public static final int t261dp = 2131166725;

    public static final int t262dp = 2131166726;

    public static final int t263dp = 2131166727;

    public static final int t264dp = 2131166728;

    public static final int t265dp = 2131166729;

    public static final int t266dp = 2131166730;

    public static final int t267dp = 2131166731;

    public static final int t268dp = 2131166732;

    public static final int t269dp = 2131166733;

    public static final int t26dp = 2131166734;

    public static final int t26sp = 2131166735;

    public static final int t270dp = 2131166736;

    public static final int t271dp = 2131166737;

    public static final int t272dp = 2131166738;

    public static final int t273dp = 2131166739;

    public static final int t274dp = 2131166740;

    public static final int t275dp = 2131166741;

    public static final int t276dp = 2131166742;

    public static final int t277dp = 2131166743;

    public static final int t278dp = 2131166744;

    public static final int t279dp = 2131166745;

    public static final int t27dp = 2131166746;

    public static final int t27sp = 2131166747;

    public static final int t280dp = 2131166748;

    public static final int t281dp = 2131166749;

    public static final int t282dp = 2131166750;

    public static final int t283dp = 2131166751;

    public static final int t284dp = 2131166752;

    public static final int t285dp = 2131166753;

    public static final int t286dp = 2131166754;

    public static final int t287dp = 2131166755;

    public static final int t288dp = 2131166756;

    public static final int t289dp = 2131166757;

    public static final int t28dp = 2131166758;

    public static final int t28sp = 2131166759;

    public static final int t290dp = 2131166760;

    public static final int t291dp = 2131166761;

    public static final int t292dp = 2131166762;

    public static final int t293dp = 2131166763;

    public static final int t294dp = 2131166764;

    public static final int t295dp = 2131166765;

    public static final int t296dp = 2131166766;

    public static final int t297dp = 2131166767;

    public static final int t298dp = 2131166768;

    public static final int t299dp = 2131166769;

    public static final int t29dp = 2131166770;

    public static final int t29sp = 2131166771;

    /**
     * t2dp (2131166772) follows t29sp and precedes t300dp (2131166773).
     */
    public static final int t2dp = 2131166772;

    public static final int t300dp = 2131166773;

    /**
     * t302dp (2131166774) exists only in the t run; the t_ run goes from t_300dp straight to
     * t_30dp. Every t_ value from t_30dp on is therefore 338 above its t counterpart instead of
     * 339.
     */
    public static final int t302dp = 2131166774;

    public static final int t30dp = 2131166775;

    /**
     * t30sp (2131166776) is the last sp name with two digits. The one-digit sp names, t8sp and
     * t9sp, sit beside t8dp and t9dp near the end of the run.
     */
    public static final int t30sp = 2131166776;

    public static final int t313dp = 2131166777;

    public static final int t316dp = 2131166778;

    public static final int t31dp = 2131166779;

    public static final int t320dp = 2131166780;

    public static final int t32dp = 2131166781;

    public static final int t330dp = 2131166782;

    public static final int t333dp = 2131166783;

    public static final int t33dp = 2131166784;

    public static final int t340dp = 2131166785;

    public static final int t34dp = 2131166786;

    public static final int t35dp = 2131166787;

    public static final int t360dp = 2131166788;

    public static final int t36dp = 2131166789;

    public static final int t37dp = 2131166790;

    public static final int t380dp = 2131166791;

    public static final int t38dp = 2131166792;

    public static final int t39dp = 2131166793;

    public static final int t3dp = 2131166794;

    /**
     * t400dp (2131166795) has a counterpart in the t_ run but none in f or f_. It falls after t3dp
     * (2131166794) and before t40dp (2131166796).
     */
    public static final int t400dp = 2131166795;

    public static final int t40dp = 2131166796;

    public static final int t41dp = 2131166797;

    public static final int t422dp = 2131166798;

    public static final int t42dp = 2131166799;

    public static final int t430dp = 2131166800;

    public static final int t43dp = 2131166801;

    public static final int t44dp = 2131166802;

    public static final int t45dp = 2131166803;

    public static final int t46dp = 2131166804;

    public static final int t47dp = 2131166805;

    public static final int t480dp = 2131166806;

    public static final int t48dp = 2131166807;

    public static final int t49dp = 2131166808;

    public static final int t4dp = 2131166809;

    public static final int t50dp = 2131166810;

    /**
     * t515dp (2131166811) sorts between t50dp (2131166810) and t51dp (2131166812): '0' < '1' at
     * the third character, then '5' < 'd' at the fourth. No t_515dp exists, so the t_ offset drops
     * to 337 after this point.
     */
    public static final int t515dp = 2131166811;

    public static final int t51dp = 2131166812;

    public static final int t52dp = 2131166813;

    public static final int t53dp = 2131166814;

    public static final int t54dp = 2131166815;

    public static final int t55dp = 2131166816;

    public static final int t56dp = 2131166817;

    public static final int t57dp = 2131166818;

    public static final int t58dp = 2131166819;

    /**
     * t592dp (2131166820) exists only in the t run, so the offset from t to t_ values falls to 336
     * from t59dp (2131166821) onward. Its neighbours are t58dp (2131166819) and t59dp.
     */
    public static final int t592dp = 2131166820;

    public static final int t59dp = 2131166821;

    public static final int t5dp = 2131166822;

    /**
     * A blank final rather than a constant variable, so javac does not inline it. Code in other
     * classes reads the field at run time, which initializes DimenIds first if that has not yet
     * happened. For the same reason, t60dp cannot serve as a switch case label or an annotation
     * element value, unlike every other field here.
     */
    public static final int t60dp;

    public static final int t61dp = 2131166824;

    public static final int t62dp = 2131166825;

    public static final int t63dp = 2131166826;

    /**
     * t640dp (2131166827) precedes t64dp (2131166828), the same digit-before-'d' ordering as
     * f640dp. It is the largest number among the t names.
     */
    public static final int t640dp = 2131166827;

    public static final int t64dp = 2131166828;

    public static final int t65dp = 2131166829;

    public static final int t66dp = 2131166830;

    public static final int t67dp = 2131166831;

    public static final int t68dp = 2131166832;

    public static final int t69dp = 2131166833;

    public static final int t6dp = 2131166834;

    public static final int t70dp = 2131166835;

    public static final int t71dp = 2131166836;

    public static final int t72dp = 2131166837;

    public static final int t73dp = 2131166838;

    public static final int t74dp = 2131166839;

    public static final int t75dp = 2131166840;

    public static final int t76dp = 2131166841;

    public static final int t77dp = 2131166842;

    public static final int t78dp = 2131166843;

    public static final int t79dp = 2131166844;

    public static final int t7dp = 2131166845;

    public static final int t80dp = 2131166846;

    public static final int t81dp = 2131166847;

    public static final int t82dp = 2131166848;

    public static final int t83dp = 2131166849;

    public static final int t84dp = 2131166850;

    public static final int t85dp = 2131166851;

    public static final int t86dp = 2131166852;

    public static final int t87dp = 2131166853;

    public static final int t88dp = 2131166854;

    public static final int t89dp = 2131166855;

    public static final int t8dp = 2131166856;

    /**
     * t8sp (2131166857) follows t8dp (2131166856) because 'd' < 's' and precedes t90dp
     * (2131166858) because '8' < '9'.
     */
    public static final int t8sp = 2131166857;

    public static final int t90dp = 2131166858;

    public static final int t91dp = 2131166859;

    public static final int t92dp = 2131166860;

    public static final int t93dp = 2131166861;

    public static final int t94dp = 2131166862;

    public static final int t95dp = 2131166863;

    public static final int t96dp = 2131166864;

    public static final int t97dp = 2131166865;

    public static final int t98dp = 2131166866;

    public static final int t99dp = 2131166867;

    public static final int t9dp = 2131166868;

    /**
     * t9sp closes the t run at 2131166869, which is 2131166531 + 338, confirming 339 consecutive
     * values.
     */
    public static final int t9sp = 2131166869;

    /**
     * Starts the t_ run of 336 fields, 2131166870 through 2131167205, with no gap after t9sp,
     * since '_' sorts after every digit. The run mirrors t except that t_302dp, t_515dp and
     * t_592dp are absent. Up to t_300dp each value is its t counterpart plus 339, for example
     * t100dp 2131166531 + 339 = 2131166870.
     */
    public static final int t_100dp = 2131166870;

    public static final int t_101dp = 2131166871;

    public static final int t_102dp = 2131166872;

    public static final int t_103dp = 2131166873;

    public static final int t_104dp = 2131166874;

    public static final int t_105dp = 2131166875;

    public static final int t_106dp = 2131166876;

    public static final int t_107dp = 2131166877;

    public static final int t_108dp = 2131166878;

    public static final int t_109dp = 2131166879;

    public static final int t_10dp = 2131166880;

    /**
     * t_10sp is 2131166881, t10sp (2131166542) + 339, again placed right after t_10dp because 'd'
     * < 's'.
     */
    public static final int t_10sp = 2131166881;

    public static final int t_110dp = 2131166882;

    public static final int t_111dp = 2131166883;

    public static final int t_112dp = 2131166884;

    public static final int t_113dp = 2131166885;

    public static final int t_114dp = 2131166886;

    public static final int t_115dp = 2131166887;

    public static final int t_116dp = 2131166888;

    public static final int t_117dp = 2131166889;

    public static final int t_118dp = 2131166890;

    public static final int t_119dp = 2131166891;

    public static final int t_11dp = 2131166892;

    public static final int t_11sp = 2131166893;

    public static final int t_120dp = 2131166894;

    public static final int t_121dp = 2131166895;

    public static final int t_122dp = 2131166896;

    public static final int t_123dp = 2131166897;

    public static final int t_124dp = 2131166898;

    public static final int t_125dp = 2131166899;

    public static final int t_126dp = 2131166900;

    public static final int t_127dp = 2131166901;

    public static final int t_128dp = 2131166902;

    public static final int t_129dp = 2131166903;

    public static final int t_12dp = 2131166904;

    public static final int t_12sp = 2131166905;

    public static final int t_130dp = 2131166906;

    public static final int t_131dp = 2131166907;

    public static final int t_132dp = 2131166908;

    public static final int t_133dp = 2131166909;

    public static final int t_134dp = 2131166910;

    public static final int t_135dp = 2131166911;

    public static final int t_136dp = 2131166912;

    public static final int t_137dp = 2131166913;

    public static final int t_138dp = 2131166914;

    public static final int t_139dp = 2131166915;

    public static final int t_13dp = 2131166916;

    public static final int t_13sp = 2131166917;

    public static final int t_140dp = 2131166918;

    public static final int t_141dp = 2131166919;

    public static final int t_142dp = 2131166920;

    public static final int t_143dp = 2131166921;

    public static final int t_144dp = 2131166922;

    public static final int t_145dp = 2131166923;

    public static final int t_146dp = 2131166924;

    public static final int t_147dp = 2131166925;

    public static final int t_148dp = 2131166926;

    public static final int t_149dp = 2131166927;

    public static final int t_14dp = 2131166928;

    public static final int t_14sp = 2131166929;

    public static final int t_150dp = 2131166930;

    public static final int t_151dp = 2131166931;

    public static final int t_152dp = 2131166932;

    public static final int t_153dp = 2131166933;

    public static final int t_154dp = 2131166934;

    public static final int t_155dp = 2131166935;

    public static final int t_156dp = 2131166936;

    public static final int t_157dp = 2131166937;

    public static final int t_158dp = 2131166938;

    public static final int t_159dp = 2131166939;

    public static final int t_15dp = 2131166940;

    public static final int t_15sp = 2131166941;

    public static final int t_160dp = 2131166942;

    public static final int t_161dp = 2131166943;

    public static final int t_162dp = 2131166944;

    public static final int t_163dp = 2131166945;

    public static final int t_164dp = 2131166946;

    public static final int t_165dp = 2131166947;

    public static final int t_166dp = 2131166948;

    public static final int t_167dp = 2131166949;

    public static final int t_168dp = 2131166950;

    public static final int t_169dp = 2131166951;

    public static final int t_16dp = 2131166952;

    public static final int t_16sp = 2131166953;

    public static final int t_170dp = 2131166954;

    public static final int t_171dp = 2131166955;

    public static final int t_172dp = 2131166956;

    public static final int t_173dp = 2131166957;

    public static final int t_174dp = 2131166958;

    public static final int t_175dp = 2131166959;

    public static final int t_176dp = 2131166960;

    public static final int t_177dp = 2131166961;

    public static final int t_178dp = 2131166962;

    public static final int t_179dp = 2131166963;

    public static final int t_17dp = 2131166964;

    public static final int t_17sp = 2131166965;

    public static final int t_180dp = 2131166966;

    public static final int t_181dp = 2131166967;

    public static final int t_182dp = 2131166968;

    public static final int t_183dp = 2131166969;

    public static final int t_184dp = 2131166970;

    public static final int t_185dp = 2131166971;

    public static final int t_186dp = 2131166972;

    public static final int t_187dp = 2131166973;

    public static final int t_188dp = 2131166974;

    public static final int t_189dp = 2131166975;

    public static final int t_18dp = 2131166976;

    public static final int t_18sp = 2131166977;

    public static final int t_190dp = 2131166978;

    public static final int t_191dp = 2131166979;

    public static final int t_192dp = 2131166980;

    public static final int t_193dp = 2131166981;

    public static final int t_194dp = 2131166982;

    public static final int t_195dp = 2131166983;

    public static final int t_196dp = 2131166984;

    public static final int t_197dp = 2131166985;

    public static final int t_198dp = 2131166986;

    public static final int t_199dp = 2131166987;

    public static final int t_19dp = 2131166988;

    public static final int t_19sp = 2131166989;

    /**
     * t_1dp is 2131166990, t1dp (2131166651) + 339, still before any of the missing names take
     * effect.
     */
    public static final int t_1dp = 2131166990;

    public static final int t_200dp = 2131166991;

    public static final int t_201dp = 2131166992;

    public static final int t_202dp = 2131166993;

    public static final int t_203dp = 2131166994;

    public static final int t_204dp = 2131166995;

    public static final int t_205dp = 2131166996;

    public static final int t_206dp = 2131166997;

    public static final int t_207dp = 2131166998;

    public static final int t_208dp = 2131166999;

    public static final int t_209dp = 2131167000;

    public static final int t_20dp = 2131167001;

    public static final int t_20sp = 2131167002;

    public static final int t_210dp = 2131167003;

    public static final int t_211dp = 2131167004;

    public static final int t_212dp = 2131167005;

    public static final int t_213dp = 2131167006;

    public static final int t_214dp = 2131167007;

    public static final int t_215dp = 2131167008;

    public static final int t_216dp = 2131167009;

    public static final int t_217dp = 2131167010;

    public static final int t_218dp = 2131167011;

    public static final int t_219dp = 2131167012;

    public static final int t_21dp = 2131167013;

    public static final int t_21sp = 2131167014;

    public static final int t_220dp = 2131167015;

    public static final int t_221dp = 2131167016;

    public static final int t_222dp = 2131167017;

    public static final int t_223dp = 2131167018;

    public static final int t_224dp = 2131167019;

    public static final int t_225dp = 2131167020;

    public static final int t_226dp = 2131167021;

    public static final int t_227dp = 2131167022;

    public static final int t_228dp = 2131167023;

    public static final int t_229dp = 2131167024;

    public static final int t_22dp = 2131167025;

    public static final int t_22sp = 2131167026;

    public static final int t_230dp = 2131167027;

    public static final int t_231dp = 2131167028;

    public static final int t_232dp = 2131167029;

    public static final int t_233dp = 2131167030;

    public static final int t_234dp = 2131167031;

    public static final int t_235dp = 2131167032;

    public static final int t_236dp = 2131167033;

    public static final int t_237dp = 2131167034;

    public static final int t_238dp = 2131167035;

    public static final int t_239dp = 2131167036;

    public static final int t_23dp = 2131167037;

    public static final int t_23sp = 2131167038;

    public static final int t_240dp = 2131167039;

    public static final int t_241dp = 2131167040;

    public static final int t_242dp = 2131167041;

    public static final int t_243dp = 2131167042;

    public static final int t_244dp = 2131167043;

    public static final int t_245dp = 2131167044;

    public static final int t_246dp = 2131167045;

    public static final int t_247dp = 2131167046;

    public static final int t_248dp = 2131167047;

    public static final int t_249dp = 2131167048;

    public static final int t_24dp = 2131167049;

    public static final int t_24sp = 2131167050;

    public static final int t_250dp = 2131167051;

    public static final int t_251dp = 2131167052;

    public static final int t_252dp = 2131167053;

    public static final int t_253dp = 2131167054;

    public static final int t_254dp = 2131167055;

    public static final int t_255dp = 2131167056;

    public static final int t_256dp = 2131167057;

    public static final int t_257dp = 2131167058;

    public static final int t_258dp = 2131167059;

    public static final int t_259dp = 2131167060;

    public static final int t_25dp = 2131167061;

    public static final int t_25sp = 2131167062;

    public static final int t_260dp = 2131167063;

    public static final int t_261dp = 2131167064;

    public static final int t_262dp = 2131167065;

    public static final int t_263dp = 2131167066;

    public static final int t_264dp = 2131167067;

    public static final int t_265dp = 2131167068;

    public static final int t_266dp = 2131167069;

    public static final int t_267dp = 2131167070;

    public static final int t_268dp = 2131167071;

    public static final int t_269dp = 2131167072;

    public static final int t_26dp = 2131167073;

    public static final int t_26sp = 2131167074;

    public static final int t_270dp = 2131167075;

    public static final int t_271dp = 2131167076;

    public static final int t_272dp = 2131167077;

    public static final int t_273dp = 2131167078;

    public static final int t_274dp = 2131167079;

    public static final int t_275dp = 2131167080;

    public static final int t_276dp = 2131167081;

    public static final int t_277dp = 2131167082;

    public static final int t_278dp = 2131167083;

    public static final int t_279dp = 2131167084;

    public static final int t_27dp = 2131167085;

    public static final int t_27sp = 2131167086;

    public static final int t_280dp = 2131167087;

    public static final int t_281dp = 2131167088;

    public static final int t_282dp = 2131167089;

    public static final int t_283dp = 2131167090;

    public static final int t_284dp = 2131167091;

    public static final int t_285dp = 2131167092;

    public static final int t_286dp = 2131167093;

    public static final int t_287dp = 2131167094;

    public static final int t_288dp = 2131167095;

    public static final int t_289dp = 2131167096;

    public static final int t_28dp = 2131167097;

    public static final int t_28sp = 2131167098;

    public static final int t_290dp = 2131167099;

    public static final int t_291dp = 2131167100;

    public static final int t_292dp = 2131167101;

    public static final int t_293dp = 2131167102;

    public static final int t_294dp = 2131167103;

    public static final int t_295dp = 2131167104;

    public static final int t_296dp = 2131167105;

    public static final int t_297dp = 2131167106;

    public static final int t_298dp = 2131167107;

    public static final int t_299dp = 2131167108;

    public static final int t_29dp = 2131167109;

    public static final int t_29sp = 2131167110;

    /**
     * t_2dp is 2131167111, t2dp (2131166772) + 339, the last name at which the offset is still
     * 339.
     */
    public static final int t_2dp = 2131167111;

    public static final int t_300dp = 2131167112;

    /**
     * t_30dp is 2131167113, while t30dp is 2131166775, an offset of 338. It follows t_300dp
     * directly because the t_ run has no t_302dp.
     */
    public static final int t_30dp = 2131167113;

    public static final int t_30sp = 2131167114;

    public static final int t_313dp = 2131167115;

    public static final int t_316dp = 2131167116;

    public static final int t_31dp = 2131167117;

    public static final int t_320dp = 2131167118;

    public static final int t_32dp = 2131167119;

    public static final int t_330dp = 2131167120;

    public static final int t_333dp = 2131167121;

    public static final int t_33dp = 2131167122;

    public static final int t_340dp = 2131167123;

    public static final int t_34dp = 2131167124;

    public static final int t_35dp = 2131167125;

    public static final int t_360dp = 2131167126;

    public static final int t_36dp = 2131167127;

    public static final int t_37dp = 2131167128;

    public static final int t_380dp = 2131167129;

    public static final int t_38dp = 2131167130;

    public static final int t_39dp = 2131167131;

    public static final int t_3dp = 2131167132;

    /**
     * t_400dp is 2131167133, t400dp (2131166795) + 338. Like its counterpart, it falls between
     * t_3dp and t_40dp.
     */
    public static final int t_400dp = 2131167133;

    public static final int t_40dp = 2131167134;

    public static final int t_41dp = 2131167135;

    public static final int t_422dp = 2131167136;

    public static final int t_42dp = 2131167137;

    public static final int t_430dp = 2131167138;

    public static final int t_43dp = 2131167139;

    public static final int t_44dp = 2131167140;

    public static final int t_45dp = 2131167141;

    public static final int t_46dp = 2131167142;

    public static final int t_47dp = 2131167143;

    public static final int t_480dp = 2131167144;

    public static final int t_48dp = 2131167145;

    public static final int t_49dp = 2131167146;

    public static final int t_4dp = 2131167147;

    public static final int t_50dp = 2131167148;

    /**
     * t_51dp follows t_50dp directly with 2131167149, since no t_515dp sits between them. t51dp is
     * 2131166812, so the offset here is 337.
     */
    public static final int t_51dp = 2131167149;

    public static final int t_52dp = 2131167150;

    public static final int t_53dp = 2131167151;

    public static final int t_54dp = 2131167152;

    public static final int t_55dp = 2131167153;

    public static final int t_56dp = 2131167154;

    public static final int t_57dp = 2131167155;

    public static final int t_58dp = 2131167156;

    /**
     * t_59dp is 2131167157, t59dp (2131166821) + 336. The missing t_592dp accounts for the third
     * drop in the offset.
     */
    public static final int t_59dp = 2131167157;

    public static final int t_5dp = 2131167158;

    /**
     * Unlike t60dp, t_60dp is an ordinary constant variable with the literal 2131167159, which is
     * t60dp's 2131166823 + 336. Callers may use it in switch case labels, and javac inlines it at
     * compile time.
     */
    public static final int t_60dp = 2131167159;

    public static final int t_61dp = 2131167160;

    public static final int t_62dp = 2131167161;

    public static final int t_63dp = 2131167162;

    /**
     * t_640dp is 2131167163, t640dp (2131166827) + 336, and precedes t_64dp by the
     * digit-before-'d' rule.
     */
    public static final int t_640dp = 2131167163;

    public static final int t_64dp = 2131167164;

    public static final int t_65dp = 2131167165;

    public static final int t_66dp = 2131167166;

    public static final int t_67dp = 2131167167;

    public static final int t_68dp = 2131167168;

    public static final int t_69dp = 2131167169;

    public static final int t_6dp = 2131167170;

    public static final int t_70dp = 2131167171;

    public static final int t_71dp = 2131167172;

    public static final int t_72dp = 2131167173;

    public static final int t_73dp = 2131167174;

    public static final int t_74dp = 2131167175;

    public static final int t_75dp = 2131167176;

    public static final int t_76dp = 2131167177;

    public static final int t_77dp = 2131167178;

    public static final int t_78dp = 2131167179;

    public static final int t_79dp = 2131167180;

    public static final int t_7dp = 2131167181;

    public static final int t_80dp = 2131167182;

    public static final int t_81dp = 2131167183;

    public static final int t_82dp = 2131167184;

    public static final int t_83dp = 2131167185;

    public static final int t_84dp = 2131167186;

    public static final int t_85dp = 2131167187;

    public static final int t_86dp = 2131167188;

    public static final int t_87dp = 2131167189;

    public static final int t_88dp = 2131167190;

    public static final int t_89dp = 2131167191;

    public static final int t_8dp = 2131167192;

    /**
     * t_8sp is 2131167193, t8sp (2131166857) + 336, placed between t_8dp and t_90dp.
     */
    public static final int t_8sp = 2131167193;

    public static final int t_90dp = 2131167194;

    public static final int t_91dp = 2131167195;

    public static final int t_92dp = 2131167196;

    public static final int t_93dp = 2131167197;

    public static final int t_94dp = 2131167198;

    public static final int t_95dp = 2131167199;

    public static final int t_96dp = 2131167200;

    public static final int t_97dp = 2131167201;

    public static final int t_98dp = 2131167202;

    public static final int t_99dp = 2131167203;

    public static final int t_9dp = 2131167204;

    /**
     * t_9sp closes the t_ run at 2131167205, t9sp (2131166869) + 336. The final offset agrees with
     * 339 minus the three absent names.
     */
    public static final int t_9sp = 2131167205;

    /**
     * The tooltip_ run of 8 values, 2131167223 through 2131167230, sorts after t_ because '_' (95)
     * sorts before 'o' (111). The gap of 18 from 2131167205 leaves 17 values unused.
     */
    public static final int tooltip_corner_radius = 2131167223;

    public static final int tooltip_horizontal_padding = 2131167224;

    public static final int tooltip_margin = 2131167225;

    /**
     * precise_anchor_extra_offset (2131167226) precedes precise_anchor_threshold (2131167227)
     * because 'e' sorts before 't' at the first character where they differ.
     */
    public static final int tooltip_precise_anchor_extra_offset = 2131167226;

    public static final int tooltip_precise_anchor_threshold = 2131167227;

    public static final int tooltip_vertical_padding = 2131167228;

    public static final int tooltip_y_offset_non_touch = 2131167229;

    /**
     * The highest value in the class, 2131167230. That leaves 16316417 below Integer.MAX_VALUE
     * (2147483647 − 2131167230), so the literal fits an int. y_offset_non_touch (2131167229) comes
     * first because 'n' sorts before 't'.
     */
    public static final int tooltip_y_offset_touch = 2131167230;
}
