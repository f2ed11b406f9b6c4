// Stand-in for MPAndroidChart's Highlight (small local replacement): the selection handed to the
// marker and the listener; the app reads nothing from it.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
