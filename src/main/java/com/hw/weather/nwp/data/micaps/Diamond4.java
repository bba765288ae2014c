/*
 * Scalar grid with one data array, read and written at index 0.
 */
package com.hw.weather.nwp.data.micaps;

/**
 * Micaps第4类格点数据：标量网格，一个数据维
 *
 */
public class Diamond4 extends NetGridSet {

    public Diamond4() {
        super(1);
    }

}
