/*
 * Runs Redis work through execute, which lends a pooled Jedis to a RedisAction; set, get and del
 * are one-command actions built on it.
 */
package com.common.framework.utils;

import com.common.framework.core.RedisAction;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Redis commands over a JedisPool; each call borrows a connection and gives it back.
 */
public class RedisUtils {

    private final JedisPool jedisPool;

    public RedisUtils(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public <T> T execute(RedisAction<T> action) {
        // Closing a pooled Jedis hands it back to the pool, even when the action throws.
        try (Jedis jedis = jedisPool.getResource()) {
            return action.doAction(jedis);
        }
    }

    /**
     * The flags go straight to Redis SET: with "NX", "PX", 2000 the key is written only if absent
     * and expires after 2000 ms, and the reply is "OK", or null when NX finds the key.
     */
    public String set(final String key, final String value, final String nxxx, final String expx, final long time) {
        return execute(jedis -> jedis.set(key, value, nxxx, expx, time));
    }

    public String get(final String key) {
        return execute(jedis -> jedis.get(key));
    }

    public Long del(final String key) {
        return execute(jedis -> jedis.del(key));
    }
}
