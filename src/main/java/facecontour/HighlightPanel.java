/*
 * Face contour panel for highlight. It limits SKU items to the HIGHLIGHT and HIGHLIGHT_CONTOUR
 * subtypes, reports HIGHLIGHT as its item subtype, and supplies a listener that sends a
 * FaceHighlight page-view event under the beautify tab.
 */
package facecontour;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

public class HighlightPanel extends FaceContourPanel {
    /**
     * Created once per panel; getSkuPanelState returns this same instance on every call.
     */
    public final SkuPanel.SkuListener skuListener = new HighlightPanelListener();

    @Override
    protected SkuItems.Builder createSkuItemsBuilder() {
        return super.createSkuItemsBuilder().setSubTypes(ItemSubType.HIGHLIGHT, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return skuListener;
    }


    /**
     * An inner class, so getSkuUnit can return the enclosing panel's skuUnit field.
     */
    public class HighlightPanelListener extends SkuPanelListener {

        @Override
        public void sendPageViewEvent() {
            YMKPageViewFeatureRoomEvent.create().setFeature(YMKFeatures.EventFeature.FaceHighlight).setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
        }

        @Override
        public SkuUnit getSkuUnit() {
            return HighlightPanel.this.skuUnit;
        }

    }

}
