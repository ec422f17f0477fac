/*
 * Callback that receives a Jedis connection and returns a value of type T.
 */
package com.common.framework.core;

import redis.clients.jedis.Jedis;

/**
 * Redis通用操作模板
 */
public interface RedisAction<T> {
    T doAction(Jedis jedis);
}
