/*
 * Holds the header of a regular longitude-latitude grid plus one float array per data dimension,
 * with the dimension count fixed by the subclass constructor. Header fields are set one at a time
 * through setters or copied together from another grid with assignHead. Data arrays are attached
 * with setGridData and handed back unchanged by getGridData. Nothing here ties the header to the
 * arrays: keeping each array at lonNum times latNum values is left to the caller.
 */
package com.hw.weather.nwp.data.micaps;

import com.hw.commons.lang.type.TDateTime;

/**
 * 规则经纬度网格的格点集，可有一个或多个数据维
 *
 */
public abstract class NetGridSet {

    private String name;                //名称
    private String elementCode;         //要素编码
    private TDateTime procedureTime;    //起报时间
    private int layer;                  //层次
    private int timeSession;            //时次
    private float nullVal;              //缺测值
    private float startLon;             //起始经度，单位：度
    private float endLon;               //截止经度，单位：度
    private float startLat;             //起始纬度，单位：度
    private float endLat;               //截止纬度，单位：度
    private float lonInterval;          //经度间隔，单位：度
    private float latInterval;          //纬度间隔，单位：度
    /**
     * Nothing checks that lonNum matches (endLon - startLon) / lonInterval + 1, e.g. (111.5 - 110)
     * / 0.5 + 1 = 4; latNum relates to the latitude fields the same way.
     */
    private int lonNum;                 //经度点数
    private int latNum;                 //纬度点数
    /**
     * One slot per dimension; each stays null until setGridData fills it, so getGridData on an
     * unfilled dimension returns null.
     */
    private final float[][] gridData;   //各维的格点数据

    /**
     * @param dimCount         数据维数
     */
    protected NetGridSet(int dimCount) {
        gridData = new float[dimCount][];
    }

    /**
     * 从另一个格点集复制头信息（要素、起报时间、层次、时次、缺测值和网格）
     *
     * @param head             NetGridSet格点集
     */
    public void assignHead(NetGridSet head) {
        // Copies every header field except name and leaves gridData alone, so the target keeps its
        // own arrays and dimension count. procedureTime is shared by reference; TDateTime has only
        // a final field, so neither grid can change the other's time.
        elementCode = head.elementCode;
        procedureTime = head.procedureTime;
        layer = head.layer;
        timeSession = head.timeSession;
        nullVal = head.nullVal;
        startLon = head.startLon;
        endLon = head.endLon;
        startLat = head.startLat;
        endLat = head.endLat;
        lonInterval = head.lonInterval;
        latInterval = head.latInterval;
        lonNum = head.lonNum;
        latNum = head.latNum;
    }

    /**
     * @return 格点数，经度点数乘纬度点数
     */
    public int getGridNum() {
        // Plain int product, e.g. 4 x 3 = 12; the length of the data arrays is not consulted.
        return lonNum * latNum;
    }

    /**
     * @param dim              数据维，0x（或U风、温度）、1y（或V风）
     * @return 该维的格点数据
     */
    public float[] getGridData(int dim) {
        // Returns the stored array itself, so changes the caller makes show up in this grid; a dim
        // at or beyond the count given to the constructor throws ArrayIndexOutOfBoundsException.
        return gridData[dim];
    }

    public void setGridData(float[] data, int dim) {
        // Keeps the caller's array by reference instead of copying it, and does not compare its
        // length with getGridNum().
        gridData[dim] = data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNullVal(float nullVal) {
        this.nullVal = nullVal;
    }

    public String getElementCode() {
        return elementCode;
    }

    public void setElementCode(String elementCode) {
        this.elementCode = elementCode;
    }

    public TDateTime getProcedureTime() {
        return procedureTime;
    }

    public void setProcedureTime(TDateTime procedureTime) {
        this.procedureTime = procedureTime;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getTimeSession() {
        return timeSession;
    }

    public void setTimeSession(int timeSession) {
        this.timeSession = timeSession;
    }

    public float getStartLon() {
        return startLon;
    }

    public void setStartLon(float startLon) {
        this.startLon = startLon;
    }

    public float getEndLon() {
        return endLon;
    }

    public void setEndLon(float endLon) {
        this.endLon = endLon;
    }

    public float getStartLat() {
        return startLat;
    }

    public void setStartLat(float startLat) {
        this.startLat = startLat;
    }

    public float getEndLat() {
        return endLat;
    }

    public void setEndLat(float endLat) {
        this.endLat = endLat;
    }

    public float getLonInterval() {
        return lonInterval;
    }

    public void setLonInterval(float lonInterval) {
        this.lonInterval = lonInterval;
    }

    public float getLatInterval() {
        return latInterval;
    }

    public void setLatInterval(float latInterval) {
        this.latInterval = latInterval;
    }

    public int getLonNum() {
        return lonNum;
    }

    public void setLonNum(int lonNum) {
        this.lonNum = lonNum;
    }

    public int getLatNum() {
        return latNum;
    }

    public void setLatNum(int latNum) {
        this.latNum = latNum;
    }

}
