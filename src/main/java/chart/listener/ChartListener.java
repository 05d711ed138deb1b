package chart.listener;

/**
 * Base interface for chart listeners, declares only the onValueDeselected() method.
 */
public interface ChartListener {

    /**
     * Called when the current selection or state is cleared.
     */
    void onValueDeselected();

}
