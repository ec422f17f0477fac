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
        try (Jedis jedis = jedisPool.getResource()) {
            return action.doAction(jedis);
        }
    }

    public Long setnx(final String key, final String value) {
        return execute(jedis -> jedis.setnx(key, value));
    }

    public Long expire(final String key, final int seconds) {
        return execute(jedis -> jedis.expire(key, seconds));
    }

    public String get(final String key) {
        return execute(jedis -> jedis.get(key));
    }

    public Long del(final String key) {
        return execute(jedis -> jedis.del(key));
    }
}
