/*
 * Lock backends; getDistributedLocksName builds a Redis key for one and a ZooKeeper path for the
 * other.
 */
package com.common.framework.lock;

/**
 * 分布式锁 类型
 */
public enum  LocksTypeEnum {

    REDIS_LOCKS,

    ZK_LOCKS

}
