/*
 * Builds a panel's ordered, duplicate-free list of template names from the custom, default,
 * downloaded and SKU sources of a folder, then may append the named template.
 */
package live.fragment;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

public final class PanelDataMerger extends PanelItemCollector {

    /**
     * Appends each item of from that is not already in to, keeping order; for example, to [a, b]
     * and from [b, c, c] give [a, b, c].
     */
    public static void addAllUnique(List<String> to, List<String> from) {
        for (String item : from) {
            if (!to.contains(item)) {
                to.add(item);
            }
        }

    }

    public static List<String> collectPanelItems(String folder, String templateName) {
        List<String> tempList = new ArrayList<>();
        addAllUnique(tempList, PanelDataCenter.getTemplateNamesByType(folder, YMKPrimitiveData.SourceType.CUSTOM));
        addAllUnique(tempList, PanelDataCenter.getTemplateNamesByType(folder, YMKPrimitiveData.SourceType.DEFAULT));
        addAllUnique(tempList, PanelDataCenter.getTemplateNamesByType(folder, YMKPrimitiveData.SourceType.DOWNLOAD));
        addAllUnique(tempList, PanelDataCenter.getTemplateNamesByType(folder, YMKPrimitiveData.SourceType.SKU));
        int maskCount = PanelDataCenter.getMasks2(templateName).size();
        int items = PanelDataCenter.loadLookData(folder).getCount();
        // The template is appended only if no source listed it, it has a look tag, and its mask
        // count equals the folder's look-data count, for example 3 masks and 3 items.
        if (!tempList.contains(templateName) && PanelDataCenter.hasLookTag(templateName) && maskCount == items) {
            tempList.add(templateName);
        }

        return tempList;
    }
}
