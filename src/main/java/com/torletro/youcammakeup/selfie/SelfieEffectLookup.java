/*
 * Holds a fixed, in-code catalog of five free effect packs and their items, and resolves a pack
 * GUID plus an item GUID to the matching entries. EffectPacks builds each pack from one shared
 * base builder. EffectItemLists builds each item through newItemBuilder, which takes the item's
 * pack link and root folder from an already built pack. findEffectByGuid picks a pack by an exact
 * GUID switch and then scans only that pack's list. A separate helper tests the current locale's
 * country against six codes.
 */
package com.torletro.youcammakeup.selfie;

import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.database.ymk.effect.EffectUsageType;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadTasks;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.LocaleDefaults;

import java.util.List;

/**
 * Every member shown is static and all catalog data sits in the two nested classes, so calls share
 * no instance state. Callers read results through findEffectByGuid or straight from the public
 * pack constants and lists.
 */
public final class SelfieEffectLookup {

    /**
     * Returns true only when the current locale's country equals one of the six codes below,
     * ignoring case. A null country, an empty string or any other value gives false. Nothing is
     * cached here, so each call reads the locale afresh.
     */
    public static boolean isEastAsianRegion() {
        // The country comes from global locale state rather than a parameter, so two calls can
        // differ if the locale changes between them. A three-digit area code or an empty country
        // matches none of the six codes and ends in false.
        String country = LocaleDefaults.getCurrentLocale().getCountry();
        // Returns false for a null country before any of the comparisons below run.
        if (country == null) {
            return false;
        }
        // Each literal is the receiver of equalsIgnoreCase, so "jp" and "JP" both match. The ||
        // chain stops at the first hit: "CN" needs one comparison, while a non-matching code such
        // as "US" runs all six before the method returns false.
        return "CN".equalsIgnoreCase(country) ||
                "HK".equalsIgnoreCase(country) ||
                "TW".equalsIgnoreCase(country) ||
                "SG".equalsIgnoreCase(country) ||
                "JP".equalsIgnoreCase(country) ||
                "KR".equalsIgnoreCase(country);
    }

    /**
     * Looks up a built-in effect pack by its GUID and the item of that pack with the given GUID.
     * Either part of the returned pair is null when nothing matches.
     */
    public static Pair<EffectPackInfo, EffectPackItemInfo> findEffectByGuid(String packGuid, String itemGuid) {
        // Stays null unless packGuid hits one of the five cases. It is set before the item scan,
        // so a known pack is still reported when no item matches.
        EffectPackInfo pack = null;
        // Stays null unless an item in the chosen pack's list has exactly itemGuid as its guid.
        EffectPackItemInfo item = null;
        // The switch compares packGuid with String.equals, so matching is exact and
        // case-sensitive. packGuid must be non-null, because switching on a null String throws
        // NullPointerException before any case is tried. Each case literal must equal the GUID
        // passed to setGuid for the same pack in EffectPacks; if the two drift apart, lookups for
        // that pack fall to default and return (null, null).
        switch (packGuid) {
            // Portrait pack. Its item GUIDs are mostly upper case with some lower-case groups, for
            // example B8BC891C-5287-4ce0-9B91-3C8D6A8A6428. A caller that changes the case before
            // the lookup will miss them, because the item comparison below is exact too.
            case "6dbc84cd-2f68-4f57-90e0-3a620835a667":
                // Reading EffectPacks.portrait may start static initialization of EffectPacks on
                // first use. The next line then touches EffectItemLists, whose initializer reads
                // these already built pack constants.
                pack = EffectPacks.portrait;
                // Scans all 14 portrait items with no early exit, so every lookup walks the whole
                // list. If two items ever shared a GUID, the later one in list order would be
                // returned.
                for (EffectPackItemInfo e : EffectItemLists.portraitItems) {
                    // TextUtils.equals is true for two nulls and false when only one side is null,
                    // so a null itemGuid does not throw here; otherwise it is a case-sensitive
                    // String.equals. e itself cannot be null, because ImmutableList.of rejects
                    // null elements when the list is built.
                    if (TextUtils.equals(e.guid, itemGuid)) {
                        // The loop keeps overwriting instead of breaking, which is why the last
                        // match wins. Example: the portrait pack GUID with
                        // F3514695-91BE-4f7a-91EC-860961C20F3D sets item to the fourth entry,
                        // whose engine data names PORTRAIT_COOL, and the loop still runs through
                        // the remaining ten entries.
                        item = e;
                    }
                }
                // Without this break, control would fall through every following case and end with
                // pack set to EffectPacks.artistic, while item would keep any portrait match. The
                // result would pair one pack with another pack's item; each later break prevents
                // the same fall-through.
                break;
            // Mood Moments pack. Its GUID is all lower case, like the three packs after it, so an
            // upper-cased copy matches no case.
            case "5dd6d1ae-bd1a-4c92-9107-c571572a0585":
                // Items in this pack carry raw JSON strings instead of pre-parsed data. The lookup
                // does not care, because it only reads each item's guid.
                pack = EffectPacks.moodMoments;
                // This list holds four items, so every lookup in this pack makes exactly four
                // comparisons.
                for (EffectPackItemInfo e : EffectItemLists.moodMomentsItems) {
                    // Example: item GUID 2f5851d8-5f82-4f0d-85a0-78676305d696 matches the third
                    // entry, whose engine JSON names colorTable advance_03. A portrait item GUID
                    // matches nothing here, so item stays null while pack is still set.
                    if (TextUtils.equals(e.guid, itemGuid)) {
                        // A match does not return early; the pair is built only after the switch
                        // ends, at the single return below.
                        item = e;
                    }
                }
                // Ends the case so pack stays moodMoments instead of being overwritten by the food
                // case.
                break;
            // Food pack. Its twelve items are built with DownloadTasks.parseUiData rather than the
            // portrait parser, which makes no difference to this lookup.
            case "f664950e-fb02-435d-b020-4a5802bf87e4":
                pack = EffectPacks.food;
                // Twelve comparisons per lookup, wherever the match sits in the list.
                for (EffectPackItemInfo e : EffectItemLists.foodItems) {
                    if (TextUtils.equals(e.guid, itemGuid)) {
                        // Example: item GUID 9c36d8a6-2e88-4164-bbf2-f2ff9b5d2b28 resolves to the
                        // fifth food entry, whose engine data constant is FOOD_REDSCALE. The
                        // constant is not built from the display label, so search by GUID, not by
                        // name.
                        item = e;
                    }
                }
                // Stops pack from being replaced by the scenery constant.
                break;
            // Scenery pack. Its twelve items are built the same way as the food items.
            case "c772069b-c9b6-4bff-acb3-89ef271eb5fe":
                pack = EffectPacks.scenery;
                for (EffectPackItemInfo e : EffectItemLists.sceneryItems) {
                    // Example: item GUID 52b3fc36-962d-4b58-811d-085bd75052bc matches on the first
                    // comparison (SCENERY_FILM), yet the loop still checks the other eleven.
                    if (TextUtils.equals(e.guid, itemGuid)) {
                        item = e;
                    }
                }
                // Stops pack from being replaced by the artistic constant.
                break;
            // Artistic pack, the last named case before default.
            case "88b51126-a7e6-4caa-87d8-998d56a60776":
                pack = EffectPacks.artistic;
                for (EffectPackItemInfo e : EffectItemLists.artisticItems) {
                    // Example: item GUID b3bc0882-16b7-4f76-a7a4-8bdb1f7eb5d8 matches the eleventh
                    // of twelve entries, whose engine constant is ARTISTIC_NOIR.
                    if (TextUtils.equals(e.guid, itemGuid)) {
                        item = e;
                    }
                }
                // Without it control would only reach the empty default, but the break keeps any
                // case added below from being entered by accident.
                break;
            // Any other pack GUID ends here and leaves both fields null. This includes an empty
            // string, a GUID that differs only in letter case, and one with surrounding spaces.
            default:
                break;
        }
        // Returns a new Pair, so the result itself is never null; callers must test first and
        // second. A full match gives (pack, item), a known pack with an unknown item gives (pack,
        // null), and an unknown pack gives (null, null). An item GUID from a different pack than
        // packGuid never matches, because only the selected pack's list is scanned.
        return new Pair<>(pack, item);
    }

    /**
     * Holds the five pack descriptors as static constants, built once when this class is first
     * initialized. Each pack starts from createPackBuilder and then sets its own GUID, asset root
     * folder and UI JSON. EffectItemLists copies each pack's GUID and root folder into its items,
     * so changing them here moves all of that pack's items too. This class reads nothing from
     * EffectItemLists, so the two initializers cannot form a cycle.
     */
    public static final class EffectPacks {

        public static final EffectPackInfo portrait = createPackBuilder()
                .setGuid("6dbc84cd-2f68-4f57-90e0-3a620835a667")
                .setRootFolder("assets://effect_pack/portrait")
                .setUiData("{\"thumbnail\":\"pack_thumb.jpg\",\"name\":{\"def\":\"Portrait\",\"chs\":\"\u8096\u50cf\",\"cht\":\"\u8096\u50cf\",\"deu\":\"Portr\u00e4t\",\"enu\":\"Portrait\",\"esp\":\"Retrato\",\"fra\":\"Portrait\",\"ita\":\"Ritratto\",\"jpn\":\"\u4eba\u7269\",\"kor\":\"\uc778\ubb3c\",\"nld\":\"Verticaal\",\"rus\":\"\u041f\u043e\u0440\u0442\u0440\u0435\u0442\",\"ind\":\"Potret\",\"msl\":\"Potret\",\"ptb\":\"Retrato\",\"tha\":\"\u0e20\u0e32\u0e1e\u0e1a\u0e38\u0e04\u0e04\u0e25\",\"trk\":\"Portre\"}}")
                .build();

