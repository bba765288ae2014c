/*
 * Checks the Cassandra save and read calls. Each test builds 4 x 3 grids at layer 500 and time
 * session 12 through grid and saves them under the TEST argument. It then reads back header
 * fields, arrays, versions, the data time or a single point value. JUnit makes a new instance for
 * each test method, so each test gets its own procedureTime and its rows do not meet another
 * test's. The cases cover plain saves that add a version, save-or-update calls that stay at
 * version 1, a single-dimension save, absent data and a deleted block.
 */
package com.hw.hwcdp3.weather.data.griddata;

import com.hw.commons.lang.type.TDateTime;
import com.hw.hwcdp3.publiccode.persist.cassandra.CassandraPool;
import com.hw.weather.nwp.data.micaps.Diamond11;
import com.hw.weather.nwp.data.micaps.Diamond4;
import com.hw.weather.nwp.data.micaps.NetGridSet;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Cassandra.java against the server that cassandra/start runs; each test has its own procedure time.
 */
public class CassandraTest {

    // 4 x 3 points in blocks of 5: blocks of 5, 5 and 2 values
    private static final float[] FIRST = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Differs from FIRST at every point, so a read that returns the wrong version fails the array
     * checks.
     */
    private static final float[] SECOND = {21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};

    /**
     * Taken when JUnit creates the instance; every grid and every read in one test uses this same
     * key.
     */
    private final TDateTime procedureTime = TDateTime.now();

    /**
     * Generic so that scalar and vector keep their concrete return types; it fills only the header
     * and leaves the data arrays to the caller.
     */
    private <T extends NetGridSet> T grid(T netGridSet, String element) {
        netGridSet.setElementCode(element);
        netGridSet.setProcedureTime(procedureTime);
        netGridSet.setLayer(500);
        netGridSet.setTimeSession(12);
        netGridSet.setStartLon(110F);
        netGridSet.setEndLon(111.5F);
        netGridSet.setStartLat(30F);
        netGridSet.setEndLat(31F);
        netGridSet.setLonInterval(0.5F);
        netGridSet.setLatInterval(0.5F);
        netGridSet.setLonNum(4);
        netGridSet.setLatNum(3);
        return netGridSet;
    }

    private Diamond4 scalar(String element, float[] values) {
        Diamond4 diamond4 = grid(new Diamond4(), element);
        diamond4.setGridData(values, 0);
        return diamond4;
    }

    private Diamond11 vector(String element, float[] u, float[] v) {
        Diamond11 diamond11 = grid(new Diamond11(), element);
        diamond11.setGridData(u, 0);
        diamond11.setGridData(v, 1);
        return diamond11;
    }

    @Test
    public void scalarSaveAddsVersion() {
        Cassandra.SetNetGridSetM4(scalar("TMP", FIRST), "TEST", 5, "test", "first");
        NetGridSet read = Cassandra.GetNetGridSetM4("TEST", procedureTime, "TMP", 500, 12);
        assertEquals("TMP", read.getElementCode());
        assertEquals(procedureTime.ticks(), read.getProcedureTime().ticks());
        assertEquals(500, read.getLayer());
        assertEquals(12, read.getTimeSession());
        assertEquals(110F, read.getStartLon(), 0);
        assertEquals(111.5F, read.getEndLon(), 0);
        assertEquals(30F, read.getStartLat(), 0);
        assertEquals(31F, read.getEndLat(), 0);
        assertEquals(0.5F, read.getLonInterval(), 0);
        assertEquals(0.5F, read.getLatInterval(), 0);
        assertEquals(4, read.getLonNum());
        assertEquals(3, read.getLatNum());
        assertArrayEquals(FIRST, read.getGridData(0), 0);

        // A second plain save of the same key is expected to become version 2: the latest read
        // must give SECOND while version 1 still gives FIRST.
        Cassandra.SetNetGridSetM4(scalar("TMP", SECOND), "TEST", 5, "test", "second");
        assertEquals(2, Cassandra.GetCurrentVersion("TEST", procedureTime, "TMP", 500, 12));
        assertArrayEquals(SECOND, Cassandra.GetNetGridSetM4("TEST", procedureTime, "TMP", 500, 12).getGridData(0), 0);
        assertArrayEquals(FIRST, Cassandra.GetCompleteGridDataFromCassandra("TEST", procedureTime, "TMP", 500, 12, 1), 0);
    }

    @Test
    public void vectorSaveReadsBackUAndV() {
        Cassandra.SetNetGridSetM11(vector("WIND", FIRST, SECOND), "TEST", 5, "test", "wind");
        NetGridSet read = Cassandra.GetNetGridSetM11("TEST", procedureTime, "WIND", 500, 12);
        assertEquals("WIND", read.getElementCode());
        assertEquals(4, read.getLonNum());
        assertArrayEquals(FIRST, read.getGridData(0), 0);
        assertArrayEquals(SECOND, read.getGridData(1), 0);
    }

    @Test
    public void scalarSaveOrUpdateKeepsVersion() {
        // Both calls use the same key, and the test expects the second to overwrite version 1
        // rather than add a version.
        Cassandra.SaveOrUpdateNetGridSetM4(scalar("RH", FIRST), "TEST", 5, "test", "first", 0);
        Cassandra.SaveOrUpdateNetGridSetM4(scalar("RH", SECOND), "TEST", 5, "test", "second", 0);
        assertEquals(1, Cassandra.GetCurrentVersion("TEST", procedureTime, "RH", 500, 12));
        assertArrayEquals(SECOND, Cassandra.GetNetGridSetM4("TEST", procedureTime, "RH", 500, 12).getGridData(0), 0);
        // blocks of 6 give 2 blocks, one fewer than before
        Cassandra.SaveOrUpdateNetGridSetM4(scalar("RH", FIRST), "TEST", 6, "test", "third", 0);
        // The read must give exactly the 12 new values, so the third block left from the 5-value
        // saves must not be mixed in.
        assertArrayEquals(FIRST, Cassandra.GetNetGridSetM4("TEST", procedureTime, "RH", 500, 12).getGridData(0), 0);
    }

