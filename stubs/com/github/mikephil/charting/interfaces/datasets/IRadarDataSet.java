// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet extends ILineRadarDataSet<RadarEntry> {
}
