/*
 * Stores and loads forecast grids in Cassandra, keyed by forecast start time, element code, level
 * and time session, using two tables per table name: a _GRIDINFO row holding grid geometry, block
 * layout and version numbers, and _GRIDDATA rows holding the values cut into blocks of blockNum
 * floats, each stored as a big-endian blob. Save methods create both tables if missing, split the
 * grid with SplitGridData, read the stored version through GetCurrentVersion, write the blocks,
 * then write the info row. Read methods work the other way: they fetch the info row first and use
 * its CURRENTVERSION, geometry and BLOCKGRIDNUM to find and decode blocks. Two-component type 11
 * grids are kept as two separate elements whose codes end in _U and _V, so their saves and reads
 * go through the one-element steps once per suffix.
 */
package com.hw.hwcdp3.weather.data.griddata;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.hw.commons.lang.type.TDateTime;
import com.hw.commons.lang.utils.MathTools;
import com.hw.hwcdp3.publiccode.persist.cassandra.CassandraPool;
import com.hw.weather.nwp.data.micaps.Diamond11;
import com.hw.weather.nwp.data.micaps.Diamond4;
import com.hw.weather.nwp.data.micaps.NetGridSet;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * 格点数据在Cassandra数据库中的保存与读取
 *
 */
public class Cassandra {

    /**
     * 5.1 Micaps第11类格点数据保存到Cassandra库（附带版本控制和历史信息）
     *
     * @param netGridSet       NetGridSet格点集
     * @param tableName        表名
     * @param blockNum         每一个数据分块的数据格点数
     * @param dataSource       数据来源
     * @param DESC             说明信息
     */
    public static void SetNetGridSetM11(NetGridSet netGridSet, String tableName, int blockNum, String dataSource, String DESC) {
        // Both statements use IF NOT EXISTS, so an existing table is left as it is; they must run
        // before any insert into the tables.
        CreateTableOfGridInfoByCassandra(tableName);
        CreateTableOfGridDataByCassandra(tableName);

        // Every block holds blockNum values and the last one takes the rest. For 10000 grid points
        // and blockNum 3000 the remainder is 1000 and blockCount is 3 + 1 = 4; with 9000 points
        // the remainder is 0 and blockCount is 3. A blockNum of 0 throws ArithmeticException here,
        // before any grid row is written.
        int gridRemainder = netGridSet.getGridNum() % blockNum;
        int blockCount = netGridSet.getGridNum() / blockNum + (gridRemainder > 0 ? 1 : 0);

        // split datas of U and V
        List<float[]> datasU = SplitGridData(netGridSet, blockNum, blockCount, gridRemainder, 0);
        List<float[]> datasV = SplitGridData(netGridSet, blockNum, blockCount, gridRemainder, 1);

        // Both codes are built before the first setElementCode call. The caller's element code is
        // put back at the end.
        String element = netGridSet.getElementCode();
        String elementU = netGridSet.getElementCode() + "_U";
        String elementV = netGridSet.getElementCode() + "_V";

        // set U data
        netGridSet.setElementCode(elementU);
        // Each component's version is looked up under its own suffixed code, so U and V are
        // numbered independently: with U stored up to version 2 and V never stored, U is written
        // as 3 and V as 1. Adding 1 gives a new VERSION key in _GRIDDATA, so earlier blocks stay,
        // while the _GRIDINFO row, whose key has no version, is replaced.
        int versionU = GetCurrentVersion(tableName, netGridSet) + 1;
        SetGridDataByCassandra(tableName, netGridSet, datasU, versionU);
        // The info row is written after the blocks, so it only names the new version once that
        // version's blocks have been inserted; readers start from this row's CURRENTVERSION.
        SetGridInfoByCassandra(tableName, netGridSet, blockNum, blockCount, dataSource, DESC, versionU);

        // set V data
        netGridSet.setElementCode(elementV);
        int versionV = GetCurrentVersion(tableName, netGridSet) + 1;
        SetGridDataByCassandra(tableName, netGridSet, datasV, versionV);
        SetGridInfoByCassandra(tableName, netGridSet, blockNum, blockCount, dataSource, DESC, versionV);
        // Restoring the caller's code is the last step; if any earlier call throws, the set is
        // left carrying the _U or _V code.
        netGridSet.setElementCode(element);
    }

    /**
     * 5.2 Micaps第4类格点数据保存到Cassandra库（附带版本控制和历史信息）
     *
     * @param netGridSet       NetGridSet格点集
     * @param tableName        表名
     * @param blockNum         每一个数据分块的数据格点数
     * @param dataSource       数据来源
     * @param DESC             说明信息
     */
    public static void SetNetGridSetM4(NetGridSet netGridSet, String tableName, int blockNum, String dataSource, String DESC) {
        // Type 4 grids carry one value array, so the one-element save is used with dimension 0.
        SetNetGridSet(netGridSet, tableName, blockNum, dataSource, DESC, 0);
    }

