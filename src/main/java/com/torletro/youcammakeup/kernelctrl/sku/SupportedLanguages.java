/*
 * Holds a set of supported language codes and reports whether a SKU uses a language outside them.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.CollectionUtils;

import java.util.Collection;
import java.util.Collections;

@Gsonlizable
public final class SupportedLanguages {
    private final Collection<String> languages;

    /**
     * With this empty list hasMissingLanguage always returns false.
     */
    public SupportedLanguages(){
        this.languages = Collections.emptyList();
    }

    public SupportedLanguages(Collection<String> languages){
        this.languages = languages;
    }

    public Collection<String> getLanguages() {
        return languages;
    }

    /**
     * An empty list on either side gives false. With languages [en, fr] and skuLanguages [en, de],
     * it returns true when it reaches de.
     */
    public boolean hasMissingLanguage(@NonNull Collection<String> skuLanguages){
        if(CollectionUtils.isCollectionEmpty(languages))
            return false;

        if(CollectionUtils.isCollectionEmpty(skuLanguages))
            return false;

        for(String toCheck : skuLanguages){
            if(!languages.contains(toCheck))
                return true;

        }

        return false;
    }
}
