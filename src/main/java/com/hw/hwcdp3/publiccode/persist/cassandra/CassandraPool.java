/*
 * Holds one Cassandra session for the whole process and runs CQL through it. The first call to
 * get() reads host and port from cassandra.properties on the classpath, connects, and runs the
 * bundled W_NWP_P.cql script; each later call returns that same instance. Both execute methods let
 * driver errors propagate to the caller, while getData prints the error and returns null, so
 * callers of getData must check for null.
 */
package com.hw.hwcdp3.publiccode.persist.cassandra;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.Scanner;

/**
 * Cassandra连接池：全部语句共用的一个连接
 * <p>      连接设置见cassandra.properties，首次连接时创建键空间W_NWP_P（W_NWP_P.cql）
 *
 */
public class CassandraPool {

    /**
     * Assigned only inside the synchronized get(); it stays null if the constructor throws, so the
     * next get() tries to connect again.
     */
    private static CassandraPool pool;

    private final Session session;

    private CassandraPool() throws IOException {
        Properties settings = new Properties();
        try (InputStream input = CassandraPool.class.getResourceAsStream("/cassandra.properties")) {
            settings.load(input);
        }
        Cluster cluster = Cluster.builder()
                .addContactPoint(settings.getProperty("cassandra.host"))
                .withPort(Integer.parseInt(settings.getProperty("cassandra.port")))
                .build();
        session = cluster.connect();
        try (InputStream input = CassandraPool.class.getResourceAsStream("/W_NWP_P.cql")) {
            // The \\A delimiter makes next() return the whole stream as one token, so the script
            // is sent to the session as a single statement.
            session.execute(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * 获取连接池，首次调用时连接
     *
     * @return 连接池
     */
    public static synchronized CassandraPool get() {
        if (pool == null) {
            try {
                pool = new CassandraPool();
            } catch (IOException e) {
                // Wrapped so get() needs no throws clause; the caller sees an unchecked exception
                // carrying the original IOException.
                throw new UncheckedIOException(e);
            }
        }
        return pool;
    }

    /**
     * 执行CQL语句，失败时抛出异常
     *
     * @param cql              CQL语句
     */
    public void execute(String cql) {
        session.execute(cql);
    }

    /**
     * 执行带参数的CQL语句，失败时抛出异常
     *
     * @param cql              CQL语句
     * @param params           参数
     */
    public void execute(String cql, Object[] params) {
        session.execute(cql, params);
    }

    /**
     * 查询数据
     *
     * @param cql              CQL语句
     * @param params           参数
     * @return 查询结果，失败时打印错误并返回空
     */
    public ResultSet getData(String cql, Object[] params) {
        try {
            return session.execute(cql, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

}
