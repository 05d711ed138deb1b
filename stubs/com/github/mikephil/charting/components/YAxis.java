// Stand-in for MPAndroidChart's YAxis: not served by a registry.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
