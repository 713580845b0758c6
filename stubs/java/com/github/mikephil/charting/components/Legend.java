// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The stand-in chart draws no legend, whether enabled or not.
 */
public class Legend extends ComponentBase {
}
