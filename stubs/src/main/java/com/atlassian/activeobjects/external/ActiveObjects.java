// Stand-in for the Confluence host: its ActiveObjects service, handing on to a real
// net.java.ao.EntityManager on an embedded H2 database, with the host's table and column naming.
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.DefaultSchemaConfiguration;
import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianSequenceNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.atlassian.AtlassianTriggerNameConverter;
import net.java.ao.atlassian.AtlassianUniqueNameConverter;
import net.java.ao.db.H2DatabaseProvider;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.IndexNameConverter;
import net.java.ao.schema.NameConverters;
import net.java.ao.schema.SequenceNameConverter;
import net.java.ao.schema.TableNameConverter;
import net.java.ao.schema.TriggerNameConverter;
import net.java.ao.schema.UniqueNameConverter;
import net.java.ao.schema.info.CachingEntityInfoResolverFactory;
import net.java.ao.schema.info.EntityInfoResolverFactory;
import org.h2.jdbcx.JdbcConnectionPool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.SQLException;

/**
 * The host's ActiveObjects is an interface that a plugin receives from the host; here it is a
 * class built from a JDBC URL and a table prefix.
 */
public class ActiveObjects {
    private final EntityManager entityManager;

    /** Opens the H2 database at that JDBC URL; every table is named with the given prefix. */
    public ActiveObjects(String jdbcUrl, String tablePrefix) {
        JdbcConnectionPool pool = JdbcConnectionPool.create(jdbcUrl, "sa", "");
        DisposableDataSource dataSource = (DisposableDataSource) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DisposableDataSource.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispose")) {
                        pool.dispose();
                        return null;
                    }
                    try {
                        return method.invoke(pool, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        NameConverters names = new NameConverters() {
            private final TableNameConverter tables = new AtlassianTableNameConverter(name -> tablePrefix + name);
            private final FieldNameConverter fields = new AtlassianFieldNameConverter();
            public TableNameConverter getTableNameConverter() { return tables; }
            public FieldNameConverter getFieldNameConverter() { return fields; }
            public SequenceNameConverter getSequenceNameConverter() { return new AtlassianSequenceNameConverter(); }
            public TriggerNameConverter getTriggerNameConverter() { return new AtlassianTriggerNameConverter(); }
            public IndexNameConverter getIndexNameConverter() { return new AtlassianIndexNameConverter(); }
            public UniqueNameConverter getUniqueNameConverter() { return new AtlassianUniqueNameConverter(); }
        };
        entityManager = new EntityManager(new H2DatabaseProvider(dataSource), new EntityManagerConfiguration() {
            public boolean useWeakCache() { return false; }
            public NameConverters getNameConverters() { return names; }
            public SchemaConfiguration getSchemaConfiguration() { return new DefaultSchemaConfiguration(); }
            public EntityInfoResolverFactory getEntityInfoResolverFactory() { return new CachingEntityInfoResolverFactory(); }
        });
    }

    /** Creates or updates the tables of these entities, as the host does for a plugin's ao module. */
    @SafeVarargs
    public final void migrate(Class<? extends RawEntity<?>>... entities) {
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            // In every method here, a SQLException surfaces as IllegalStateException; the host's
            // ActiveObjects wraps it in its own runtime exception type instead.
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters) {
        try {
            return entityManager.deleteWithSQL(type, criteria, parameters);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the database, as the host does when it stops. */
    public void dispose() {
        entityManager.getProvider().dispose();
    }
}
