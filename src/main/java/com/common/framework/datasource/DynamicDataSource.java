package com.common.framework.datasource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Routes each connection by the current thread's DynamicDataSourceGlobal: READ to the replica,
 * WRITE, or none set, to the primary.
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    private static final ThreadLocal<DynamicDataSourceGlobal> HOLDER = new ThreadLocal<>();

    public DynamicDataSource(DataSource writeDataSource, DataSource readDataSource) {
        Map<Object, Object> targets = new HashMap<>();
        targets.put(DynamicDataSourceGlobal.WRITE, writeDataSource);
        targets.put(DynamicDataSourceGlobal.READ, readDataSource);
        setTargetDataSources(targets);
        // This default serves a null lookup key, which is what the router sees whenever the thread
        // has no choice set.
        setDefaultTargetDataSource(writeDataSource);
    }

    public static DynamicDataSourceGlobal getDataSource() {
        return HOLDER.get();
    }

    /**
     * A null value clears the thread's choice, so the primary is used.
     */
    public static void setDataSource(DynamicDataSourceGlobal dataSource) {
        if (dataSource == null) {
            HOLDER.remove();
        } else {
            HOLDER.set(dataSource);
        }
    }

    @Override
    protected Object determineCurrentLookupKey() {
        // When this returns null, AbstractRoutingDataSource falls back to the default target,
        // which is the primary.
        return HOLDER.get();
    }
}
