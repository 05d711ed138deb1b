/*
 * Forwards a palette row's selection to the eye shadow panel's handleItemSelected, passing the
 * selected position rather than the one given at construction.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

public class PaletteSelectListener extends EyeShadowPanel.PaletteListener {
    private final EyeShadowPanel owner;

    public PaletteSelectListener(
        EyeShadowPanel panel,
        PerfectStylePaletteAdapter adapter,
        int position
    ) {
        super(adapter, position);
        owner = panel;
    }

    @Override
    public void onItemSelected(int position) {
        EyeShadowPanel.handleItemSelected(owner, position);
    }
}
