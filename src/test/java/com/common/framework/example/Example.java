/*
 * Demo run from main. It signs a parameter map with a secret, adds the sign under "sign" and
 * prints whether SignUtils accepts it. It then takes a lock in Redis on localhost, tries it again
 * as a second owner and releases it.
 */
package com.common.framework.example;

import com.common.framework.lock.impl.RedisDistributedLocks;
import com.common.framework.utils.RedisUtils;
import com.common.framework.utils.SignUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.JedisPool;

/**
 * Signs and validates a parameter map, then takes, contends for and releases a Redis lock on
 * localhost:6379.
 */
public class Example {

    public static void main(String[] args) {
        Map<String, Object> params = new TreeMap<>();
        params.put("orderId", "10086");
        params.put("amount", 1999);
        String sign = SignUtils.getSign(params, "example-key");
        System.out.println("sign: " + sign);
        params.put("sign", sign);
        System.out.println("valid: " + SignUtils.validSign(params, "example-key"));

        JedisPool pool = new JedisPool("localhost", 6379);
        try {
            RedisDistributedLocks locks = new RedisDistributedLocks(new RedisUtils(pool));
            String owner = locks.getLockId();
            System.out.println("take: " + locks.tryLock("example", owner, 5, TimeUnit.SECONDS));
            // A fresh lock id acts as another owner; the first hold is still inside its five
            // seconds when this attempt is made.
            System.out.println("second owner: " + locks.tryLock("example", locks.getLockId(), 1, TimeUnit.SECONDS));
            System.out.println("release: " + locks.releaseLock("example", owner));
        } finally {
            // Closed in finally, so the pool is shut even when a Redis call throws.
            pool.close();
        }
    }
}