    /**
     * 5.3 Micaps第11类格点数据保存或更新到Cassandra库（附带版本控制和历史信息）
     * <p>      自动填写最新版本号和正确版本号
     *
     * @param netGridSet       NetGridSet格点集
     * @param tableName        表名
     * @param blockNum         每一个数据分块的数据格点数
     * @param dataSource       数据来源
     * @param DESC             说明信息
     */
    public static void SaveOrUpdateNetGridSetM11(NetGridSet netGridSet, String tableName, int blockNum, String dataSource, String DESC) {
        CreateTableOfGridInfoByCassandra(tableName);
        CreateTableOfGridDataByCassandra(tableName);

        int gridRemainder = netGridSet.getGridNum() % blockNum;
        int blockCount = netGridSet.getGridNum() / blockNum + (gridRemainder > 0 ? 1 : 0);

        // split datas of U and V
        List<float[]> datasU = SplitGridData(netGridSet, blockNum, blockCount, gridRemainder, 0);
        List<float[]> datasV = SplitGridData(netGridSet, blockNum, blockCount, gridRemainder, 1);

        String element = netGridSet.getElementCode();
        String elementU = netGridSet.getElementCode() + "_U";
        String elementV = netGridSet.getElementCode() + "_V";

        netGridSet.setElementCode(elementU);
        // Unlike the Set methods, this path keeps the stored version number and rewrites its
        // blocks in place, recording stored + 1 as CORRECTVERSION. For a stored version 3 the
        // blocks go under VERSION 3 and the info row gets CURRENTVERSION 3 and CORRECTVERSION 4.
        int currentVersionU = GetCurrentVersion(tableName, netGridSet);
        int correctVersionU = GetCurrentVersion(tableName, netGridSet) + 1;
        // A stored version of 0 means GetCurrentVersion found no info row; the first save then
        // uses version 1 and writes -1 as CORRECTVERSION, the same value the seven-argument
        // SetGridInfoByCassandra writes.
        if (currentVersionU == 0) {
            currentVersionU = 1;
            correctVersionU = -1;
        }

        // set U data
        SetGridDataByCassandra(tableName, netGridSet, datasU, currentVersionU);
        SetGridInfoByCassandra(tableName, netGridSet, blockNum, blockCount, dataSource, DESC, currentVersionU, correctVersionU);

        netGridSet.setElementCode(elementV);
        // V is versioned apart from U under its own code, with the same rule: 0 becomes version 1
        // with CORRECTVERSION -1.
        int currentVersionV = GetCurrentVersion(tableName, netGridSet);
        int correctVersionV = GetCurrentVersion(tableName, netGridSet) + 1;
        if (currentVersionV == 0) {
            currentVersionV = 1;
            correctVersionV = -1;
        }

        // set V data
        SetGridDataByCassandra(tableName, netGridSet, datasV, currentVersionV);
        SetGridInfoByCassandra(tableName, netGridSet, blockNum, blockCount, dataSource, DESC, currentVersionV, correctVersionV);
        // Putting back the caller's code keeps a later save or lookup on this set from working
        // under a suffixed code.
        netGridSet.setElementCode(element);
    }

    /**
     * 5.4 Micaps第4类格点数据保存或更新到Cassandra库（附带版本控制和历史信息）
     * <p>      自动填写最新版本号和正确版本号
     *
     * @param netGridSet       NetGridSet格点集
     * @param tableName        表名
     * @param blockNum         每一个数据分块的数据格点数
     * @param dataSource       数据来源
     * @param DESC             说明信息
     * @param dataDimNum       数据维数，0x（或U风、温度）、1y（或V风）
     */
    public static void SaveOrUpdateNetGridSetM4(NetGridSet netGridSet, String tableName, int blockNum, String dataSource, String DESC, int dataDimNum) {
        CreateTableOfGridInfoByCassandra(tableName);
        CreateTableOfGridDataByCassandra(tableName);

        int gridRemainder = netGridSet.getGridNum() % blockNum;
        int blockCount = netGridSet.getGridNum() / blockNum + (gridRemainder > 0 ? 1 : 0);

        // The lookup uses the set's current element code, so the caller must have it set to the
        // stored element; with no stored row the save uses version 1 and CORRECTVERSION -1,
        // otherwise it rewrites the existing version and records one higher as CORRECTVERSION.
        int currentVersion = GetCurrentVersion(tableName, netGridSet);
        int correctVersion = GetCurrentVersion(tableName, netGridSet) + 1;
        if (currentVersion == 0) {
            currentVersion = 1;
            correctVersion = -1;
        }

        // split datas
        List<float[]> datas = SplitGridData(netGridSet, blockNum, blockCount, gridRemainder, dataDimNum);

        // Blocks are rewritten by index under the same version. Rows left from an earlier save
        // that had more blocks are removed by SetGridDataByCassandra.
        SetGridDataByCassandra(tableName, netGridSet, datas, currentVersion);
        // Written after the blocks so the info row's BLOCKGRIDNUM, BLOCKCOUNT and geometry
        // describe the blocks just stored.
        SetGridInfoByCassandra(tableName, netGridSet, blockNum, blockCount, dataSource, DESC, currentVersion, correctVersion);
    }

    /**
     * 5.5 格点数据保存到Cassandra库（附带版本控制和历史信息）
     *
     * @param netGridSet       NetGridSet格点集
     * @param tableName        表名
     * @param blockNum         每一个数据分块的数据格点数
     * @param dataSource       数据来源
     * @param DESC             说明信息
     * @param dataDimNum       数据维数，0x（或U风、温度）、1y（或V风）
     */
    public static void SetNetGridSet(NetGridSet netGridSet, String tableName, int blockNum, String dataSource, String DESC, int dataDimNum) {
        CreateTableOfGridInfoByCassandra(tableName);
        CreateTableOfGridDataByCassandra(tableName);

        int gridRemainder = netGridSet.getGridNum() % blockNum;
        int blockCount = netGridSet.getGridNum() / blockNum + (gridRemainder > 0 ? 1 : 0);

        // A new version is one past the stored one, starting at 1 when nothing is stored; the
        // previous version's blocks stay under their own VERSION key while the info row is
        // overwritten to point at the new one.
        int version = GetCurrentVersion(tableName, netGridSet) + 1;

        // split datas
        List<float[]> datas = SplitGridData(netGridSet, blockNum, blockCount, gridRemainder, dataDimNum);

        SetGridDataByCassandra(tableName, netGridSet, datas, version);
        SetGridInfoByCassandra(tableName, netGridSet, blockNum, blockCount, dataSource, DESC, version);
    }

