/*
 * Lists the template ids a panel shows for one beauty mode: default templates first, then
 * downloaded ones in reverse of the order listTemplateIds returns, then the currently selected
 * item if it is not listed yet.
 */
package live.fragment;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PanelItemCollector extends BaseListAdapter {


    public static List<String> collectPanelItems(BeautyMode mode) {
        List<String> result = new ArrayList<>();
        result.addAll(PanelDataCenter.listTemplateIds(mode, YMKPrimitiveData.SourceType.DEFAULT));

        List<String> tempList = PanelDataCenter.listTemplateIds(mode, YMKPrimitiveData.SourceType.DOWNLOAD);
        Collections.reverse(tempList);
        result.addAll(tempList);

        String itemGuid = LiveSettingCtrl.getCurrent().getModeName(mode);
        // The current item is appended only when absent from both lists and it has a look tag, so
        // it is never listed twice.
        if (!result.contains(itemGuid) && PanelDataCenter.hasLookTag(itemGuid)) {
            result.add(itemGuid);
        }

        return result;
    }
}