        /**
         * Mood Moments pack constant. Its GUID must stay equal to the second switch case in
         * findEffectByGuid. Its folder name, mood_moments, uses an underscore that every item
         * folder of this pack inherits.
         */
        public static final EffectPackInfo moodMoments = createPackBuilder()
                .setGuid("5dd6d1ae-bd1a-4c92-9107-c571572a0585")
                .setRootFolder("assets://effect_pack/mood_moments")
                .setUiData("{\"thumbnail\":\"pack_thumb.jpg\",\"name\":{\"def\":\"Mood Moments\",\"chs\":\"\u5fc3\u60c5\u65e5\u5fd7\",\"cht\":\"\u5fc3\u60c5\u65e5\u8a8c\",\"deu\":\"Mood Moments\",\"enu\":\"Mood Moments\",\"esp\":\"Emociones\",\"fra\":\"Humeurs\",\"ita\":\"Momenty Volubili\",\"jpn\":\"\u30e0\u30fc\u30c9\u30e2\u30fc\u30e1\u30f3\u30c8\",\"kor\":\"\ubb34\ub4dc \ubaa8\uba3c\ud2b8\",\"nld\":\"Mood Moments\",\"rus\":\"\u041d\u0430\u0441\u0442\u0440\u043e\u0435\u043d\u0438\u0435\",\"ind\":\"Mood Moments\",\"msl\":\"Detik Mood\",\"ptb\":\"Momento Humor\",\"tha\":\"\u0e2a\u0e35\u0e2a\u0e31\u0e19\u0e2d\u0e32\u0e23\u0e21\u0e13\u0e4c\",\"trk\":\"Miza\u00e7 Anlar\u0131\"}}")
                .build();

        public static final EffectPackInfo food = createPackBuilder()
                .setGuid("f664950e-fb02-435d-b020-4a5802bf87e4")
                .setRootFolder("assets://effect_pack/food")
                .setUiData("{\"thumbnail\":\"pack_thumb.jpg\",\"name\":{\"def\":\"Food\",\"chs\":\"\u98df\u7269\",\"cht\":\"\u98df\u7269\",\"deu\":\"Kochen\",\"enu\":\"Food\",\"esp\":\"Comida\",\"fra\":\"Nourriture\",\"ita\":\"Cibo\",\"jpn\":\"\u6599\u7406\",\"kor\":\"\uc74c\uc2dd\",\"nld\":\"Voeding\",\"rus\":\"\u0415\u0434\u0430\",\"ind\":\"Makanan\",\"msl\":\"Makanan\",\"ptb\":\"Comida\",\"tha\":\"\u0e2d\u0e32\u0e2b\u0e32\u0e23\",\"trk\":\"Yiyecek\"}}")
                .build();

        /**
         * Scenery pack constant. Its UI JSON uses the same pack_thumb.jpg thumbnail name and the
         * same name keys as the other four packs.
         */
        public static final EffectPackInfo scenery = createPackBuilder()
                .setGuid("c772069b-c9b6-4bff-acb3-89ef271eb5fe")
                .setRootFolder("assets://effect_pack/scenery")
                .setUiData("{\"thumbnail\":\"pack_thumb.jpg\",\"name\":{\"def\":\"Scenery\",\"chs\":\"\u98ce\u666f\",\"cht\":\"\u98a8\u666f\",\"deu\":\"Szenerie\",\"enu\":\"Scenery\",\"esp\":\"Paisajes\",\"fra\":\"Paysage\",\"ita\":\"Scenario\",\"jpn\":\"\u98a8\u666f\",\"kor\":\"\ud48d\uacbd\",\"nld\":\"Omgeving\",\"rus\":\"\u041f\u0435\u0439\u0437\u0430\u0436\",\"ind\":\"Pemandangan\",\"msl\":\"Pemandangan\",\"ptb\":\"Cen\u00e1rio\",\"tha\":\"\u0e17\u0e34\u0e27\u0e17\u0e31\u0e28\u0e19\u0e4c\",\"trk\":\"Manzara\"}}")
                .build();

        /**
         * Artistic pack constant. All five constants are assigned during this class's single
         * static initialization, so each is ready by the time any item list reads it.
         */
        public static final EffectPackInfo artistic = createPackBuilder()
                .setGuid("88b51126-a7e6-4caa-87d8-998d56a60776")
                .setRootFolder("assets://effect_pack/artistic")
                .setUiData("{\"thumbnail\":\"pack_thumb.jpg\",\"name\":{\"def\":\"Artistic\",\"chs\":\"\u827a\u672f\",\"cht\":\"\u85dd\u8853\",\"deu\":\"K\u00fcnstlerisch\",\"enu\":\"Artistic\",\"esp\":\"Art\u00edstico\",\"fra\":\"Artistique\",\"ita\":\"Artistico\",\"jpn\":\"\u30a2\u30fc\u30c8\",\"kor\":\"\uc608\uc220\",\"nld\":\"Artistiek\",\"rus\":\"\u0425\u0443\u0434\u043e\u0436\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u044b\u0439\",\"ind\":\"Artistik\",\"msl\":\"Artistik\",\"ptb\":\"Art\u00edstico\",\"tha\":\"\u0e41\u0e19\u0e27\u0e28\u0e34\u0e25\u0e1b\u0e4c\",\"trk\":\"Sanatsal\"}}")
                .build();

        /**
         * Supplies the settings shared by all five packs: usage type FREE, supported types 7, and
         * the three date fields set to empty strings. Callers add their own GUID, root folder and
         * UI data before build(). Being a static method rather than a field, it can be called by
         * the pack constants while this class is still initializing.
         */
        public static EffectPackInfo.EffectPackInfoBuilder createPackBuilder() {
            // The five pack chains set only a GUID, a root folder and UI data after this call, so
            // every value set here is the same across all packs.
            return EffectPackInfo.newBuilder()
                    .setUsageType(EffectUsageType.FREE)
                    .setSupportedTypes(7)
                    .setPublishDate("")
                    .setPromotionEndDate("")
                    .setExpiredDate("");
        }
    }

    /**
     * Holds one immutable item list per pack. Every item comes from newItemBuilder with its pack
     * constant, so reading any list first forces EffectPacks to initialize. The portrait, food,
     * scenery and artistic lists pass pre-parsed UI data and an EffectPackEngineData naming a
     * constant. The mood moments list passes raw UI and engine JSON and template format 2. List
     * order is the order in which findEffectByGuid scans.
     */
    public static final class EffectItemLists {

