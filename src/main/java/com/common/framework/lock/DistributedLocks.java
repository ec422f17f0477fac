package com.common.framework.lock;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

public interface DistributedLocks {

    /**
     * Two thousand, read by implementations in milliseconds.
     */
    public static final int DEFAULT_TIMEOUT = 2000;

    public static final String REDIS_DISTRIBUTED_LOCKS = "distributed:redis:locks:{0}";

    public static final String ZOOK_DISTRIBUTED_LOCKS = "/distributed/zook/locks/{0}";

    /**
     * Builds the store key, e.g. lockName "order" gives "distributed:redis:locks:order" or
     * "/distributed/zook/locks/order". A null type throws; an unknown type returns null.
     */
    default String getDistributedLocksName(String lockName,LocksTypeEnum locksType){
        if(locksType == null){
            throw new IllegalArgumentException("locksType is not null");
        }else if(locksType == LocksTypeEnum.REDIS_LOCKS){
            return MessageFormat.format(REDIS_DISTRIBUTED_LOCKS,lockName);
        }else if(locksType == LocksTypeEnum.ZK_LOCKS){
            return MessageFormat.format(ZOOK_DISTRIBUTED_LOCKS,lockName);
        }else{
            return null;
        }
    }

    /**
     * 获取分布式锁名后再尝试获取分布式锁，默认请求获取redis分布式锁
     * @param lockName
     * @return true 获取成功；false 获取失败
     */
    @Deprecated
    public boolean tryLock(String lockName);

    /**
     * 获取分布式锁名后再尝试获取分布式锁，默认请求获取redis分布式锁
     * @param lockName
     * @param timeout 等待时长
     * @param timeUnit 等待时长单位
     * @return true 获取成功；false 获取失败
     */
    public boolean tryLock(String lockName, int timeout, TimeUnit timeUnit);

    /**
     * 获取分布式锁名后再尝试获取分布式锁，默认请求获取redis分布式锁
     * @param lockName 锁名
     * @param lockId 锁id
     * @param timeout 等待时长
     * @param timeUnit 等待时长单位
     * @return  true获取分布式锁 ； false为获取分布式锁失败
     */
    public boolean tryLock(String lockName,String lockId,int timeout,TimeUnit timeUnit);

    /**
     * 获取分布式锁名后再尝试获取分布式锁
     *@param lockName 锁名
     * @param lockId 锁id
     * @return  true获取分布式锁 ； false为获取分布式锁失败
     */
    public boolean tryLock(String lockName,String lockId);

    /**
    *@param lockName 锁key
     * @param lockId 锁值
     * @return 释放结果
     */
    public boolean releaseLock(String lockName,String lockId);

    /**
     * Each call should return a fresh value, so only the holder that set a lock can release it
     * with releaseLock(name, id).
     */
    public String getLockId();

    //删除原有锁，防止其他线程误加成功锁
    @Deprecated
    public void releaseLock(String lockName);

}
