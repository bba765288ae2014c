/*
 * Runs a save-and-read round trip: it builds a scalar temperature grid and a U/V wind grid with
 * the same header and saves both under the EXAMPLE argument in blocks of 5 values. It then reads
 * them back with the same procedure time, element, layer 850 and time session 24. Finally it
 * prints the arrays, one point value, the version and the data time. The reads only find the data
 * because their keys match what fillHead wrote.
 */
package com.hw.hwcdp3.weather.data.griddata;

import com.hw.commons.lang.type.TDateTime;
import com.hw.weather.nwp.data.micaps.Diamond11;
import com.hw.weather.nwp.data.micaps.Diamond4;
import com.hw.weather.nwp.data.micaps.NetGridSet;

import java.util.Arrays;

/**
 * 示例：保存一个Micaps第4类和一个第11类格点数据，再读回并打印
 *
 */
public class CassandraExample {

    public static void main(String[] args) {
        // One procedure time is taken and reused for every save and read, because a second now()
        // call would give a different key.
        TDateTime procedureTime = TDateTime.now();

        // a 4 x 3 temperature grid from 110E 30N at 0.5 degrees, stored in blocks of 5 values
        Diamond4 temperature = new Diamond4();
        fillHead(temperature, "TMP", procedureTime);
        temperature.setGridData(new float[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, 0);
        Cassandra.SetNetGridSetM4(temperature, "EXAMPLE", 5, "example", "temperature");

        // the wind on the same grid, U and V
        Diamond11 wind = new Diamond11();
        fillHead(wind, "WIND", procedureTime);
        wind.setGridData(new float[]{1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3}, 0);
        wind.setGridData(new float[]{-1, -1, -1, -1, -2, -2, -2, -2, -3, -3, -3, -3}, 1);
        Cassandra.SetNetGridSetM11(wind, "EXAMPLE", 5, "example", "wind");

        NetGridSet readTemperature = Cassandra.GetNetGridSetM4("EXAMPLE", procedureTime, "TMP", 850, 24);
        NetGridSet readWind = Cassandra.GetNetGridSetM11("EXAMPLE", procedureTime, "WIND", 850, 24);
        System.out.println("TMP " + readTemperature.getLonNum() + " x " + readTemperature.getLatNum()
                + ": " + Arrays.toString(readTemperature.getGridData(0)));
        System.out.println("WIND U: " + Arrays.toString(readWind.getGridData(0)));
        System.out.println("WIND V: " + Arrays.toString(readWind.getGridData(1)));
        // (111 - 110) / 0.5 = 2 and (31 - 30) / 0.5 = 2; with 4 points per row that is index 2 * 4
        // + 2 = 10, which holds 11.
        System.out.println("TMP at 111E 31N: " + Cassandra.GetGridValue("EXAMPLE", procedureTime, "TMP", 850, 24, 111F, 31F));
        System.out.println("TMP version: " + Cassandra.GetCurrentVersion("EXAMPLE", procedureTime, "TMP", 850, 24));
        // toString formats through SimpleDateFormat, so the printed time is in the JVM's default
        // time zone.
        System.out.println("TMP data time: " + Cassandra.GetDataTime("EXAMPLE", procedureTime, "TMP", 850, 24).toString("yyyy-MM-dd HH:mm:ss"));
        // the driver's connection threads keep the program alive otherwise
        System.exit(0);
    }

    /**
     * Header for a 4 x 3 grid: 110E to 111.5E and 30N to 31N at 0.5 degrees give 4 and 3 points,
     * matching the 12 values each array holds.
     */
    private static void fillHead(NetGridSet netGridSet, String element, TDateTime procedureTime) {
        netGridSet.setElementCode(element);
        netGridSet.setProcedureTime(procedureTime);
        netGridSet.setLayer(850);
        netGridSet.setTimeSession(24);
        netGridSet.setStartLon(110F);
        netGridSet.setEndLon(111.5F);
        netGridSet.setStartLat(30F);
        netGridSet.setEndLat(31F);
        netGridSet.setLonInterval(0.5F);
        netGridSet.setLatInterval(0.5F);
        netGridSet.setLonNum(4);
        netGridSet.setLatNum(3);
    }

}
