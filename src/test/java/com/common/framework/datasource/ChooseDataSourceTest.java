/*
 * Builds a Spring context in which a Reader bean queries through DynamicDataSource over two
 * in-memory H2 databases. Each database holds a one-row table with its own name. The test asserts
 * which database answers inside and outside the annotated methods.
 */
package com.common.framework.datasource;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * A Spring context with a primary and a replica H2 database behind DynamicDataSource.
 */
public class ChooseDataSourceTest {

    /**
     * Spring proxies this bean, so the aspect runs when replica or primary is called from outside.
     * whichDatabase is unannotated and reads whatever the thread has chosen.
     */
    public static class Reader {

        private final JdbcTemplate jdbcTemplate;

        public Reader(JdbcTemplate jdbcTemplate) {
            this.jdbcTemplate = jdbcTemplate;
        }

        @ChooseDataSource(DynamicDataSourceGlobal.READ)
        public String replica() {
            return whichDatabase();
        }

        /**
         * Uses the annotation's default value, which the test expects to reach the primary.
         */
        @ChooseDataSource
        public String primary() {
            return whichDatabase();
        }

        public String whichDatabase() {
            return jdbcTemplate.queryForObject("SELECT name FROM which_db", String.class);
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    public static class Config {

        /**
         * DriverManagerDataSource opens a new connection each time, so DB_CLOSE_DELAY=-1 is what
         * keeps the data. The delete leaves exactly one row if the database already exists in this
         * JVM.
         */
        private static DataSource database(String name) {
            DataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
            jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS which_db (name VARCHAR(20))");
            jdbcTemplate.update("DELETE FROM which_db");
            jdbcTemplate.update("INSERT INTO which_db (name) VALUES (?)", name);
            return dataSource;
        }

        @Bean
        public DataSource dataSource() {
            return new DynamicDataSource(database("primary"), database("replica"));
        }

        @Bean
        public ChooseDataSourceAspect chooseDataSourceAspect() {
            return new ChooseDataSourceAspect();
        }

        @Bean
        public Reader reader(DataSource dataSource) {
            return new Reader(new JdbcTemplate(dataSource));
        }
    }

    @Test
    public void annotationSelectsTheDatabase() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
            Reader reader = context.getBean(Reader.class);
            assertEquals("replica", reader.replica());
            assertEquals("primary", reader.primary());
            // Outside any annotated call no choice is set on the thread, so the default target,
            // the primary, answers; this also shows that replica() left no choice behind.
            assertEquals("primary", reader.whichDatabase());
            assertEquals("replica", reader.replica());
        }
    }
}