        /**
         * Fourteen portrait items. Only this list uses DownloadTasks.parsePortraitUiData, and each
         * item's engine data is an EffectPackEngineData built from a PORTRAIT_ constant name. This
         * name JSON has no wrapper object or thumbnail key. In the black-and-white entry, a
         * doubled backslash comes before u0026. Because that backslash is itself escaped, the
         * compiler does not treat it as a Unicode escape; one backslash stays in the string, and
         * the JSON parser resolves the escape.
         */
        public static final List<EffectPackItemInfo> portraitItems = ImmutableList.of(
                newItemBuilder(EffectPacks.portrait, "A180F594-6461-4139-BAB6-19FE381915F8")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u7cd6\u679c\",\"cht\":\"\u7cd6\u679c\",\"def\":\"Candy\",\"deu\":\"Bonbon\",\"enu\":\"Candy\",\"esp\":\"Caramelo\",\"fas\":\"\u0622\u0628\u0646\u0628\u0627\u062a\",\"fra\":\"Bonbon\",\"ind\":\"Permen\",\"ita\":\"Caramella\",\"jpn\":\"\u30ad\u30e3\u30f3\u30c7\u30a3\u30fc\",\"kor\":\"\uce94\ub514\",\"msl\":\"Manisan\",\"nld\":\"Snoep\",\"ptb\":\"Docinho\",\"rus\":\"\u041a\u043e\u043d\u0444\u0435\u0442\u043a\u0430\",\"tha\":\"\u0e25\u0e39\u0e01\u0e01\u0e27\u0e32\u0e14\",\"trk\":\"\u015eekerleme\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_CANDY"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "B8BC891C-5287-4ce0-9B91-3C8D6A8A6428")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u552f\u7f8e\",\"cht\":\"\u552f\u7f8e\",\"def\":\"Aesthetic\",\"deu\":\"\u00c4sthetik\",\"enu\":\"Aesthetic\",\"esp\":\"Est\u00e9tica\",\"fas\":\"\u0638\u0631\u06cc\u0641\",\"fra\":\"Esth\u00e9tique\",\"ind\":\"Estetis\",\"ita\":\"Estetica\",\"jpn\":\"\u30a8\u30b9\u30bb\u30c6\u30a3\u30c3\u30af\",\"kor\":\"\uc544\ub984 \ub2e4\uc6b4\",\"msl\":\"Estetik\",\"nld\":\"Esthetisch\",\"ptb\":\"Est\u00e9tica\",\"rus\":\"\u042d\u0441\u0442\u0435\u0442\u0438\u0447\u043d\u044b\u0439\",\"tha\":\"\u0e2a\u0e38\u0e19\u0e17\u0e23\u0e35\u0e22\u0e4c\",\"trk\":\"Estetik\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_AESTHETIC"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "598288F7-684B-488c-B230-1CB4170F1B1C")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u6e29\u548c\",\"cht\":\"\u6eab\u548c\",\"def\":\"Gentle\",\"deu\":\"Weich\",\"enu\":\"Gentle\",\"esp\":\"Suave\",\"fas\":\"\u0645\u0644\u0627\u06cc\u0645\",\"fra\":\"Doux\",\"ind\":\"Lembut\",\"ita\":\"Gentile\",\"jpn\":\"\u30b8\u30a7\u30f3\u30c8\u30eb\",\"kor\":\"\ubd80\ub4dc\ub7fd\uac8c\",\"msl\":\"Lembut\",\"nld\":\"Zacht\",\"ptb\":\"Meiga\",\"rus\":\"\u0422\u043e\u043d\u043a\u0438\u0439\",\"tha\":\"\u0e2a\u0e38\u0e20\u0e32\u0e1e\",\"trk\":\"Nazik\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_GENTLE"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "F3514695-91BE-4f7a-91EC-860961C20F3D")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u6e05\u51c9\",\"cht\":\"\u6e05\u6dbc\",\"def\":\"Cool\",\"deu\":\"Kalt\",\"enu\":\"Cool\",\"esp\":\"Fr\u00eda\",\"fas\":\"\u062c\u0630\u0627\u0628\",\"fra\":\"Froid\",\"ind\":\"Keren\",\"ita\":\"Freddo\",\"jpn\":\"\u30af\u30fc\u30eb\",\"kor\":\"\ucc28\uac00\uc6c0\",\"msl\":\"Dingin\",\"nld\":\"Koel\",\"ptb\":\"Descolada\",\"rus\":\"\u0425\u043e\u043b\u043e\u0434\u043d\u044b\u0439\",\"tha\":\"\u0e40\u0e22\u0e47\u0e19\u0e15\u0e32\",\"trk\":\"Haval\u0131\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_COOL"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "71B4A145-EE8A-40BC-B832-0CCAD6A143E8")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u6000\u65e7\",\"cht\":\"\u61f7\u820a\",\"def\":\"Retro\",\"deu\":\"Retro\",\"enu\":\"Retro\",\"esp\":\"Retro\",\"fas\":\"\u0642\u062f\u06cc\u0645\u06cc\",\"fra\":\"R\u00e9tro\",\"ind\":\"Retro\",\"ita\":\"Retro\",\"jpn\":\"\u30ec\u30c8\u30ed\",\"kor\":\"\ub808\ud2b8\ub85c\",\"msl\":\"Retro\",\"nld\":\"Retro\",\"ptb\":\"Retr\u00f4\",\"rus\":\"\u0420\u0435\u0442\u0440\u043e\",\"tha\":\"\u0e40\u0e23\u0e42\u0e17\u0e23\",\"trk\":\"Retro\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_RETRO"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "D20BA3C6-3825-4f01-A51D-17FB285A5462")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u68ee\u6797\",\"cht\":\"\u68ee\u6797\",\"def\":\"Forest\",\"deu\":\"Wald\",\"enu\":\"Forest\",\"esp\":\"Bosque\",\"fas\":\"\u062c\u0646\u06af\u0644\",\"fra\":\"For\u00eat\",\"ind\":\"Hutan\",\"ita\":\"Foresta\",\"jpn\":\"\u30d5\u30a9\u30ec\u30b9\u30c8\",\"kor\":\"\uc232\",\"msl\":\"Hutan\",\"nld\":\"Bos\",\"ptb\":\"Floresta\",\"rus\":\"\u041b\u0435\u0441\",\"tha\":\"\u0e1b\u0e48\u0e32\u0e44\u0e21\u0e49\",\"trk\":\"Orman\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_FOREST"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "F0E63CDE-0CE1-43F1-A446-5635537620BF")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u6e05\u65b0\",\"cht\":\"\u6e05\u65b0\",\"def\":\"Fresh\",\"deu\":\"Frisch\",\"enu\":\"Fresh\",\"esp\":\"Fresco\",\"fas\":\"\u062a\u0627\u0632\u0647\",\"fra\":\"Frais\",\"ind\":\"Segar\",\"ita\":\"Fresco\",\"jpn\":\"\u30d5\u30ec\u30c3\u30b7\u30e5\",\"kor\":\"\uc2e0\uc120\",\"msl\":\"Segar\",\"nld\":\"Fris\",\"ptb\":\"Refrescante\",\"rus\":\"\u0421\u0432\u0435\u0436\u0438\u0439\",\"tha\":\"\u0e2a\u0e14\u0e43\u0e2a\",\"trk\":\"Taze\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_FRESH"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "BA023A64-1B98-416A-8666-04B4A29BE7D1")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u5178\u96c5\",\"cht\":\"\u6de1\u96c5\",\"def\":\"Elegant\",\"deu\":\"Elegant\",\"enu\":\"Elegant\",\"esp\":\"Elegante\",\"fas\":\"\u0628\u06cc \u0646\u0638\u06cc\u0631\",\"fra\":\"\u00c9l\u00e9gant\",\"ind\":\"Elegant\",\"ita\":\"Elegante\",\"jpn\":\"\u30a8\u30ec\u30ac\u30f3\u30c8\",\"kor\":\"\uc6b0\uc544\ud568\",\"msl\":\"Anggun\",\"nld\":\"Elegant\",\"ptb\":\"Elegante\",\"rus\":\"\u042d\u043b\u0435\u0433\u0430\u043d\u0442\u043d\u044b\u0439\",\"tha\":\"\u0e2b\u0e23\u0e39\u0e2b\u0e23\u0e32\",\"trk\":\"Zarif\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_ELEGANT"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "64434D4B-3917-457F-824C-8A05B2116ECF")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u67d4\u5149\",\"cht\":\"\u67d4\u5149\",\"def\":\"Soft Light\",\"deu\":\"Weiches Licht\",\"enu\":\"Soft Light\",\"esp\":\"Luz suave\",\"fas\":\"\u06a9\u0645 \u0646\u0648\u0631\",\"fra\":\"Lumi\u00e8re douce\",\"ind\":\"Cahaya Lembut\",\"ita\":\"Luce tenue\",\"jpn\":\"\u30bd\u30d5\u30c8 \u30e9\u30a4\u30c8\",\"kor\":\"\uc18c\ud504\ud2b8 \ub77c\uc774\ud2b8\",\"msl\":\"Cahaya Lembut\",\"nld\":\"Zacht licht\",\"ptb\":\"Luz suave\",\"rus\":\"\u041c\u044f\u0433\u043a\u0438\u0439 \u0441\u0432\u0435\u0442\",\"tha\":\"\u0e41\u0e2a\u0e07\u0e19\u0e27\u0e25\",\"trk\":\"Yumu\u015fak I\u015f\u0131k\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_SOFTLIGHT"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "1FD15BC9-C146-43ac-8E64-C85C81422A4E")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u590d\u53e4\",\"cht\":\"\u5fa9\u53e4\",\"def\":\"Vintage\",\"deu\":\"Antik\",\"enu\":\"Vintage\",\"esp\":\"Paso del tiempo\",\"fas\":\"\u0627\u0646\u06af\u0648\u0631\",\"fra\":\"Ancien\",\"ind\":\"Antik\",\"ita\":\"Antico\",\"jpn\":\"\u30d3\u30f3\u30c6\u30fc\u30b8\",\"kor\":\"\uace0\uc804\ud48d\",\"msl\":\"Vintaj\",\"nld\":\"Vintage\",\"ptb\":\"Vintage\",\"rus\":\"\u0412\u0438\u043d\u044c\u0435\u0442\u043a\u0430\",\"tha\":\"\u0e27\u0e34\u0e19\u0e40\u0e17\u0e08\",\"trk\":\"Klasik\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_VINTAGE"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "F7BF4CB4-9580-4746-BC70-C22CAFD56BC1")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u9ed1\u767d\",\"cht\":\"\u9ed1\u767d\",\"def\":\"B\\u0026W\",\"deu\":\"Schwarzwei\u00df\",\"enu\":\"B\\u0026W\",\"esp\":\"Blanco y negro\",\"fas\":\"\u0633\u06cc\u0627\u0647 \u0648 \u0633\u0641\u06cc\u062f\",\"fra\":\"Noir et blanc\",\"ind\":\"Hitam \\u0026 Putih\",\"ita\":\"Bianco e Nero\",\"jpn\":\"\u767d\u9ed2\",\"kor\":\"\ud751\ubc31\",\"msl\":\"Hitam \\u0026 Putih\",\"nld\":\"Zwart-wit\",\"ptb\":\"Preto e branco\",\"rus\":\"\u0427\u0435\u0440\u043d\u043e- \u0411\u0435\u043b\u044b\u0439\",\"tha\":\"\u0e02\u0e32\u0e27\u0e14\u0e33\",\"trk\":\"Siyah - Beyaz\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_BLACK_WHITE"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "05938031-CBBC-4431-A32E-8AB1EB1AA035")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u590d\u53e4\u7ea2\",\"cht\":\"\u5fa9\u53e4\u7d05\",\"def\":\"Red\",\"deu\":\"Rosenholz\",\"enu\":\"Red\",\"esp\":\"Marr\u00f3n ros\u00e1ceo\",\"fas\":\"\u0642\u0631\u0645\u0632\",\"fra\":\"Brun ros\u00e9\",\"ind\":\"Merah\",\"ita\":\"Rosa marrone\",\"jpn\":\"\u30ec\u30c3\u30c9\",\"kor\":\"\uc7a5\ubc0b\ube5b \ubc24\uc0c9\",\"msl\":\"Merah\",\"nld\":\"Rood\",\"ptb\":\"Vermelho\",\"rus\":\"\u041a\u0440\u0430\u0441\u043d\u044b\u0439\",\"tha\":\"\u0e2a\u0e35\u0e41\u0e14\u0e07\",\"trk\":\"K\u0131rm\u0131z\u0131\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_RED"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "E3B9D5DB-41D2-4E86-B8AA-A28F95D02A07")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u6696\u8c03\",\"cht\":\"\u6eab\u6696\",\"def\":\"Warm\",\"deu\":\"Warm\",\"enu\":\"Warm\",\"esp\":\"C\u00e1lido\",\"fas\":\"\u06af\u0631\u0645\",\"fra\":\"Chaud\",\"ind\":\"Hangat\",\"ita\":\"Caldo\",\"jpn\":\"\u30a6\u30a9\u30fc\u30e0\",\"kor\":\"\ub530\ub73b\ud568\",\"msl\":\"Panas\",\"nld\":\"Warm\",\"ptb\":\"Quente\",\"rus\":\"\u0422\u0435\u043f\u043b\u044b\u0439\",\"tha\":\"\u0e2d\u0e1a\u0e2d\u0e38\u0e48\u0e19\",\"trk\":\"S\u0131cak\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_WARM"))
                        .build(),
                newItemBuilder(EffectPacks.portrait, "C0C2330E-BAFF-48B1-BE69-86676E2DA5BE")
                        .setParsedUiData(DownloadTasks.parsePortraitUiData("{\"chs\":\"\u4eae\",\"cht\":\"\u6dfa\u8272\u8abf\",\"def\":\"Light\",\"deu\":\"Hell\",\"enu\":\"Light\",\"esp\":\"Claro\",\"fas\":\"\u0631\u0648\u0634\u0646\",\"fra\":\"Clair\",\"ind\":\"Muda\",\"ita\":\"Colori chiari\",\"jpn\":\"\u30e9\u30a4\u30c8\",\"kor\":\"\ubc1d\uac8c\",\"msl\":\"Cahaya\",\"nld\":\"Licht\",\"ptb\":\"Luz\",\"rus\":\"\u041b\u0451\u0433\u043a\u0438\u0439\",\"tha\":\"\u0e2a\u0e27\u0e48\u0e32\u0e07\",\"trk\":\"I\u015f\u0131k\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("PORTRAIT_LIGHT"))
                        .build()
        );

        /**
         * Four mood moments items. setUiData gets a wrapper with a Thumbnail.jpg file name and a
         * name object, and setEngineData gets JSON naming a colorTable. Each item calls
         * setTemplateFormat(2) after newItemBuilder has set 1, on the same builder. Items in the
         * other four lists never call it again and keep 1. The first item's engine JSON also lists
         * a postOutOfFaceBlend entry with an image file and a Screen mode.
         */
        public static final List<EffectPackItemInfo> moodMomentsItems = ImmutableList.of(
                newItemBuilder(EffectPacks.moodMoments, "52e6bee8-1483-48ed-a631-5032b10c3feb")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 01\",\"chs\":\"\u5fc3\u60c5\u65e5\u5fd7 01\",\"cht\":\"\u5fc3\u60c5\u65e5\u8a8c 01\",\"deu\":\"Mood Moments 01\",\"enu\":\"Mood Moments 01\",\"esp\":\"Emociones 01\",\"fra\":\"Humeurs 01\",\"ita\":\"Momenty Volubili 01\",\"jpn\":\"\u30e0\u30fc\u30c9\u30e2\u30fc\u30e1\u30f3\u30c8 01\",\"kor\":\"\ubb34\ub4dc \ubaa8\uba3c\ud2b8 01\",\"nld\":\"Mood Moments 01\",\"rus\":\"\u041d\u0430\u0441\u0442\u0440\u043e\u0435\u043d\u0438\u0435 01\",\"ind\":\"Mood Moments 01\",\"msl\":\"Detik Mood 01\",\"ptb\":\"Momento Humor 01\",\"tha\":\"\u0e2a\u0e35\u0e2a\u0e31\u0e19\u0e2d\u0e32\u0e23\u0e21\u0e13\u0e4c 01\",\"trk\":\"Miza\u00e7 Anlar\u0131 01\"}}")
                        .setEngineData("{\"colorTable\":\"advance_01\",\"postOutOfFaceBlend\":[{\"image\":\"1_filter_Screen.png\",\"mode\":\"Screen\"}]}")
                        .setTemplateFormat(2)
                        .build(),
                newItemBuilder(EffectPacks.moodMoments, "f2f28dcb-faf2-427e-8c4f-050421616436")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 02\",\"chs\":\"\u5fc3\u60c5\u65e5\u5fd7 02\",\"cht\":\"\u5fc3\u60c5\u65e5\u8a8c 02\",\"deu\":\"Mood Moments 02\",\"enu\":\"Mood Moments 02\",\"esp\":\"Emociones 02\",\"fra\":\"Humeurs 02\",\"ita\":\"Momenty Volubili 02\",\"jpn\":\"\u30e0\u30fc\u30c9\u30e2\u30fc\u30e1\u30f3\u30c8 02\",\"kor\":\"\ubb34\ub4dc \ubaa8\uba3c\ud2b8 02\",\"nld\":\"Mood Moments 02\",\"rus\":\"\u041d\u0430\u0441\u0442\u0440\u043e\u0435\u043d\u0438\u0435 02\",\"ind\":\"Mood Moments 02\",\"msl\":\"Detik Mood 02\",\"ptb\":\"Momento Humor 02\",\"tha\":\"\u0e2a\u0e35\u0e2a\u0e31\u0e19\u0e2d\u0e32\u0e23\u0e21\u0e13\u0e4c 02\",\"trk\":\"Miza\u00e7 Anlar\u0131 02\"}}")
                        .setEngineData("{\"colorTable\":\"advance_02\"}")
                        .setTemplateFormat(2)
                        .build(),
                newItemBuilder(EffectPacks.moodMoments, "2f5851d8-5f82-4f0d-85a0-78676305d696")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 03\",\"chs\":\"\u5fc3\u60c5\u65e5\u5fd7 03\",\"cht\":\"\u5fc3\u60c5\u65e5\u8a8c 03\",\"deu\":\"Mood Moments 03\",\"enu\":\"Mood Moments 03\",\"esp\":\"Emociones 03\",\"fra\":\"Humeurs 03\",\"ita\":\"Momenty Volubili 03\",\"jpn\":\"\u30e0\u30fc\u30c9\u30e2\u30fc\u30e1\u30f3\u30c8 03\",\"kor\":\"\ubb34\ub4dc \ubaa8\uba3c\ud2b8 03\",\"nld\":\"Mood Moments 03\",\"rus\":\"\u041d\u0430\u0441\u0442\u0440\u043e\u0435\u043d\u0438\u0435 03\",\"ind\":\"Mood Moments 03\",\"msl\":\"Detik Mood 03\",\"ptb\":\"Momento Humor 03\",\"tha\":\"\u0e2a\u0e35\u0e2a\u0e31\u0e19\u0e2d\u0e32\u0e23\u0e21\u0e13\u0e4c 03\",\"trk\":\"Miza\u00e7 Anlar\u0131 03\"}}")
                        .setEngineData("{\"colorTable\":\"advance_03\"}")
                        .setTemplateFormat(2)
                        .build(),
                newItemBuilder(EffectPacks.moodMoments, "182a37c3-9f4b-42d0-a188-03a58514c265")
                        .setUiData("{\"thumbnail\":\"Thumbnail.jpg\",\"name\":{\"def\":\"Mood Moments 04\",\"chs\":\"\u5fc3\u60c5\u65e5\u5fd7 04\",\"cht\":\"\u5fc3\u60c5\u65e5\u8a8c 04\",\"deu\":\"Mood Moments 04\",\"enu\":\"Mood Moments 04\",\"esp\":\"Emociones 04\",\"fra\":\"Humeurs 04\",\"ita\":\"Momenty Volubili 04\",\"jpn\":\"\u30e0\u30fc\u30c9\u30e2\u30fc\u30e1\u30f3\u30c8 04\",\"kor\":\"\ubb34\ub4dc \ubaa8\uba3c\ud2b8 04\",\"nld\":\"Mood Moments 04\",\"rus\":\"\u041d\u0430\u0441\u0442\u0440\u043e\u0435\u043d\u0438\u0435 04\",\"ind\":\"Mood Moments 04\",\"msl\":\"Detik Mood 04\",\"ptb\":\"Momento Humor 04\",\"tha\":\"\u0e2a\u0e35\u0e2a\u0e31\u0e19\u0e2d\u0e32\u0e23\u0e21\u0e13\u0e4c 04\",\"trk\":\"Miza\u00e7 Anlar\u0131 04\"}}")
                        .setEngineData("{\"colorTable\":\"advance_05\"}")
                        .setTemplateFormat(2)
                        .build()
        );

        /**
         * Twelve food items. UI JSON goes through DownloadTasks.parseUiData, which the scenery and
         * artistic lists also use, and engine data names a FOOD_ constant. Parsing runs while
         * EffectItemLists is initializing, so if a parser threw, the class would fail to
         * initialize and later reads of any of its lists would fail as well.
         */
        public static final List<EffectPackItemInfo> foodItems = ImmutableList.of(
                newItemBuilder(EffectPacks.food, "e6bb8d3b-d1ee-4816-b683-87df3e3da9fd")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u86cb\u7cd5\",\"cht\":\"\u86cb\u7cd5\",\"def\":\"Cake\",\"deu\":\"Kuchen\",\"enu\":\"Cake\",\"esp\":\"Pastel\",\"fas\":\"\u06a9\u06cc\u06a9\",\"fra\":\"G\u00e2teau\",\"ind\":\"Kue\",\"ita\":\"Torta\",\"jpn\":\"\u30b1\u30fc\u30ad\",\"kor\":\"\ucf00\uc774\ud06c\",\"msl\":\"Kek\",\"nld\":\"Cake\",\"ptb\":\"Bolo\",\"rus\":\"\u0422\u043e\u0440\u0442\",\"tha\":\"\u0e40\u0e04\u0e49\u0e01\",\"trk\":\"Kek\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_CAKE"))
                        .build(),
                newItemBuilder(EffectPacks.food, "08ed44fa-b57e-4649-8720-16e257468ea5")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u7f8e\u5473\",\"cht\":\"\u98a8\u5473\",\"def\":\"Flavorful\",\"deu\":\"Geschmackvoll\",\"enu\":\"Flavorful\",\"esp\":\"Sabroso\",\"fas\":\"\u062e\u0648\u0634\u0645\u0632\u0647\",\"fra\":\"Go\u00fbteux\",\"ind\":\"Beraroma\",\"ita\":\"Gustoso\",\"jpn\":\"\u30d5\u30ec\u30fc\u30d0\u30fc\u30d5\u30eb\",\"kor\":\"\ub9db\uc88b\uc740\",\"msl\":\"Berperisa\",\"nld\":\"Smaakvol\",\"ptb\":\"Saboroso\",\"rus\":\"\u0412\u043a\u0443\u0441\u043d\u044b\u0439\",\"tha\":\"\u0e21\u0e35\u0e23\u0e2a\u0e0a\u0e32\u0e15\u0e34\",\"trk\":\"Leziz\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_FLAVORFUL"))
                        .build(),
                newItemBuilder(EffectPacks.food, "315fe151-1021-41b6-b451-6160a09c9e44")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u8bf1\u4eba\",\"cht\":\"\u8a98\u4eba\",\"def\":\"Tempting\",\"deu\":\"Versuchung\",\"enu\":\"Tempting\",\"esp\":\"Tentador\",\"fas\":\"\u0648\u0633\u0648\u0633\u0647 \u0627\u0646\u06af\u06cc\u0632\",\"fra\":\"Tentant\",\"ind\":\"Menggoda\",\"ita\":\"Tentazione\",\"jpn\":\"\u30c6\u30f3\u30d7\u30c6\u30a3\u30f3\u30b0\",\"kor\":\"\ud15c\ud305\",\"msl\":\"Menggoda\",\"nld\":\"Uitdagend\",\"ptb\":\"Tenta\u00e7\u00e3o\",\"rus\":\"\u0421\u043e\u0431\u043b\u0430\u0437\u043d\",\"tha\":\"\u0e14\u0e36\u0e07\u0e14\u0e39\u0e14\u0e43\u0e08\",\"trk\":\"\u00c7ekici\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_TEMPTING"))
                        .build(),
                newItemBuilder(EffectPacks.food, "6d1268f9-5e80-47eb-95ba-568b07903283")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u8fc7\u5f80\",\"cht\":\"\u6614\u65e5\",\"def\":\"Past\",\"deu\":\"Vergangenheit\",\"enu\":\"Past\",\"esp\":\"Pasado\",\"fas\":\"\u06af\u0630\u0634\u062a\u0647\",\"fra\":\"Pass\u00e9\",\"ind\":\"Masa Lalu\",\"ita\":\"Passato\",\"jpn\":\"\u30d1\u30b9\u30c8\",\"kor\":\"\uacfc\uac70\",\"msl\":\"Lampau\",\"nld\":\"Verleden\",\"ptb\":\"Passado\",\"rus\":\"\u041f\u0440\u043e\u0448\u043b\u043e\u0435\",\"tha\":\"\u0e2d\u0e14\u0e35\u0e15\",\"trk\":\"Ge\u00e7mi\u015f\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_PAST"))
                        .build(),
                newItemBuilder(EffectPacks.food, "9c36d8a6-2e88-4164-bbf2-f2ff9b5d2b28")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u7ea2\u8336\",\"cht\":\"\u7d05\u8336\",\"def\":\"Black Tea\",\"deu\":\"Schwarzer Tee\",\"enu\":\"Black Tea\",\"esp\":\"T\u00e9 negro\",\"fas\":\"\u0686\u0627\u06cc \u0633\u06cc\u0627\u0647\",\"fra\":\"Th\u00e9 noir\",\"ind\":\"Teh\",\"ita\":\"T\u00e8 nero\",\"jpn\":\"\u7d05\u8336\",\"kor\":\"\ube14\ub799\ud2f0\",\"msl\":\"Teh\",\"nld\":\"Zwarte thee\",\"ptb\":\"Ch\u00e1\",\"rus\":\"\u0427\u0435\u0440\u043d\u044b\u0439 \u0447\u0430\u0439\",\"tha\":\"\u0e0a\u0e32\",\"trk\":\"\u00c7ay\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_REDSCALE"))
                        .build(),
                newItemBuilder(EffectPacks.food, "1ffcc212-f573-4411-b589-a27b07b96b5a")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u70df\u7070\u8272\",\"cht\":\"\u7159\u71fb\",\"def\":\"Smoked\",\"deu\":\"Ger\u00e4uchert\",\"enu\":\"Smoked\",\"esp\":\"Ahumado\",\"fas\":\"\u062f\u0648\u062f\u06cc\",\"fra\":\"Fum\u00e9\",\"ind\":\"Berasap\",\"ita\":\"Fumo\",\"jpn\":\"\u30b9\u30e2\u30fc\u30af\u30c9\",\"kor\":\"\uc2a4\ubaa8\ud06c\",\"msl\":\"Berasap\",\"nld\":\"Gerookt\",\"ptb\":\"Enfuma\u00e7ado\",\"rus\":\"\u0414\u044b\u043c\",\"tha\":\"\u0e23\u0e21\u0e04\u0e27\u0e31\u0e19\",\"trk\":\"Dumanl\u0131\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_SMOKED"))
                        .build(),
                newItemBuilder(EffectPacks.food, "fd91c633-ae4b-4d83-871b-56fa302fa2ec")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6781\u81f4\",\"cht\":\"\u6975\u81f4\",\"def\":\"Divine\",\"deu\":\"G\u00f6ttlich\",\"enu\":\"Divine\",\"esp\":\"Divino\",\"fas\":\"\u0628\u0632\u0631\u06af\",\"fra\":\"Divine\",\"ind\":\"Ketuhanan\",\"ita\":\"Divino\",\"jpn\":\"\u30c7\u30a3\u30d0\u30a4\u30f3\",\"kor\":\"\ub514\ubc14\uc778\",\"msl\":\"Agung\",\"nld\":\"Goddelijk\",\"ptb\":\"Divino\",\"rus\":\"\u0411\u043e\u0436\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u043e\",\"tha\":\"\u0e28\u0e31\u0e01\u0e14\u0e34\u0e4c\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\",\"trk\":\"Kutsal\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_DIVINE"))
                        .build(),
                newItemBuilder(EffectPacks.food, "00be1397-0b3c-4d31-8568-417f9d4b4a82")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u76db\u5bb4\",\"cht\":\"\u76db\u5bb4\",\"def\":\"Feast\",\"deu\":\"Fest\",\"enu\":\"Feast\",\"esp\":\"Banquete\",\"fas\":\"\u062c\u0634\u0646\",\"fra\":\"F\u00eate\",\"ind\":\"Pesta\",\"ita\":\"Banchetto\",\"jpn\":\"\u30d5\u30a3\u30fc\u30b9\u30c8\",\"kor\":\"\ud53c\uc2a4\ud2b8\",\"msl\":\"Fiesta\",\"nld\":\"Feest\",\"ptb\":\"Banquete\",\"rus\":\"\u041f\u0438\u0440\",\"tha\":\"\u0e07\u0e32\u0e19\u0e40\u0e25\u0e35\u0e49\u0e22\u0e07\",\"trk\":\"E\u011flence\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_FEAST"))
                        .build(),
                newItemBuilder(EffectPacks.food, "f40fe1ff-065f-40a5-8824-9b01b9245ebc")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u4e0b\u5348\u8336\",\"cht\":\"\u4e0b\u5348\u8336\",\"def\":\"Teatime\",\"deu\":\"Teezeit\",\"enu\":\"Teatime\",\"esp\":\"Hora del t\u00e9\",\"fas\":\"\u0632\u0645\u0627\u0646 \u0686\u0627\u06cc\",\"fra\":\"Heure du th\u00e9\",\"ind\":\"Saat Minum Teh\",\"ita\":\"Ora del tea\",\"jpn\":\"\u30c6\u30a3\u30fc\u30bf\u30a4\u30e0\",\"kor\":\"\ud2f0\ud0c0\uc784\",\"msl\":\"Minum petang\",\"nld\":\"Theetijd\",\"ptb\":\"Hora do ch\u00e1\",\"rus\":\"\u0427\u0430\u0435\u043f\u0438\u0442\u0438\u0435\",\"tha\":\"\u0e22\u0e32\u0e21\u0e1a\u0e48\u0e32\u0e22\",\"trk\":\"\u00c7ay saati\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_TEATIME"))
                        .build(),
                newItemBuilder(EffectPacks.food, "147739d0-01ac-42e7-a4b8-165b438e9e21")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6de1\u8910\u8272\",\"cht\":\"\u699b\u679c\",\"def\":\"Hazel\",\"deu\":\"Haselnuss\",\"enu\":\"Hazel\",\"esp\":\"Casta\u00f1o\",\"fas\":\"\u0641\u0646\u062f\u0642\",\"fra\":\"Noisette\",\"ind\":\"Kecokelatan\",\"ita\":\"Nocciole\",\"jpn\":\"\u30d8\u30fc\u30bc\u30eb\",\"kor\":\"\uc801\uac08\uc0c9\",\"msl\":\"Hazel\",\"nld\":\"Hazelnoot\",\"ptb\":\"Avel\u00e3\",\"rus\":\"\u041a\u0430\u0440\u0438\u0439\",\"tha\":\"\u0e2a\u0e35\u0e19\u0e49\u0e33\u0e15\u0e32\u0e25\u0e41\u0e14\u0e07\",\"trk\":\"Ela\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_HAZEL"))
                        .build(),
                newItemBuilder(EffectPacks.food, "97cba1c3-4bf1-44e2-ae79-2d003ed752fd")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u70f9\u996a\",\"cht\":\"\u6599\u7406\",\"def\":\"Cuisine\",\"deu\":\"Cuisine\",\"enu\":\"Cuisine\",\"esp\":\"Cocina\",\"fas\":\"\u063a\u0630\u0627\",\"fra\":\"Cuisine\",\"ind\":\"Masakan\",\"ita\":\"Cuisine\",\"jpn\":\"\u30af\u30a4\u30b8\u30f3\",\"kor\":\"\ud050\uc9c4\",\"msl\":\"Hidangan\",\"nld\":\"Keuken\",\"ptb\":\"Cuisine\",\"rus\":\"\u041a\u0443\u0445\u043d\u044f\",\"tha\":\"\u0e01\u0e32\u0e23\u0e17\u0e33\u0e2d\u0e32\u0e2b\u0e32\u0e23\",\"trk\":\"Mutfak\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_CUISINE"))
                        .build(),
                newItemBuilder(EffectPacks.food, "84efa8ea-0d8b-4a36-8cea-82c47101aee5")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6109\u6085\",\"cht\":\"\u6109\u6085\",\"def\":\"Savory\",\"deu\":\"Pikant\",\"enu\":\"Savory\",\"esp\":\"Sabroso\",\"fas\":\"\u062f\u0644\u0686\u0633\u0628\",\"fra\":\"Savoureux\",\"ind\":\"Lezat\",\"ita\":\"Saporito\",\"jpn\":\"\u30b5\u30dc\u30ea\",\"kor\":\"\uc138\uc774\ubc84\ub9ac\",\"msl\":\"Savuri\",\"nld\":\"Smaakvol\",\"ptb\":\"Delicioso\",\"rus\":\"\u041f\u0438\u043a\u0430\u043d\u0442\u043d\u044b\u0439\",\"tha\":\"\u0e23\u0e2a\u0e2d\u0e23\u0e48\u0e2d\u0e22\",\"trk\":\"Lezzetli\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("FOOD_SAVORY"))
                        .build()
        );

        /**
         * Twelve scenery items, built exactly like the food list, each with a SCENERY_ engine
         * constant. Their GUIDs are lower case, so findEffectByGuid needs the item GUID in lower
         * case as written here.
         */
        public static final List<EffectPackItemInfo> sceneryItems = ImmutableList.of(
                newItemBuilder(EffectPacks.scenery, "52b3fc36-962d-4b58-811d-085bd75052bc")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u80f6\u7247\",\"cht\":\"\u96fb\u5f71\",\"def\":\"Film\",\"deu\":\"Film\",\"enu\":\"Film\",\"esp\":\"Pel\u00edcula\",\"fas\":\"\u0641\u06cc\u0644\u0645\",\"fra\":\"Film\",\"ind\":\"Film\",\"ita\":\"Film\",\"jpn\":\"\u30d5\u30a3\u30eb\u30e0\",\"kor\":\"\ud544\ub984\",\"msl\":\"Filem\",\"nld\":\"Film\",\"ptb\":\"Filme\",\"rus\":\"\u041f\u043b\u0435\u043d\u043a\u0430\",\"tha\":\"\u0e1f\u0e34\u0e25\u0e4c\u0e21\",\"trk\":\"Film\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_FILM"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "cc1ff313-e6ef-4f4a-a4d5-4ab9f65e11b4")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u4f26\u6566\",\"cht\":\"\u502b\u6566\",\"def\":\"London\",\"deu\":\"London\",\"enu\":\"London\",\"esp\":\"Londres\",\"fas\":\"\u0644\u0646\u062f\u0646\",\"fra\":\"Londres\",\"ind\":\"London\",\"ita\":\"Londra\",\"jpn\":\"\u30ed\u30f3\u30c9\u30f3\",\"kor\":\"\ub7f0\ub358\",\"msl\":\"London\",\"nld\":\"Londen\",\"ptb\":\"Londres\",\"rus\":\"\u041b\u043e\u043d\u0434\u043e\u043d\",\"tha\":\"\u0e25\u0e2d\u0e19\u0e14\u0e2d\u0e19\",\"trk\":\"Londra\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_LONDON"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "7e629a5c-5dba-4cc9-a4e3-45ff5c4c05e2")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6625\u5929\",\"cht\":\"\u6625\u5929\",\"def\":\"Spring\",\"deu\":\"Fr\u00fchjahr\",\"enu\":\"Spring\",\"esp\":\"Primavera\",\"fas\":\"\u0628\u0647\u0627\u0631\",\"fra\":\"Printemps\",\"ind\":\"Musim Semi\",\"ita\":\"Primavera\",\"jpn\":\"\u30b9\u30d7\u30ea\u30f3\u30b0\",\"kor\":\"\ubd04\",\"msl\":\"Musim Bunga\",\"nld\":\"Lente\",\"ptb\":\"Primavera\",\"rus\":\"\u0412\u0435\u0441\u043d\u0430\",\"tha\":\"\u0e24\u0e14\u0e39\u0e43\u0e1a\u0e44\u0e21\u0e49\u0e1c\u0e25\u0e34\",\"trk\":\"\u0130lkbahar\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_SPRING"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "3743781c-69d4-41e0-a175-5861deac3b66")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u79cb\u5929\",\"cht\":\"\u79cb\u5929\",\"def\":\"Autumn\",\"deu\":\"Herbst\",\"enu\":\"Autumn\",\"esp\":\"Oto\u00f1o\",\"fas\":\"\u067e\u0627\u06cc\u06cc\u0632\",\"fra\":\"Automne\",\"ind\":\"Musim Gugur\",\"ita\":\"Autunno\",\"jpn\":\"\u30aa\u30fc\u30bf\u30e0\",\"kor\":\"\uac00\uc744\",\"msl\":\"Musim Luruh\",\"nld\":\"Herfst\",\"ptb\":\"Outono\",\"rus\":\"\u041e\u0441\u0435\u043d\u044c\",\"tha\":\"\u0e24\u0e14\u0e39\u0e43\u0e1a\u0e44\u0e21\u0e49\u0e23\u0e48\u0e27\u0e07\",\"trk\":\"Sonbahar\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_AUTUMN"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "4bf69ecc-4e33-42d9-837b-c2bdbc43ae3b")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u5fae\u98ce\",\"cht\":\"\u5fae\u98a8\",\"def\":\"Zephyr\",\"deu\":\"Zephir\",\"enu\":\"Zephyr\",\"esp\":\"C\u00e9firo\",\"fas\":\"\u0646\u0633\u06cc\u0645\",\"fra\":\"Z\u00e9phyr\",\"ind\":\"Angin Sepoi\",\"ita\":\"Zefiro\",\"jpn\":\"\u30bc\u30d5\u30a1\u30fc\",\"kor\":\"\uc81c\ud37c\",\"msl\":\"Zefir\",\"nld\":\"Zefier\",\"ptb\":\"Z\u00e9firo\",\"rus\":\"\u0417\u0435\u0444\u0438\u0440\",\"tha\":\"\u0e25\u0e21\u0e15\u0e30\u0e27\u0e31\u0e19\u0e15\u0e01\",\"trk\":\"Meltem\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_ZEPHYR"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "af7d481a-cc5b-4afc-ac75-41e04954d801")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u5e95\u7247\",\"cht\":\"\u8ca0\u6c96\",\"def\":\"Process\",\"deu\":\"Filmnegativ\",\"enu\":\"Process\",\"esp\":\"Negativ pel\",\"fas\":\"\u067e\u0631\u0648\u0633\u0647\",\"fra\":\"N\u00e9gatif de film\",\"ind\":\"Proses\",\"ita\":\"Negativo pellicola\",\"jpn\":\"\u30d5\u30a3\u30eb\u30e0 \u30cd\u30ac\",\"kor\":\"\ud544\ub984 \ub124\uac70\ud2f0\ube0c\",\"msl\":\"Proses\",\"nld\":\"Film negatief\",\"ptb\":\"Processo\",\"rus\":\"\u041d\u0435\u0433\u0430\u0442\u0438\u0432\",\"tha\":\"\u0e01\u0e32\u0e23\u0e25\u0e49\u0e32\u0e07\u0e23\u0e39\u0e1b\",\"trk\":\"S\u00fcre\u00e7\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_PROCESS"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "8088df57-1a1e-49e5-9f04-4056bbca4037")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6de1\u8272\",\"cht\":\"\u98fd\u548c\",\"def\":\"Tinted\",\"deu\":\"Get\u00f6nt\",\"enu\":\"Tinted\",\"esp\":\"Tintado\",\"fas\":\"\u0644\u0627\u06cc\u0647 \u0631\u0646\u06af\",\"fra\":\"Teint\u00e9\",\"ind\":\"Berwarna\",\"ita\":\"Tinta\",\"jpn\":\"\u30c6\u30a3\u30f3\u30c6\u30a3\u30c3\u30c9\",\"kor\":\"\ud2f4\ud2b8\",\"msl\":\"Digelapkan\",\"nld\":\"Getint\",\"ptb\":\"Tingido\",\"rus\":\"\u041e\u0442\u0442\u0435\u043d\u043e\u043a\",\"tha\":\"\u0e2a\u0e35\u0e2d\u0e48\u0e2d\u0e19\",\"trk\":\"Hafif Boyal\u0131\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_TINTED"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "b720ad32-5e4e-4918-9665-8313c0017946")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u900f\u660e\",\"cht\":\"\u900f\u4eae\",\"def\":\"Crystal\",\"deu\":\"Kristall\",\"enu\":\"Crystal\",\"esp\":\"Cristal\",\"fas\":\"\u06a9\u0631\u06cc\u0633\u062a\u0627\u0644\",\"fra\":\"Cristal\",\"ind\":\"Kristal\",\"ita\":\"Cristallo\",\"jpn\":\"\u30af\u30ea\u30b9\u30bf\u30eb\",\"kor\":\"\ud06c\ub9ac\uc2a4\ud138\",\"msl\":\"Kristal\",\"nld\":\"Kristal\",\"ptb\":\"Cristal\",\"rus\":\"\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\",\"tha\":\"\u0e04\u0e23\u0e34\u0e2a\u0e15\u0e31\u0e25\",\"trk\":\"Kristal\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_CRYSTAL"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "4ab4d7cc-4783-4774-8d1e-d68cce47d596")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u7fe0\u7eff\u8272\",\"cht\":\"\u9752\u7fe0\",\"def\":\"Verdant\",\"deu\":\"Gr\u00fcn\",\"enu\":\"Verdant\",\"esp\":\"Verde\",\"fas\":\"\u0637\u0628\u06cc\u0639\u062a\",\"fra\":\"Verdoyant\",\"ind\":\"Menghijau\",\"ita\":\"Verdeggiante\",\"jpn\":\"\u30d0\u30fc\u30c0\u30f3\u30c8\",\"kor\":\"\ubc84\ub358\ud2b8\",\"msl\":\"Menghijau\",\"nld\":\"Grasgroen\",\"ptb\":\"Verdejante\",\"rus\":\"\u041b\u0438\u0441\u0442\u0432\u0430\",\"tha\":\"\u0e40\u0e02\u0e35\u0e22\u0e27\u0e02\u0e08\u0e35\",\"trk\":\"Ye\u015fillik\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_VERDANT"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "e923c7d0-e9a0-42ef-a485-79affc26b510")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u53e4\u8001\",\"cht\":\"\u5f80\u65e5\",\"def\":\"Ancient\",\"deu\":\"Antik\",\"enu\":\"Ancient\",\"esp\":\"Antiguo\",\"fas\":\"\u0628\u0627\u0633\u062a\u0627\u0646\u06cc\",\"fra\":\"Ancien\",\"ind\":\"Kuno\",\"ita\":\"Antico\",\"jpn\":\"\u30a8\u30f3\u30b7\u30a7\u30f3\u30c8\",\"kor\":\"\uace0\ub300\",\"msl\":\"Purba\",\"nld\":\"Oud\",\"ptb\":\"Antigo\",\"rus\":\"\u0414\u0440\u0435\u0432\u043d\u0438\u0439\",\"tha\":\"\u0e42\u0e1a\u0e23\u0e32\u0e13\",\"trk\":\"Eski\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_ANCIENT"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "9bef3819-db54-44a7-a156-7bf7e7aea26a")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u9ece\u660e\",\"cht\":\"\u6e05\u6668\",\"def\":\"Dawn\",\"deu\":\"Morgenr\u00f6te\",\"enu\":\"Dawn\",\"esp\":\"Amanecer\",\"fas\":\"\u063a\u0631\u0648\u0628\",\"fra\":\"Aube\",\"ind\":\"Fajar\",\"ita\":\"Alba\",\"jpn\":\"\u30c9\u30fc\u30f3\",\"kor\":\"\uc0c8\ubcbd\",\"msl\":\"Senja\",\"nld\":\"Dageraad\",\"ptb\":\"Aurora\",\"rus\":\"\u0412\u043e\u0441\u0445\u043e\u0434\",\"tha\":\"\u0e23\u0e38\u0e48\u0e07\u0e40\u0e0a\u0e49\u0e32\",\"trk\":\"\u015eafak\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_DAWN"))
                        .build(),
                newItemBuilder(EffectPacks.scenery, "85f7137b-0c8e-448a-91b0-d02d8f754374")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u65e5\u843d\",\"cht\":\"\u5348\u5f8c\",\"def\":\"Dusk\",\"deu\":\"Abendrot\",\"enu\":\"Dusk\",\"esp\":\"Puesta de sol\",\"fas\":\"\u0637\u0644\u0648\u0639\",\"fra\":\"Lever de soleil\",\"ind\":\"Senja\",\"ita\":\"Tramonto\",\"jpn\":\"\u30b5\u30f3\u30bb\u30c3\u30c8\",\"kor\":\"\uc77c\ubab0\",\"msl\":\"Subuh\",\"nld\":\"Zonsondergang\",\"ptb\":\"Crep\u00fasculo\",\"rus\":\"\u0417\u0430\u043a\u0430\u0442\",\"tha\":\"\u0e22\u0e48\u0e33\u0e04\u0e48\u0e33\",\"trk\":\"Alaca karanl\u0131k\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("SCENERY_DUSK"))
                        .build()
        );

        /**
         * Twelve artistic items with ARTISTIC_ engine constants, using the same parser as food and
         * scenery. ImmutableList.of throws NullPointerException for a null element, so each
         * builder chain here must yield a non-null item or initialization of this class fails.
         */
        public static final List<EffectPackItemInfo> artisticItems = ImmutableList.of(
                newItemBuilder(EffectPacks.artistic, "216d5254-a82d-4a33-9303-17211478e904")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6de1\u7d2b\u8272\",\"cht\":\"\u5e7d\u862d\",\"def\":\"Orchid\",\"deu\":\"Orchidee\",\"enu\":\"Orchid\",\"esp\":\"Orqu\u00eddea\",\"fas\":\"\u0627\u0631\u06a9\u06cc\u062f\u0647\",\"fra\":\"Orchid\u00e9e\",\"ind\":\"Anggrek\",\"ita\":\"Orchid\",\"jpn\":\"\u30aa\u30fc\u30ad\u30c3\u30c9\",\"kor\":\"\uc624\ucc28\ub4dc\",\"msl\":\"Orkid\",\"nld\":\"Orchidee\",\"ptb\":\"Orqu\u00eddea\",\"rus\":\"\u041e\u0440\u0445\u0438\u0434\u0435\u044f\",\"tha\":\"\u0e01\u0e25\u0e49\u0e27\u0e22\u0e44\u0e21\u0e49\",\"trk\":\"Orkide\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_ORCHID"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "8b68664e-0516-4298-87c7-145c760acf24")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u65b0\u65f6\u4ee3\",\"cht\":\"\u65b0\u6642\u4ee3\",\"def\":\"New age\",\"deu\":\"New Age\",\"enu\":\"New age\",\"esp\":\"New age\",\"fas\":\"\u0639\u0635\u0631 \u062c\u062f\u06cc\u062f\",\"fra\":\"New age\",\"ind\":\"Zaman baru\",\"ita\":\"New age\",\"jpn\":\"\u30cb\u30e5\u30fc \u30a8\u30a4\u30b8\",\"kor\":\"\ub274\uc5d0\uc774\uc9c0\",\"msl\":\"Zaman baharu\",\"nld\":\"New age\",\"ptb\":\"New age\",\"rus\":\"\u041d\u044c\u044e-\u044d\u0439\u0434\u0436\",\"tha\":\"\u0e22\u0e38\u0e04\u0e43\u0e2b\u0e21\u0e48\",\"trk\":\"An\u0131\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_NEWAGE"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "4ca67c78-a7cb-487d-aae7-44e3ee348216")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u65b0\u6708\",\"cht\":\"\u65b0\u6708\",\"def\":\"Crescent\",\"deu\":\"Halbmond\",\"enu\":\"Crescent\",\"esp\":\"Media luna\",\"fas\":\"\u0647\u0644\u0627\u0644\u06cc\",\"fra\":\"Croissant\",\"ind\":\"Sabit\",\"ita\":\"Crescente\",\"jpn\":\"\u30af\u30ec\u30b9\u30f3\u30c8\",\"kor\":\"\ud06c\ub808\uc13c\ud2b8\",\"msl\":\"Bulan sabit\",\"nld\":\"Sikkelvormig\",\"ptb\":\"Crescente\",\"rus\":\"\u041f\u043e\u043b\u0443\u043c\u0435\u0441\u044f\u0446\",\"tha\":\"\u0e02\u0e49\u0e32\u0e07\u0e02\u0e36\u0e49\u0e19\",\"trk\":\"Yeni ay\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_CRESCENT"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "4732c254-b81f-4a05-9f34-62d0caaf2a55")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u5e7d\u6697\",\"cht\":\"\u6101\u96f2\",\"def\":\"Gloom\",\"deu\":\"Dunkelheit\",\"enu\":\"Gloom\",\"esp\":\"Melancol\u00eda\",\"fas\":\"\u062a\u0627\u0631\u06cc\u06a9\",\"fra\":\"M\u00e9lancolie\",\"ind\":\"Muram\",\"ita\":\"Tenebre\",\"jpn\":\"\u30b0\u30eb\u30fc\u30e0\",\"kor\":\"\uae00\ub8f8\",\"msl\":\"Muram\",\"nld\":\"Somber\",\"ptb\":\"Sombrio\",\"rus\":\"\u0421\u0443\u043c\u0440\u0430\u043a\",\"tha\":\"\u0e21\u0e37\u0e14\u0e04\u0e23\u0e36\u0e49\u0e21\",\"trk\":\"Kasvet\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_GLOOM"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "47539987-66e1-4398-90cd-361af965abc2")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u5b09\u76ae\u58eb\",\"cht\":\"\u5b09\u76ae\",\"def\":\"Hippie\",\"deu\":\"Hippie\",\"enu\":\"Hippie\",\"esp\":\"Hippie\",\"fas\":\"\u0647\u06cc\u067e\u06cc\",\"fra\":\"Hippie\",\"ind\":\"Hippi\",\"ita\":\"Hippie\",\"jpn\":\"\u30d2\u30c3\u30d4\u30fc\",\"kor\":\"\ud788\ud53c\",\"msl\":\"Hippi\",\"nld\":\"Hippie\",\"ptb\":\"Hippie\",\"rus\":\"\u0425\u0438\u043f\u043f\u0438\",\"tha\":\"\u0e2e\u0e34\u0e1b\u0e1b\u0e35\u0e49\",\"trk\":\"Hippi\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_HIPPIE"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "1f77f6b1-fd78-451c-b2de-c10f2443fefc")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u5496\u5561\u8272\",\"cht\":\"\u5496\u5561\",\"def\":\"Coffee\",\"deu\":\"Kaffee\",\"enu\":\"Coffee\",\"esp\":\"Caf\u00e9\",\"fas\":\"\u0642\u0647\u0648\u0647\",\"fra\":\"Caf\u00e9\",\"ind\":\"Kopi\",\"ita\":\"Caff\u00e8\",\"jpn\":\"\u30b3\u30fc\u30d2\u30fc\",\"kor\":\"\ucee4\ud53c\",\"msl\":\"Kopi\",\"nld\":\"Koffie\",\"ptb\":\"Caf\u00e9\",\"rus\":\"\u041a\u043e\u0444\u0435\",\"tha\":\"\u0e01\u0e32\u0e41\u0e1f\",\"trk\":\"Kahve\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_COFFEE"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "aa5ba3e9-1a29-4134-b0be-4986dc0f8fb9")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6000\u65e7\",\"cht\":\"\u9109\u6101\",\"def\":\"Nostalgia\",\"deu\":\"Nostalgie\",\"enu\":\"Nostalgia\",\"esp\":\"Nostalgia\",\"fas\":\"\u0646\u0648\u0633\u062a\u0627\u0644\u0698\u06cc\",\"fra\":\"Nostalgie\",\"ind\":\"Nostalgia\",\"ita\":\"Nostalgia\",\"jpn\":\"\u30ce\u30b9\u30bf\u30eb\u30b8\u30a2\",\"kor\":\"\ub178\uc2a4\ud0e4\uc9c0\uc5b4\",\"msl\":\"Nostalgia\",\"nld\":\"Nostalgie\",\"ptb\":\"Nostalgia\",\"rus\":\"\u041d\u043e\u0441\u0442\u0430\u043b\u044c\u0433\u0438\u044f\",\"tha\":\"\u0e42\u0e2b\u0e22\u0e2b\u0e32\",\"trk\":\"Nostalji\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_NOSTALGIA"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "ae308501-c905-4b3b-9c65-55ce7b72a41b")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6469\u767b\",\"cht\":\"\u6469\u767b\",\"def\":\"Modern\",\"deu\":\"Klassiker\",\"enu\":\"Modern\",\"esp\":\"Cl\u00e1sico\",\"fas\":\"\u0645\u062f\u0631\u0646\",\"fra\":\"Moderne\",\"ind\":\"Modern\",\"ita\":\"Classico\",\"jpn\":\"\u30e2\u30c0\u30f3\",\"kor\":\"\ud074\ub798\uc2dd\",\"msl\":\"Moden\",\"nld\":\"Modern\",\"ptb\":\"Moderno\",\"rus\":\"\u041c\u043e\u0434\u0435\u0440\u043d\",\"tha\":\"\u0e2a\u0e21\u0e31\u0e22\u0e43\u0e2b\u0e21\u0e48\",\"trk\":\"Modern\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_MODERN"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "dd8304b8-319f-4262-a3bb-8b557629e394")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u6d6e\u96d5\",\"cht\":\"\u6d6e\u96d5\",\"def\":\"Matrix\",\"deu\":\"Matrix\",\"enu\":\"Matrix\",\"esp\":\"Matriz\",\"fas\":\"\u0645\u0627\u062a\u0631\u06cc\u06a9\u0633\",\"fra\":\"Matrice\",\"ind\":\"Matriks\",\"ita\":\"Griglia\",\"jpn\":\"\u30de\u30c8\u30ea\u30c3\u30af\u30b9\",\"kor\":\"\ub9e4\ud2b8\ub9ad\uc2a4\",\"msl\":\"Matriks\",\"nld\":\"Matrix\",\"ptb\":\"Matrix\",\"rus\":\"\u041c\u0430\u0442\u0440\u0438\u0446\u0430\",\"tha\":\"\u0e41\u0e21\u0e17\u0e23\u0e34\u0e01\u0e0b\u0e4c\",\"trk\":\"Matriks\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_MATRIX"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "1e870427-bfe7-4c8e-ae47-aba1b3c2f38d")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u56de\u5fc6\",\"cht\":\"\u56de\u61b6\",\"def\":\"Memory\",\"deu\":\"Ged\u00e4chtnis\",\"enu\":\"Memory\",\"esp\":\"Memoria\",\"fas\":\"\u062e\u0627\u0637\u0631\u0647\",\"fra\":\"M\u00e9moire\",\"ind\":\"Kenangan\",\"ita\":\"Memoria\",\"jpn\":\"\u30e1\u30e2\u30ea\u30fc\",\"kor\":\"\uba54\ubaa8\ub9ac\",\"msl\":\"Memori\",\"nld\":\"Geheugen\",\"ptb\":\"Lembran\u00e7as\",\"rus\":\"\u041f\u0430\u043c\u044f\u0442\u044c\",\"tha\":\"\u0e04\u0e27\u0e32\u0e21\u0e17\u0e23\u0e07\u0e08\u0e33\",\"trk\":\"Bellek\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_MEMORY"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "b3bc0882-16b7-4f76-a7a4-8bdb1f7eb5d8")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u9ed1\u8272\",\"cht\":\"\u6697\u591c\",\"def\":\"Noir\",\"deu\":\"Schwarz\",\"enu\":\"Noir\",\"esp\":\"Negro\",\"fas\":\"\u0633\u06cc\u0627\u0647\",\"fra\":\"Noir\",\"ind\":\"Noir\",\"ita\":\"Nero\",\"jpn\":\"\u30ce\u30ef\u30fc\u30eb\",\"kor\":\"\ub290\uc640\ub974\",\"msl\":\"Noir\",\"nld\":\"Zwart\",\"ptb\":\"Noir\",\"rus\":\"\u041d\u0443\u0430\u0440\",\"tha\":\"\u0e14\u0e33\",\"trk\":\"Noir\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_NOIR"))
                        .build(),
                newItemBuilder(EffectPacks.artistic, "45bb9b74-24ed-4b22-8952-6d968f5334be")
                        .setParsedUiData(DownloadTasks.parseUiData("{\"chs\":\"\u8d6d\u8272\",\"cht\":\"\u9ec3\u8d6d\",\"def\":\"Ochre\",\"deu\":\"Ocker\",\"enu\":\"Ochre\",\"esp\":\"Ocre\",\"fas\":\"\u062e\u0631\u062f\u0644\u06cc\",\"fra\":\"Ocre\",\"ind\":\"Oker\",\"ita\":\"Ocra\",\"jpn\":\"\u30aa\u30fc\u30ab\u30fc\",\"kor\":\"\uc624\ucee4\",\"msl\":\"Oker\",\"nld\":\"Oker\",\"ptb\":\"Ocre\",\"rus\":\"\u041e\u0445\u0440\u0430\",\"tha\":\"\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e07\u0e2d\u0e2d\u0e01\u0e19\u0e49\u0e33\u0e15\u0e32\u0e25\",\"trk\":\"Okra\"}"))
                        .setParsedEngineData(new EffectPackItemInfo.EffectPackEngineData("ARTISTIC_OCHRE"))
                        .build()
        );

        /**
         * Starts every item: sets the item GUID, links it to its pack through pack.guid, derives
         * the root folder and sets template format 1. pack must already be built. A null pack
         * throws NullPointerException on the field reads, which is why the item lists rely on
         * EffectPacks being initialized first.
         */
        public static EffectPackItemInfo.Builder newItemBuilder(EffectPackInfo pack, String guid) {
            return EffectPackItemInfo.builder()
                    .setGuid(guid)
                    .setPackGuid(pack.guid)
                    .setRootFolder(pack.rootFolder + '/' + guid)
                    .setTemplateFormat(1);
        }
    }
}