    @Test
    public void vectorSaveOrUpdateKeepsVersion() {
        Cassandra.SaveOrUpdateNetGridSetM11(vector("GUST", FIRST, FIRST), "TEST", 5, "test", "first");
        Cassandra.SaveOrUpdateNetGridSetM11(vector("GUST", SECOND, FIRST), "TEST", 5, "test", "second");
        // Versions are checked under GUST_U and GUST_V, so the test expects each component to be
        // kept under the element code with a _U or _V suffix, both still at version 1.
        assertEquals(1, Cassandra.GetCurrentVersion("TEST", procedureTime, "GUST_U", 500, 12));
        assertEquals(1, Cassandra.GetCurrentVersion("TEST", procedureTime, "GUST_V", 500, 12));
        NetGridSet read = Cassandra.GetNetGridSetM11("TEST", procedureTime, "GUST", 500, 12);
        // Only U changed between the two saves, so V must still read FIRST.
        assertArrayEquals(SECOND, read.getGridData(0), 0);
        assertArrayEquals(FIRST, read.getGridData(1), 0);
    }

    @Test
    public void setNetGridSetStoresChosenDimension() {
        // Saves only dimension 1 of the vector grid; reading it back as a scalar must give the V
        // values.
        Cassandra.SetNetGridSet(vector("VWIND", FIRST, SECOND), "TEST", 5, "test", "v only", 1);
        assertArrayEquals(SECOND, Cassandra.GetNetGridSetM4("TEST", procedureTime, "VWIND", 500, 12).getGridData(0), 0);
    }

    @Test
    public void gridValueAtLonLat() {
        Cassandra.SetNetGridSetM4(scalar("TMP", FIRST), "TEST", 5, "test", "value");
        // 111E 31N is x 2, y 2: index 10, the first value of block 2
        assertEquals(11F, Cassandra.GetGridValue("TEST", procedureTime, "TMP", 500, 12, 111F, 31F), 0);
        // 112E lies past endLon 111.5E, so there is no point there and null is expected.
        assertNull(Cassandra.GetGridValue("TEST", procedureTime, "TMP", 500, 12, 112F, 31F));
    }

    @Test
    public void dataTimeIsSaveTime() {
        // Taking a clock reading before and after both saves checks that the stored data time is
        // the save time, not the procedure time.
        long before = TDateTime.now().ticks();
        Cassandra.SetNetGridSetM4(scalar("TMP", FIRST), "TEST", 5, "test", "time");
        Cassandra.SetNetGridSetM11(vector("WIND", FIRST, SECOND), "TEST", 5, "test", "time");
        long after = TDateTime.now().ticks();
        long scalarTime = Cassandra.GetDataTime("TEST", procedureTime, "TMP", 500, 12).ticks();
        long vectorTime = Cassandra.GetDataTimeM11("TEST", procedureTime, "WIND", 500, 12).ticks();
        assertTrue(before <= scalarTime && scalarTime <= after);
        assertTrue(before <= vectorTime && vectorTime <= after);
    }

    @Test
    public void gridNeverSavedGivesNothing() {
        Cassandra.SetNetGridSetM4(scalar("TMP", FIRST), "TEST", 5, "test", "known");
        // An element never saved, and a first argument never used for saving, must both give null
        // and version 0 rather than throw.
        assertNull(Cassandra.GetNetGridSetM4("TEST", procedureTime, "UNKNOWN", 500, 12));
        assertNull(Cassandra.GetDataTime("TEST", procedureTime, "UNKNOWN", 500, 12));
        assertEquals(0, Cassandra.GetCurrentVersion("TEST", procedureTime, "UNKNOWN", 500, 12));
        assertNull(Cassandra.GetNetGridSetM4("NEVER_CREATED", procedureTime, "TMP", 500, 12));
        assertNull(Cassandra.GetDataTime("NEVER_CREATED", procedureTime, "TMP", 500, 12));
        assertEquals(0, Cassandra.GetCurrentVersion("NEVER_CREATED", procedureTime, "TMP", 500, 12));
    }

    @Test
    public void missingBlockGivesNoGrid() {
        Cassandra.SetNetGridSetM4(scalar("TMP", FIRST), "TEST", 5, "test", "gap");
        // Deletes block 1 of version 1 from NWP_TEST_GRIDDATA in the W_NWP_P keyspace, the table
        // these TEST reads rely on; with blocks numbered from 0, this is the middle of the three
        // 5-value blocks. A grid with a gap must read as null, not as a shorter array.
        CassandraPool.get().execute("DELETE FROM W_NWP_P.NWP_TEST_GRIDDATA WHERE PREDICTIONTIME = ? AND ELEMENT = ? "
                + "AND LEVEL = ? AND TIMESESSION = ? AND VERSION = ? AND BLOCKINDEX = ?",
                new Object[]{new Date(procedureTime.ticks()), "TMP", 500, 12, 1, 1});
        assertNull(Cassandra.GetNetGridSetM4("TEST", procedureTime, "TMP", 500, 12));
    }

}