    /**
     * 6.11 从Cassandra库中获取Micaps第11类格点数据
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @return 矢量网格数据或空（NetGridSet）
     */
    public static NetGridSet GetNetGridSetM11(String tableName, TDateTime procedureTime, String element, int level, int timession) {
        // Each component is read through the one-element path under its suffixed code; a missing
        // info row, missing blocks or a DATASIZE mismatch makes that call return null.
        NetGridSet netGridSetU = GetNetGridSetM4(tableName, procedureTime, element + "_U", level, timession);
        NetGridSet netGridSetV = GetNetGridSetM4(tableName, procedureTime, element + "_V", level, timession);
        // Both components are required; one stored component alone yields null rather than a
        // half-filled vector grid.
        if (netGridSetU != null && netGridSetV != null) {
            Diamond11 diamond11 = new Diamond11();
            // Geometry, start time, level and time session come from the U component's head; V's
            // own geometry is not compared, and its values are placed as dimension 1 as read.
            diamond11.assignHead(netGridSetU);
            // The head copied from U carries the _U code, so the plain element code is set back
            // here.
            diamond11.setElementCode(element);
            diamond11.setName(tableName + "_" + element + "_" + level + "_" + procedureTime.toString("yyyyMMddHHmmss") + "(" + timession + ")");
            diamond11.setGridData(netGridSetU.getGridData(0), 0);
            diamond11.setGridData(netGridSetV.getGridData(0), 1);
            return diamond11;
        } else {
            return null;
        }
    }

