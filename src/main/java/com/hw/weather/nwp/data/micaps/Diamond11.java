/*
 * Vector grid with two data arrays: index 0 holds U and index 1 holds V.
 */
package com.hw.weather.nwp.data.micaps;

/**
 * Micaps第11类格点数据：矢量网格，两个数据维，0为U、1为V
 *
 */
public class Diamond11 extends NetGridSet {

    public Diamond11() {
        super(2);
    }

}
