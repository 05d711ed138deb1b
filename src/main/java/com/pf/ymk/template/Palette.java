package com.pf.ymk.template;

/**
 * 模板数据信息.
 */

public class Palette {
    /**
     * Constructor order differs from field order: scale comes before rating and summary comes
     * last.
     */
    public final String title; // 模板名称
    public final String url;
    public final int pages;
    public final String description; // 模板描述
    public final String imageUrl;
    public final String iconUrl;
    public final String summary;
    public final float scale;
    public final int rating;
    public final boolean visible;
    public final String category; // 模板分类
    public final String author; //作者信息
    public final String language; //语言信息
    /**
     * Stored as text: the boolean constructor argument becomes "true" or "false", never null.
     */
    public final String enabledText; // "true" 或 "false"
    /**
     * Always "", since there is no constructor parameter for it; suffix is the same.
     */
    public final String prefix = "";
    public final String suffix = "";

    public Palette(String title, String url, int pages, String description, String imageUrl, String iconUrl, float scale,int rating, boolean visible, String category, String author, String language, String summary) {
        // Without the trailing flag, enabledText defaults to false and is stored as "false".
        this(title, url, pages, description, imageUrl, iconUrl, scale, rating,visible,category,author,language, summary,false);
    }
    public Palette(String title, String url, int pages, String description, String imageUrl, String iconUrl, float scale,int rating, boolean visible, String category, String author, String language, String summary, boolean enabledText) {
        this.title = title;
        this.url = url;
        this.pages = pages;
        this.description = description;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.scale = scale;
        this.rating = rating;
        this.visible = visible;
        this.category = category;
        this.author = author;
        this.language = language;
        this.summary = summary;
        this.enabledText = enabledText?"true":"false";
    }


    public int getPages() {
        return pages;
    }

    public String getLanguage() {
        return language;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Always returns "", whatever was passed to the constructor; getCaption is the same.
     */
    public String getSubtitle() {return "";}

    public String getCaption() {return "";}

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * An int here, unlike PatternInfo, where rating is a float.
     */
    public int getRating() {return rating; }

    public String getCategory() {
        return category;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public float getScale() {return scale; }

    public String getEnabledText() {return enabledText; }

    public boolean isVisible() {return visible;}

    /** The palette's color number, as ColorInfoQuery reads it into language. */
    public String getColorNumber() {return language; }

    /** The palette's GUID and its color set's GUID, as ColorInfoQuery reads them into title and url. */
    public String getGuid() {return title; }

    public String getPaletteId() {return title; }

    public String getColorSetGuid() {return url; }

    public String getColorId() {return url; }

    // The PaletteInfo row under its columns' names (see ColorInfoQuery), as PanelDataCenter.getPalette reads it:
    // GUID, ColorSetGUID, ColorCount, Name, Thumbnail, Source, Version, PaletteOrder, isNew, SkuGUID, Ext1 (type), Ext3.
    public String getId() {return title; }

    public String getItemId() {return url; }

    public String getCollectionId() {return url; }

    public int getColorCount() {return pages; }

    public String getName() {return description; }

    public String getThumbnail() {return imageUrl; }

    public String getSourceType() {return iconUrl; }

    public float getOpacity() {return scale; }

    public int getOrder() {return rating; }

    public Boolean isLocal() {return visible; }

    public String getSkuGuid() {return category; }

    public String getTagName() {return author; }

    /** The palette's type, which its colours carry as their title (TemplateParser.resolveSharedGuid). */
    public String getLookName() {return author; }

    /** The colour group the palette's colours are stored under (ColorSetGUID). */
    public String getTag() {return url; }

    public String getSubtype() {return summary; }

    /** No column holds a deeplink or a separate palette name: like prefix and suffix, always "". */
    public String getDeeplink() {return prefix; }

    public String getPaletteName() {return suffix; }
}
