// Stand-in for MPAndroidChart's Description (small local replacement): a switch only, not drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
