/*
 * Holds one pattern row as immutable fields, read through two sets of getters: one under the
 * fields' own names and one under the row's column names, which map onto the same fields (getGuid
 * returns title, getTypeTag url, getThumbnail author). The constructor's boolean enabledText is
 * stored as the string "true" or "false" and read back by isDefault. maxLines, minWidth and
 * minHeight are fixed at 0, so getDepth, getWidth and getHeight always return 0.
 */
package com.pf.ymk.template;

//樣式信息
public class PatternInfo {
    @Deprecated
    public final String legacyHeader = "";
    public final String title;
    public final String enabledText;
    public final boolean active;

    public final String body;
    @Deprecated
    public final String legacyFooter = "";
    public final int priority;
    public final int maxLines = 0;
    public final String category;

    public final String imageUrl;
    public final String iconUrl;

    public final float rating;
    public final boolean visible;

    public final String url;
    public final String language;
    public final String summary;
    public final String tagline;
    public final String label;
    public final String brand;
    public final int minWidth = 0;
    public final int minHeight = 0;
    public final String author;

    /**
     * Shorter form: passes false for enabledText, so an object built this way reports isDefault as
     * false.
     */
    public PatternInfo(String title, String url, String body, String processor, String imageUrl, String iconUrl, float rating, boolean visible, String category, String language, String summary, String tagline, String brand, String label, int priority, boolean active) {
        this(title, url, body, processor, imageUrl, iconUrl, rating, visible, category, language, summary, tagline, brand, label,false,priority,active);
    }

    public PatternInfo(String title, String url, String body, String processor, String imageUrl, String iconUrl, float rating, boolean visible, String category, String language, String summary, String tagline, String brand, String label, boolean enabledText, int priority, boolean active) {
        this.title = title;
        this.url = url;
        this.body = body;
        // The processor argument is stored in author, which both getAuthor and getThumbnail
        // return.
        this.author = processor;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.rating = rating;
        this.visible = visible;
        this.category = category;
        this.language = language;
        this.summary = summary;
        this.tagline = tagline;
        this.brand = brand;
        this.label = label;
        // Stored as text, not as a boolean: isDefault compares it with "true", so passing true
        // here makes isDefault return true.
        this.enabledText = enabledText?"true":"false";
        this.priority = priority;
        this.active = active;
    }

    /**
     * Unlike most getters, returns a constant empty string rather than a field.
     */
    public String getSubtitle() {return "";}

    public String getSummary() {
        return summary;
    }

    public String getTagline() {
        return tagline;
    }

    public int getWidth() {return minWidth;}

    public int getHeight() {return minHeight;}

    public int getDepth() {return maxLines;}

    public String getLanguage() {
        return language;
    }

    public String getLabel() {return label;}

    public String getTitle() {
        return title;
    }

    public String getEnabledText() {return enabledText; }

    public boolean isVisible() {return visible;}

    public String getBody() {
        return body;
    }


    public int getPriority() {return priority;}

    public String getCategory() {
        return category;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }


    public String getBrand() {
        return brand;
    }



    public String getAuthor() {
        return author;
    }


    public String getFooter() {return "";}


    public String getUrl() {
        return url;
    }


    public float getRating() {return rating; }

    /**
     * isPremium below returns this same field.
     */
    public boolean isActive() {return active; }

    /** The pattern row's is_premium flag, as PeltaRelCatalog reads it into active. */
    public boolean isPremium() {return active; }

    /** The pattern row's Source, as PeltaRelCatalog reads it into imageUrl. */
    public String getSourceType() {return imageUrl; }

    // The PatternInfo row under its columns' names, in PeltaRelCatalog's read order: GUID, PatternType, Name,
    // ThumbPath, SupportMode, Version, SkuGUID, ExtraData, ExtStr1/ExtStr2 (default colour and its GUID),
    // TextureSupportedMode, HiddenInRoom, ExtInt1 (the pattern the template marks selected).
    public String getGuid() {return title; }

    /**
     * The row's PatternType, which the constructor's second argument stores in url.
     */
    public String getTypeTag() {return url; }

    public String getNameJson() {return body; }

    public String getThumbnail() {return author; }

    /**
     * Returns the rating field, which holds the row's Version in the column order listed above.
     */
    public float getVersion() {return rating; }

    public String getSkuGuid() {return category; }

    /**
     * getExtraJson and getExtraData both return language, so they always agree.
     */
    public String getExtraJson() {return language; }

    public String getExtraData() {return language; }

    public String getDefaultColor() {return summary; }

    public String getDefaultColorGuid() {return tagline; }

    public String getTextureSupportedMode() {return brand; }

    public String getHiddenInRoom() {return label; }

    /**
     * The literal comes first, so the comparison gives false instead of failing on null; the
     * constructor only ever stores "true" or "false".
     */
    public boolean isDefault() {return "true".equals(enabledText); }

    /** A pattern the user made (Source CUSTOM). */
    public boolean isCustom() {return "CUSTOM".equals(imageUrl); }

    /** The read takes no path column (ColorImagePath/ToolImagePath), so like getFooter, always "". */
    public String getPatternPath() {return getFooter(); }

    /**
     * Gives the same result as getPatternPath: the empty string from getFooter.
     */
    public String getFilePath() {return getFooter(); }

}