    /**
     * 6.12 从Cassandra库中获取Micaps第4类格点数据
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @return 网格数据或空
     */
    public static NetGridSet GetNetGridSetM4(String tableName, TDateTime procedureTime, String element, int level, int timession) {
        // The info row is read first because it holds the geometry and the version whose blocks
        // must be fetched.
        ResultSet resultSet = GetGridInfoFromCassandra(tableName, procedureTime, element, level, timession);
        if (resultSet != null) {
            List<Row> rows = resultSet.all();
            if (rows.size() > 0) {
                Diamond4 diamond4 = new Diamond4();
                diamond4.setName(tableName + "_" + element + "_" + level + "_" + procedureTime.toString("yyyyMMddHHmmss") + "(" + timession + ")");
                diamond4.setProcedureTime(procedureTime);
                // 9999 is fixed here as the missing-value marker; it is not read from the table.
                diamond4.setNullVal(9999F);
                diamond4.setTimeSession(timession);
                diamond4.setElementCode(element);
                diamond4.setLayer(level);

                // grid info
                diamond4.setStartLon(rows.get(0).getFloat("BEGINLON"));
                diamond4.setStartLat(rows.get(0).getFloat("BEGINLAT"));
                diamond4.setEndLat(rows.get(0).getFloat("ENDLAT"));
                diamond4.setEndLon(rows.get(0).getFloat("ENDLON"));
                diamond4.setLonInterval(rows.get(0).getFloat("LONINTERVAL"));
                diamond4.setLatInterval(rows.get(0).getFloat("LATINTERVAL"));
                diamond4.setLatNum(rows.get(0).getInt("LATNUM"));
                diamond4.setLonNum(rows.get(0).getInt("LONNUM"));

                // grid datas
                int version = rows.get(0).getInt("CURRENTVERSION");
                float[] gridDatas = GetCompleteGridDataFromCassandra(tableName, procedureTime, element, level, timession, version);
                // Each value takes Float.BYTES, 4 bytes. A 100 x 50 grid gives 5000
                // values and must match a DATASIZE of 20000; otherwise the grid is discarded and
                // null is returned.
                if (gridDatas != null && gridDatas.length * Float.BYTES == rows.get(0).getInt("DATASIZE")) {
                    diamond4.setGridData(gridDatas, 0);
                    return diamond4;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 6.13 从Cassandra库中获取格点数据的数据时间（dataTime）
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @return 数据时间
     */
    public static TDateTime GetDataTime(String tableName, TDateTime procedureTime, String element, int level, int timession) {
        // DATATIME is written as the clock time of the save, so this returns when the info row was
        // last written, not a time carried inside the grid.
        ResultSet resultSet = GetGridInfoFromCassandra(tableName, procedureTime, element, level, timession);
        if (resultSet != null) {
            List<Row> rows = resultSet.all();
            if (rows.size() > 0) {
                return new TDateTime(rows.get(0).getTimestamp("DATATIME").getTime());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 6.14 从Cassandra库中获取Micaps第11类格点数据的数据时间（dataTime），取U、V中较晚的一个
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @return 数据时间
     */
    public static TDateTime GetDataTimeM11(String tableName, TDateTime procedureTime, String element, int level, int timession) {
        // Each component's info row is read under its suffixed code; if either is missing the
        // result is null.
        ResultSet resultU = GetGridInfoFromCassandra(tableName, procedureTime, element + "_U", level, timession);
        ResultSet resultV = GetGridInfoFromCassandra(tableName, procedureTime, element + "_V", level, timession);
        if (resultU != null && resultV != null) {
            List<Row> rowsU = resultU.all();
            List<Row> rowsV = resultV.all();
            if (rowsU.size() > 0 && rowsV.size() > 0) {
                TDateTime timeU = new TDateTime(rowsU.get(0).getTimestamp("DATATIME").getTime());
                TDateTime timeV = new TDateTime(rowsV.get(0).getTimestamp("DATATIME").getTime());
                // The later of the two times is returned; on equal ticks the V time is returned,
                // which has the same value.
                if (timeU.ticks() > timeV.ticks()) {
                    return timeU;
                } else {
                    return timeV;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 6.21 从Cassandra库中获取指定经纬度上的格点数据
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @param lon              经度
     * @param lat              纬度
     * @return 格点值或空
     */
    public static Float GetGridValue(String tableName, TDateTime procedureTime, String element, int level, int timession, float lon, float lat) {
        ResultSet resultSet = GetGridInfoFromCassandra(tableName, procedureTime, element, level, timession);
        if (resultSet != null) {
            List<Row> rows = resultSet.all();
            if (rows.size() > 0) {
                int version = rows.get(0).getInt("CURRENTVERSION");

                // The point is turned into a row-major index over the whole grid from the stored
                // geometry, so only the one block holding it has to be fetched instead of the full
                // grid.
                int index = GetGridIndex(lon,lat,
                        rows.get(0).getFloat("BEGINLON"),rows.get(0).getFloat("LONINTERVAL"),rows.get(0).getInt("LONNUM"),
                        rows.get(0).getFloat("BEGINLAT"),rows.get(0).getFloat("LATINTERVAL"),rows.get(0).getInt("LATNUM"));
                // A point outside the stored grid gives -1 and is answered with null without
                // reading _GRIDDATA.
                if (index < 0) {
                    return null;
                }
                // Every block but the last holds exactly BLOCKGRIDNUM values, so the quotient
                // picks the block and the remainder the slot: index 421 with BLOCKGRIDNUM 100
                // gives block 4, slot 21.
                int gridIndex = index % rows.get(0).getInt("BLOCKGRIDNUM");     //在块中的索引位置
                int blockIndex = index / rows.get(0).getInt("BLOCKGRIDNUM");    //块索引位置

                // The block is looked up under the info row's CURRENTVERSION, the same version
                // GetNetGridSetM4 reads.
                ResultSet resultData = GetGridDataFromCassandra(tableName, procedureTime, element, level, timession, version, blockIndex);
                if (resultData != null) {
                    List<Row> dataRows = resultData.all();
                    if (dataRows.size() > 0) {
                        // Only heap buffers expose array(); when the driver returns a buffer
                        // without a backing array this yields null instead of a value.
                        if (dataRows.get(0).getBytes("DATA").hasArray()) {
                            float[] gridDatas = ByteBufferToFloatArray(dataRows.get(0).getBytes("DATA").array());
                            return gridDatas[gridIndex];
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 6.22 将数据按照块的大小进行分割
     * <p>       用于块保存
     *
     * @param netGridSet       NetGridSet格点集
     * @param blockNum         每一个数据分块的数据格点数
     * @param blockCount       分块块数
     * @param gridRemainder    如果格点数不能平分，多余的格点数
     * @param dimNum           数据维数，0x（或U风、温度）、1y（或V风）
     * @return 按照块大小分割的数据
     */
    private static List<float[]> SplitGridData(NetGridSet netGridSet, int blockNum, int blockCount, int gridRemainder, int dimNum) {
        // Each block is a fresh copy of its slice, so the lists being written do not share arrays
        // with the set.
        List<float[]> datas = new ArrayList<>();
        for (int i = 0; i < blockCount; i++) {
            float[] data = null;
            // Only the last block is shortened, and only when the grid size is not a multiple of
            // blockNum: for 10000 points and blockNum 3000, blocks 0 to 2 copy from offsets 0,
            // 3000 and 6000, and block 3 copies 1000 values from offset 9000.
            if (gridRemainder != 0 && i == blockCount - 1) {
                data = new float[gridRemainder];
                System.arraycopy(netGridSet.getGridData(dimNum), i * blockNum, data, 0, gridRemainder);
            } else {
                data = new float[blockNum];
                // If the value array for dimNum is shorter than getGridNum reports,
                // System.arraycopy throws IndexOutOfBoundsException, and since splitting comes
                // before the writes, no grid row is stored.
                System.arraycopy(netGridSet.getGridData(dimNum), i * blockNum, data, 0, blockNum);
            }
            datas.add(data);
        }
        return datas;
    }

    /**
     * 7.21 获取格点索引
     *
     * @param lon              经度，单位：度
     * @param lat              纬度，单位：度
     * @param startLon         起始经度，单位：度
     * @param lonInterval      经度间隔，单位：度
     * @param lonNum           经度点数
     * @param startLat         起始纬度，单位：度
     * @param latInterval      纬度间隔，单位：度
     * @param latNum           纬度点数
     * @return 格点索引，超出范围时为-1
     */
    private static int GetGridIndex(float lon, float lat, float startLon, float lonInterval, int lonNum, float startLat, float latInterval, int latNum) {
        // x and y are the column and row offsets from the start corner counted in grid steps,
        // passed through MathTools.roundInt; a point before the start or past the last column or
        // row fails the bounds test below.
        int x = MathTools.roundInt((lon - startLon) / lonInterval);
        int y = MathTools.roundInt((lat - startLat) / latInterval);
        if (x >= 0 && y >= 0 && x < lonNum && y < latNum) {
            // Rows of lonNum values are laid out one after another: column 21 of row 4 in a
            // 100-wide grid is 4 * 100 + 21 = 421.
            return y * lonNum + x;
        } else {
            return -1;
        }
    }

    /**
     * 7.22 从Cassandra库中获取完整的格点数据
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @param version          版本
     * @return 完整的Grid数据
     */
    public static float[] GetCompleteGridDataFromCassandra(String tableName, TDateTime procedureTime, String element, int level, int timession, int version) {
        // All blocks of one version come from one query; since PREDICTIONTIME, the partition key,
        // is fixed, Cassandra returns them ordered by the clustering columns, which puts
        // BLOCKINDEX in ascending order.
        ResultSet resultData = GetGridDataFromCassandra(tableName, procedureTime, element, level, timession, version);
        if (resultData != null) {
            List<Row> dataRows = resultData.all();
            if (dataRows.size() > 0) {
                float[] gridDatas = null;
                for (int i = 0; i < dataRows.size(); i++) {
                    // Row i is used only when its BLOCKINDEX equals i and its blob has a backing
                    // array; a row failing either test is skipped, so a gap shortens the result
                    // and the DATASIZE check in GetNetGridSetM4 then rejects it.
                    if (i == dataRows.get(i).getInt("BLOCKINDEX") && dataRows.get(i).getBytes("DATA").hasArray()) {
                        // Block 0 starts the array; if it was skipped, gridDatas is still null and
                        // the next accepted block returns null at once.
                        if (i == 0) {
                            gridDatas = ByteBufferToFloatArray(dataRows.get(i).getBytes("DATA").array());
                        } else {
                            if (gridDatas != null) {
                                // ArrayUtils.addAll builds a new joined array each time, so blocks
                                // are appended in BLOCKINDEX order: blocks of 3000, 3000, 3000 and
                                // 1000 values give one array of 10000.
                                gridDatas = ArrayUtils.addAll(gridDatas, ByteBufferToFloatArray(dataRows.get(i).getBytes("DATA").array()));
                            } else {
                                return gridDatas;
                            }
                        }
                    }
                }
                // If no row passed the tests this is null; if only block 0 passed, it is that
                // block's values alone.
                return gridDatas;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 7.23 从Cassandra库中获取格点数据中的某一块
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @param version          版本
     * @param blockIndex       块索引
     * @return 该块的查询结果
     */
    private static ResultSet GetGridDataFromCassandra(String tableName, TDateTime procedureTime, String element, int level, int timession, int version, int blockIndex) {
        // The keyspace W_NWP_P and the NWP_ prefix and _GRIDDATA suffix around tableName must
        // match the names made by CreateTableOfGridDataByCassandra; the ? markers are bound in the
        // order of params below.
        String cql =
                "SELECT * FROM W_NWP_P.NWP_" + tableName + "_GRIDDATA WHERE \r\n" +
                        "\tPREDICTIONTIME = ? AND \r\n" +
                        "\tELEMENT = ? AND \r\n" +
                        "\tLEVEL = ? AND \r\n" +
                        "\tTIMESESSION = ? AND \r\n" +
                        "\tVERSION = ? AND \r\n" +
                        "\tBLOCKINDEX = ?  \r\n" +
                        "\tALLOW FILTERING;";

        Object[] params = new Object[6];
        // The same ticks-to-Date conversion is used by every writer here for PREDICTIONTIME, so
        // the equality filter matches the stored keys.
        params[0] = new Date(procedureTime.ticks());
        params[1] = element;
        params[2] = level;
        params[3] = timession;
        params[4] = version;
        params[5] = blockIndex;

        return CassandraPool.get().getData(cql, params);
    }

    /**
     * 7.24 从Cassandra库中获取格点数据的全部块
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @param version          版本
     * @return 全部块的查询结果
     */
    private static ResultSet GetGridDataFromCassandra(String tableName, TDateTime procedureTime, String element, int level, int timession, int version) {
        // Same filter as the single-block query without BLOCKINDEX, so every block of the version
        // comes back.
        String cql =
                "SELECT * FROM W_NWP_P.NWP_" + tableName + "_GRIDDATA WHERE \r\n" +
                        "\tPREDICTIONTIME = ? AND \r\n" +
                        "\tELEMENT = ? AND \r\n" +
                        "\tLEVEL = ? AND \r\n" +
                        "\tTIMESESSION = ? AND \r\n" +
                        "\tVERSION = ? \r\n" +
                        "\tALLOW FILTERING;";

        Object[] params = new Object[5];
        params[0] = new Date(procedureTime.ticks());
        params[1] = element;
        params[2] = level;
        params[3] = timession;
        params[4] = version;

        return CassandraPool.get().getData(cql, params);
    }

    /**
     * 7.25 从Cassandra库中获取指定的格点数据基本信息
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @return 格点数据基本信息
     */
    private static ResultSet GetGridInfoFromCassandra(String tableName, TDateTime procedureTime, String element, int level, int timession) {
        // The four filters cover the whole _GRIDINFO primary key, so this returns one row or none;
        // every reader here uses only row 0.
        String cql =
                "SELECT * FROM W_NWP_P.NWP_" + tableName + "_GRIDINFO WHERE \r\n" +
                        "\tPREDICTIONTIME = ? AND \r\n" +
                        "\tELEMENT = ? AND \r\n" +
                        "\tLEVEL = ? AND \r\n" +
                        "\tTIMESESSION = ? \r\n" +
                        "\tALLOW FILTERING";

        Object[] params = new Object[4];
        params[0] = new Date(procedureTime.ticks());
        params[1] = element;
        params[2] = level;
        params[3] = timession;

        // Every caller here treats a null result the same as an empty one.
        return CassandraPool.get().getData(cql, params);
    }

    /**
     * 7.31 从Cassandra库中获取格点数据的最新版本
     *
     * @param tableName        表名
     * @param netGridSet       NetGridSet格点集
     * @return 格点数据的最新版本
     */
    public static int GetCurrentVersion(String tableName, NetGridSet netGridSet) {
        // The version is looked up under whatever element code the set carries at this moment,
        // which is why the type 11 saves switch to the suffixed code first.
        return GetCurrentVersion(tableName, netGridSet.getProcedureTime(), netGridSet.getElementCode(), netGridSet.getLayer(), netGridSet.getTimeSession());
    }

    /**
     * 7.32 从Cassandra库中获取格点数据的最新版本
     *
     * @param tableName        表名
     * @param procedureTime    起报时间
     * @param element          要素编码
     * @param level            层次
     * @param timession        时次
     * @return 最新版本，无记录时为0
     */
    public static int GetCurrentVersion(String tableName, TDateTime procedureTime, String element, int level, int timession) {
        ResultSet resultSet = GetGridInfoFromCassandra(tableName, procedureTime, element, level, timession);
        if (resultSet != null) {
            List<Row> rows = resultSet.all();
            if (rows.size() > 0) {
                // The stored CURRENTVERSION is returned as is; 0 below stands for no stored grid,
                // which the save methods turn into version 1.
                return rows.get(0).getInt("CURRENTVERSION");
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 7.81 格点数据基础信息表创建到Cassandra库
     *
     * @param tableName        表名
     */
    private static void CreateTableOfGridInfoByCassandra(String tableName) {
        // PRIMARY KEY holds no version, so each save for the same start time, element, level and
        // time session overwrites the single info row, and that row names the last saved version.
        String cql =
                "CREATE TABLE IF NOT EXISTS W_NWP_P.NWP_" + tableName + "_GRIDINFO (\r\n" +
                        "\tPREDICTIONTIME TIMESTAMP,\r\n" +        //起报时间
                        "\tELEMENT VARCHAR,\r\n" +                 //要素编码
                        "\tLEVEL INT,\r\n" +                       //层次
                        "\tTIMESESSION INT,\r\n" +                 //时次
                        "\tCURRENTVERSION INT,\r\n" +              //（当前）版本
                        "\tCORRECTVERSION INT,\r\n" +              //正确版本
                        "\tBLOCKGRIDNUM INT,\r\n" +                //每一个数据块格点数
                        "\tBLOCKCOUNT INT,\r\n" +                  //数据块个数
                        "\tBEGINLON FLOAT,\r\n" +                  //起始经度，单位：度
                        "\tENDLON FLOAT,\r\n" +                    //截止经度，单位：度
                        "\tBEGINLAT FLOAT,\r\n" +                  //起始纬度，单位：度
                        "\tENDLAT FLOAT,\r\n" +                    //截止纬度，单位：度
                        "\tLONINTERVAL FLOAT,\r\n" +               //经度间隔，单位：度
                        "\tLATINTERVAL FLOAT,\r\n" +               //纬度间隔，单位：度
                        "\tLONNUM INT,\r\n" +                      //经度点数
                        "\tLATNUM INT,\r\n" +                      //纬度点数
                        "\tDATASIZE INT,\r\n" +                    //数据字节个数
                        "\tCREATETIME TIMESTAMP,\r\n" +            //Cassandra中数据创建时间
                        "\tDATATIME TIMESTAMP,\r\n" +              //数据时间
                        "\tDATASOURCE VARCHAR,\r\n" +              //数据来源
                        "\t\"DESC\" VARCHAR,\r\n" +                //说明信息
                        "\tPRIMARY KEY (PREDICTIONTIME, ELEMENT, LEVEL, TIMESESSION)\r\n" +
                        "\t);";

        CassandraPool.get().execute(cql);
    }

    /**
     * 7.82 格点数据基础信息保存到Cassandra库
     *
     * @param tableName        表名
     * @param netGridSet       NetGridSet格点集
     * @param BLOCKNUM         每一个数据块格点数
     * @param BLOCKCOUNT       数据块个数
     * @param DATASOURCE       数据来源
     * @param DESC             说明信息
     * @param version          版本
     */
    private static void SetGridInfoByCassandra(String tableName, NetGridSet netGridSet, int BLOCKNUM, int BLOCKCOUNT, String DATASOURCE, String DESC, int version) {
        String cql =
                "INSERT INTO W_NWP_P.NWP_" + tableName + "_GRIDINFO (\r\n" +
                        "\tPREDICTIONTIME,\r\n" +
                        "\tELEMENT,\r\n" +
                        "\tLEVEL,\r\n" +
                        "\tTIMESESSION,\r\n" +
                        "\tCURRENTVERSION,\r\n" +
                        "\tCORRECTVERSION,\r\n" +
                        "\tBLOCKGRIDNUM,\r\n" +
                        "\tBLOCKCOUNT,\r\n" +
                        "\tBEGINLON,\r\n" +
                        "\tENDLON,\r\n" +
                        "\tBEGINLAT,\r\n" +
                        "\tENDLAT,\r\n" +
                        "\tLONINTERVAL,\r\n" +
                        "\tLATINTERVAL,\r\n" +
                        "\tLONNUM,\r\n" +
                        "\tLATNUM,\r\n" +
                        "\tDATASIZE,\r\n" +
                        "\tCREATETIME,\r\n" +
                        "\tDATATIME,\r\n" +
                        "\tDATASOURCE,\r\n" +
                        "\t\"DESC\"" + "\r\n" +
                        "\t) VALUES (\r\n" +
                        "\t?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        // Parameters follow the column order of the INSERT one for one, 21 in all.
        Object[] params = new Object[21];
        params[0] = new Date(netGridSet.getProcedureTime().ticks());
        params[1] = netGridSet.getElementCode();
        params[2] = netGridSet.getLayer();
        params[3] = netGridSet.getTimeSession();
        params[4] = version;
        // This overload stores -1 as CORRECTVERSION; it is used by the Set methods, which raise
        // the version on each save instead.
        params[5] = -1;
        params[6] = BLOCKNUM;
        params[7] = BLOCKCOUNT;
        params[8] = netGridSet.getStartLon();
        params[9] = netGridSet.getEndLon();
        params[10] = netGridSet.getStartLat();
        params[11] = netGridSet.getEndLat();
        params[12] = netGridSet.getLonInterval();
        params[13] = netGridSet.getLatInterval();
        params[14] = netGridSet.getLonNum();
        params[15] = netGridSet.getLatNum();
        // DATASIZE is the byte count of the whole grid, 4 bytes per value: 10000 values give
        // 40000, the figure GetNetGridSetM4 compares against the joined blocks.
        params[16] = netGridSet.getGridData(0).length * Float.BYTES;
        // CREATETIME and DATATIME both take the clock at write time, from two separate now()
        // calls.
        params[17] = new Date(TDateTime.now().ticks());
        params[18] = new Date(TDateTime.now().ticks());
        params[19] = DATASOURCE;
        params[20] = DESC;

        CassandraPool.get().execute(cql, params);
    }

    /**
     * 7.84 格点数据基础信息保存到Cassandra库
     *
     * @param tableName        表名
     * @param netGridSet       NetGridSet格点集
     * @param BLOCKNUM         每一个数据块格点数
     * @param BLOCKCOUNT       数据块个数
     * @param DATASOURCE       数据来源
     * @param DESC             说明信息
     * @param currentVersion   当前版本
     * @param correctVersion   正确版本
     */
    private static void SetGridInfoByCassandra(String tableName, NetGridSet netGridSet, int BLOCKNUM, int BLOCKCOUNT, String DATASOURCE, String DESC, int currentVersion, int correctVersion) {
        String cql =
                "INSERT INTO W_NWP_P.NWP_" + tableName + "_GRIDINFO (\r\n" +
                        "\tPREDICTIONTIME,\r\n" +
                        "\tELEMENT,\r\n" +
                        "\tLEVEL,\r\n" +
                        "\tTIMESESSION,\r\n" +
                        "\tCURRENTVERSION,\r\n" +
                        "\tCORRECTVERSION,\r\n" +
                        "\tBLOCKGRIDNUM,\r\n" +
                        "\tBLOCKCOUNT,\r\n" +
                        "\tBEGINLON,\r\n" +
                        "\tENDLON,\r\n" +
                        "\tBEGINLAT,\r\n" +
                        "\tENDLAT,\r\n" +
                        "\tLONINTERVAL,\r\n" +
                        "\tLATINTERVAL,\r\n" +
                        "\tLONNUM,\r\n" +
                        "\tLATNUM,\r\n" +
                        "\tDATASIZE,\r\n" +
                        "\tCREATETIME,\r\n" +
                        "\tDATATIME,\r\n" +
                        "\tDATASOURCE,\r\n" +
                        "\t\"DESC\"" + "\r\n" +
                        "\t) VALUES (\r\n" +
                        "\t?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        Object[] params = new Object[21];
        params[0] = new Date(netGridSet.getProcedureTime().ticks());
        params[1] = netGridSet.getElementCode();
        params[2] = netGridSet.getLayer();
        params[3] = netGridSet.getTimeSession();
        params[4] = currentVersion;
        // The caller decides CORRECTVERSION here; the SaveOrUpdate methods pass stored + 1, or -1
        // for a first save.
        params[5] = correctVersion;
        params[6] = BLOCKNUM;
        params[7] = BLOCKCOUNT;
        params[8] = netGridSet.getStartLon();
        params[9] = netGridSet.getEndLon();
        params[10] = netGridSet.getStartLat();
        params[11] = netGridSet.getEndLat();
        params[12] = netGridSet.getLonInterval();
        params[13] = netGridSet.getLatInterval();
        params[14] = netGridSet.getLonNum();
        params[15] = netGridSet.getLatNum();
        params[16] = netGridSet.getGridData(0).length * Float.BYTES;
        params[17] = new Date(TDateTime.now().ticks());
        params[18] = new Date(TDateTime.now().ticks());
        params[19] = DATASOURCE;
        params[20] = DESC;

        CassandraPool.get().execute(cql, params);
    }

    /**
     * 7.85 格点数据表创建到Cassandra库
     *
     * @param tableName        表名
     */
    private static void CreateTableOfGridDataByCassandra(String tableName) {
        // The key ends in VERSION and BLOCKINDEX, so several versions of one grid live side by
        // side and each block is its own row; writing a block with the same version and index
        // replaces it.
        String cql =
                "CREATE TABLE IF NOT EXISTS W_NWP_P.NWP_" + tableName + "_GRIDDATA (\r\n" +
                        "\tPREDICTIONTIME TIMESTAMP,\r\n" +        //起报时间
                        "\tELEMENT VARCHAR,\r\n" +                 //要素编码
                        "\tLEVEL INT,\r\n" +                       //层次
                        "\tTIMESESSION INT,\r\n" +                 //时次
                        "\tVERSION INT,\r\n" +                     //版本
                        "\tBLOCKINDEX INT,\r\n" +                  //数据块索引
                        "\tDATA BLOB,\r\n" +                       //数据块数据
                        "\tDATASIZE INT,\r\n" +                    //数据字节个数
                        "\tCREATETIME TIMESTAMP,\r\n" +            //每块数据创建时间
                        "\tPRIMARY KEY (PREDICTIONTIME, ELEMENT, LEVEL, TIMESESSION, VERSION, BLOCKINDEX)\r\n" +
                        "\t);";

        CassandraPool.get().execute(cql);
    }

    /**
     * 7.86 格点数据存到Cassandra库
     *
     * @param tableName        表名
     * @param netGridSet       NetGridSet格点集
     * @param datas            数据分块后的数据
     * @param version          版本
     */
    private static void SetGridDataByCassandra(String tableName, NetGridSet netGridSet, List<float[]> datas, int version) {
        // Block i is stored under BLOCKINDEX i in the order SplitGridData produced, which the
        // readers rely on when they join blocks and pick a block by index.
        for (int i = 0; i < datas.size(); i++) {
            String cql =
                    "INSERT INTO W_NWP_P.NWP_" + tableName + "_GRIDDATA (\r\n" +
                            "\tELEMENT,\r\n" +
                            "\tLEVEL,\r\n" +
                            "\tPREDICTIONTIME,\r\n" +
                            "\tVERSION,\r\n" +
                            "\tBLOCKINDEX,\r\n" +
                            "\tTIMESESSION,\r\n" +
                            "\tDATA,\r\n" +
                            "\tDATASIZE,\r\n" +
                            "\tCREATETIME" + "\r\n" +
                            "\t) VALUES (\r\n" +
                            "\t?,?,?,?,?,?,?,?,?);";

            // Each block is serialized on its own; its byte length, 4 per value, becomes the row's
            // DATASIZE, so a 1000-value tail block stores 4000.
            byte[] data = FloatBufferToByteArray(FloatBuffer.wrap(datas.get(i)));

            Object[] params = new Object[9];
            params[0] = netGridSet.getElementCode();
            params[1] = netGridSet.getLayer();
            params[2] = new Date(netGridSet.getProcedureTime().ticks());
            params[3] = version;
            params[4] = i;
            params[5] = netGridSet.getTimeSession();
            params[6] = ByteBuffer.wrap(data);
            params[7] = data.length;
            params[8] = new Date(TDateTime.now().ticks());

            CassandraPool.get().execute(cql, params);
        }

        // Blocks from an earlier save of this version that had more blocks are removed.
        String cql =
                "DELETE FROM W_NWP_P.NWP_" + tableName + "_GRIDDATA WHERE \r\n" +
                        "\tPREDICTIONTIME = ? AND \r\n" +
                        "\tELEMENT = ? AND \r\n" +
                        "\tLEVEL = ? AND \r\n" +
                        "\tTIMESESSION = ? AND \r\n" +
                        "\tVERSION = ? AND \r\n" +
                        "\tBLOCKINDEX >= ?;";

        Object[] params = new Object[6];
        params[0] = new Date(netGridSet.getProcedureTime().ticks());
        params[1] = netGridSet.getElementCode();
        params[2] = netGridSet.getLayer();
        params[3] = netGridSet.getTimeSession();
        params[4] = version;
        // datas.size() is the first index not written in this call: after four blocks, rows of
        // this version with BLOCKINDEX 4 or more are deleted, leaving blocks 0 to 3.
        params[5] = datas.size();

        CassandraPool.get().execute(cql, params);
    }

    /**
     * 7.91 float缓冲区转换成字节数组
     *
     * @param input              float缓冲区
     * @return 字节数组
     */
    private static byte[] FloatBufferToByteArray(FloatBuffer input) {
        // A null buffer yields null rather than an empty array.
        if (input == null) {
            return null;
        } else {
            // ByteBuffer.allocate starts big-endian and ByteBuffer.wrap in ByteBufferToFloatArray
            // reads big-endian too, so the two helpers round-trip; sizing by capacity matches the
            // values copied for a buffer fresh from FloatBuffer.wrap of a whole array.
            ByteBuffer output = ByteBuffer.allocate(input.capacity() * Float.BYTES);
            while (input.hasRemaining()) {
                output.putFloat(input.get());
            }
            return output.array();
        }
    }

    /**
     * 7.92 字节数组转换成float数组
     *
     * @param input              字节数组
     * @return float数组
     */
    private static float[] ByteBufferToFloatArray(byte[] input) {
        if (input == null) {
            return null;
        } else {
            // asFloatBuffer drops trailing bytes short of a full float: a 10-byte input gives 2
            // values.
            FloatBuffer buffer = ByteBuffer.wrap(input).asFloatBuffer();
            float[] output = new float[buffer.remaining()];
            buffer.get(output);
            return output;
        }
    }

}
