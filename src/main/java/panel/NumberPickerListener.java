/*
 * Callbacks through which a number picker panel reports value changes and its own dismissal.
 */
package panel;

import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.widget.ScrollableNumberPicker;

public interface NumberPickerListener {
    void onValueChanged(int value, boolean keepOrder);

    void onPickerValueChanged(ScrollableNumberPicker target, int oldVal);

    void onPanelDismissed();
}
