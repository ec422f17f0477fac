/*
 * Runs the BaseService CRUD operations for User against an in-memory H2 database through a MyBatis
 * session built without Spring. Each test gets a freshly dropped and recreated user_info table, an
 * autocommitting session and a new UserServiceImpl over that session's mapper, and the session is
 * closed afterwards.
 */
package com.common.framework.base.crud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.common.framework.base.BaseService;
import com.common.framework.base.test.BaseTestImpl;
import com.common.framework.pagination.Pager;

import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A caller's CRUD test on the library's scaffold: BaseServiceImpl over a MyBatis mapper on H2.
 */
public class UserCrudTest extends BaseTestImpl {

    /**
     * Built once per class; DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no
     * connection is open.
     */
    private static final SqlSessionFactory FACTORY;

    static {
        Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(),
                new UnpooledDataSource("org.h2.Driver", "jdbc:h2:mem:crud;DB_CLOSE_DELAY=-1", "sa", "")));
        configuration.addMapper(UserMapper.class);
        FACTORY = new SqlSessionFactoryBuilder().build(configuration);
    }

    private SqlSession session;
    private BaseService<User> userService;

    @Before
    @Override
    public void setUp() {
        // Autocommit, so each insert, update and delete is committed without a call to commit.
        session = FACTORY.openSession(true);
        try (Statement statement = session.getConnection().createStatement()) {
            // Recreating the table resets the AUTO_INCREMENT ids and drops rows left by an earlier
            // test, so counts start from zero.
            statement.execute("DROP TABLE IF EXISTS user_info");
            statement.execute("CREATE TABLE user_info (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), age INT)");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        userService = new UserServiceImpl(session.getMapper(UserMapper.class));
    }

    @After
    public void closeSession() {
        session.close();
    }

    @Test
    @Override
    public void testAdd() {
        User user = new User("ann", 30);
        // add returns the affected row count and writes the generated key back into the bean.
        assertEquals(1, userService.add(user));
        assertNotNull(user.getId());
        assertEquals(2, userService.addBatch(Arrays.asList(new User("bob", 31), new User("cid", 32))));
        // A User with every field null filters nothing, so all three rows are counted.
        assertEquals(3, userService.queryCount(new User()));
        logger.info("added {}", user);
    }

    @Test
    @Override
    public void testDelete() {
        User ann = new User("ann", 30);
        userService.add(ann);
        userService.addBatch(Arrays.asList(new User("bob", 31), new User("bob", 40), new User("cid", 32)));
        assertEquals(1, userService.deleteById(ann.getId()));
        assertNull(userService.getById(ann.getId()));
        // Only name is set, so both bob rows go whatever their age, and cid is what remains.
        assertEquals(2, userService.deleteBySelective(new User("bob", null)));
        assertEquals(1, userService.queryCount(new User()));
    }

    @Test
    @Override
    public void testUpdate() {
        User user = new User("ann", 30);
        userService.add(user);
        user.setName("anna");
        user.setAge(null);
        // update writes every field, so the null age is stored as null; updateBySelective below
        // changes only the non-null age and keeps the name.
        assertEquals(1, userService.update(user));
        // withoutId lets the expected User, whose id is null, equal the loaded row.
        assertEquals(new User("anna", null), withoutId(userService.getById(user.getId())));

        User change = new User(null, 41);
        change.setId(user.getId());
        assertEquals(1, userService.updateBySelective(change));
        assertEquals(new User("anna", 41), withoutId(userService.getById(user.getId())));
    }

    @Test
    @Override
    public void testQueryList() {
        userService.addBatch(Arrays.asList(new User("a", 20), new User("b", 20), new User("c", 20),
                new User("d", 20), new User("e", 20), new User("x", 99)));
        // Pager(2, 2) has offset 2, so of the five age-20 rows in insertion order a and b are
        // skipped and c and d are returned; x never matches the filter.
        List<User> page = userService.queryList(new User(null, 20), new Pager(2, 2));
        assertEquals(2, page.size());
        assertEquals("c", page.get(0).getName());
        assertEquals("d", page.get(1).getName());
        assertEquals(5, userService.queryCount(new User(null, 20)));
        logger.info("second page {}", page);
    }

    @Test
    @Override
    public void testGetById() {
        User user = new User("ann", 30);
        userService.add(user);
        userService.add(new User("bob", 31));
        // equals covers id, name and age, so the loaded row must match the bean that add filled
        // in.
        assertEquals(user, userService.getById(user.getId()));
        assertEquals(user, userService.getOneBySelective(new User("ann", null)));
    }

    private static User withoutId(User user) {
        user.setId(null);
        return user;
    }
}
