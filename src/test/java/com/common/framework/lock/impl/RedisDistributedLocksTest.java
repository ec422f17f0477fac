/*
 * Checks RedisDistributedLocks against a live Redis by reading its keys directly through the same
 * pool. A lock is the key KEY plus its name and expires after the time argument. The key holds the
 * owner id, or the name itself for the no-owner overloads. Keys are deleted after each test so
 * that no lock carries over.
 */
package com.common.framework.lock.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.common.framework.lock.LocksTypeEnum;
import com.common.framework.utils.RedisUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * RedisDistributedLocks over RedisUtils on the Redis server at localhost:6379.
 */
public class RedisDistributedLocksTest {

    /**
     * Prefix that getDistributedLocksName gives REDIS_LOCKS names, as lockNames asserts.
     */
    private static final String KEY = "distributed:redis:locks:";

    private static JedisPool pool;
    private static RedisDistributedLocks locks;

    @BeforeClass
    public static void connect() {
        pool = new JedisPool("localhost", 6379);
        locks = new RedisDistributedLocks(new RedisUtils(pool));
    }

    @After
    public void removeKeys() {
        try (Jedis jedis = pool.getResource()) {
            // Deleting absent keys is harmless, so every test's key can be listed here.
            jedis.del(KEY + "test-owner", KEY + "test-default", KEY + "test-plain");
        }
    }

    @AfterClass
    public static void close() {
        pool.close();
    }

    @Test
    public void lockWithOwnerCheck() {
        String id = locks.getLockId();
        String other = locks.getLockId();
        assertNotEquals(id, other);
        assertTrue(locks.tryLock("test-owner", id, 5, TimeUnit.SECONDS));
        try (Jedis jedis = pool.getResource()) {
            assertEquals(id, jedis.get(KEY + "test-owner"));
            long ttl = jedis.ttl(KEY + "test-owner");
            // TTL is in whole seconds, so a 5-second lock reads between 1 and 5.
            assertTrue("ttl " + ttl, ttl > 0 && ttl <= 5);

            long start = System.nanoTime();
            assertFalse(locks.tryLock("test-owner", other, 1, TimeUnit.SECONDS));
            // A contended attempt waits out its full timeout, at least 1000 ms here, before
            // returning false.
            assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1000));

            // Releasing with the wrong owner id fails and leaves the holder's value in place.
            assertFalse(locks.releaseLock("test-owner", other));
            assertEquals(id, jedis.get(KEY + "test-owner"));
            assertTrue(locks.releaseLock("test-owner", id));
            assertFalse(jedis.exists(KEY + "test-owner"));
            assertTrue(locks.tryLock("test-owner", other, 1, TimeUnit.SECONDS));
            assertTrue(locks.releaseLock("test-owner", other));
            // Expiry follows sub-second times too: 500 ms gives a PTTL of at most 500.
            assertTrue(locks.tryLock("test-owner", id, 500, TimeUnit.MILLISECONDS));
            ttl = jedis.pttl(KEY + "test-owner");
            assertTrue("pttl " + ttl, ttl > 0 && ttl <= 500);
        }
    }

    @Test
    public void defaultLockExpiresAfterTwoSeconds() {
        assertTrue(locks.tryLock("test-default", locks.getLockId()));
        try (Jedis jedis = pool.getResource()) {
            long ttl = jedis.pttl(KEY + "test-default");
            // With no time given the lock expires after two seconds; the lower bound of 1000
            // allows for time spent before the read.
            assertTrue("pttl " + ttl, ttl > 1000 && ttl <= 2000);
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void plainLockAndRelease() {
        assertTrue(locks.tryLock("test-plain"));
        try (Jedis jedis = pool.getResource()) {
            // Without an owner id the stored value is the lock name.
            assertEquals("test-plain", jedis.get(KEY + "test-plain"));
            long ttl = jedis.ttl(KEY + "test-plain");
            assertTrue("ttl " + ttl, ttl > 0 && ttl <= 2);
            // A zero timeout fails at once while the lock is held.
            assertFalse(locks.tryLock("test-plain", 0, TimeUnit.SECONDS));
            locks.releaseLock("test-plain");
            assertFalse(jedis.exists(KEY + "test-plain"));
            assertTrue(locks.tryLock("test-plain", 3, TimeUnit.SECONDS));
            ttl = jedis.ttl(KEY + "test-plain");
            // Above 2, so the 3-second time replaced the two-second default.
            assertTrue("ttl " + ttl, ttl > 2 && ttl <= 3);
            locks.releaseLock("test-plain");
            assertTrue(locks.tryLock("test-plain", 500, TimeUnit.MILLISECONDS));
            ttl = jedis.pttl(KEY + "test-plain");
            assertTrue("pttl " + ttl, ttl > 0 && ttl <= 500);
        }
    }

    /**
     * Passes only if both name assertions hold and the null type then throws
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void lockNames() {
        assertEquals(KEY + "order", locks.getDistributedLocksName("order", LocksTypeEnum.REDIS_LOCKS));
        assertEquals("/distributed/zook/locks/order", locks.getDistributedLocksName("order", LocksTypeEnum.ZK_LOCKS));
        locks.getDistributedLocksName("order", null);
    }
}
