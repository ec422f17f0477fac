/*
 * Distributed lock on Redis. A lock is a key built from the lock name, created only when absent
 * and given a millisecond expiry. It lasts until it is deleted or expires. The acquire methods
 * retry that create until it succeeds or the wait runs out, then return true or false. Release
 * either deletes the key outright or, through a Lua script, deletes it only while its value still
 * equals the caller's lock id, so getLockId, the id-taking tryLock and the id-taking releaseLock
 * are meant to be used together.
 */
package com.common.framework.lock.impl;

import com.common.framework.core.RedisAction;
import com.common.framework.lock.DistributedLocks;
import com.common.framework.lock.LocksTypeEnum;
import com.common.framework.utils.RedisUtils;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * 基于Redis缓存服务器的分布式锁，用于分布式并发控制<br>
 * 分布式锁使用key来判断是否有效,DEFAULT_TIMEOUT的值表示锁的有效期,单位是毫秒
 */
public class RedisDistributedLocks implements DistributedLocks {

	private static final Logger logger = LoggerFactory.getLogger(RedisDistributedLocks.class);

	/**
	 *缓存工具
	 */
	private RedisUtils redisutils;

	/**
	 * redis中加锁方法中使用的几个参数
	 */
	private static final String LOCK_SUCCESS = "OK";
	private static final String SET_IF_NOT_EXIST = "NX";
	private static final String SET_WITH_EXPIRE_TIME = "PX";
	/**
	 * The script replies with the number of keys it deleted, and Jedis returns that integer as a
	 * Long, so equality with 1L means the caller's id matched and the key is gone.
	 */
	private static final Long RELEASE_SUCCESS = 1L;
	/**
	 * Local lock taken by the three-argument tryLock before it polls Redis, and released in its
	 * finally block only when it was acquired.
	 */
	private ReentrantLock reentrantLock = new ReentrantLock();

	public RedisDistributedLocks(RedisUtils redisutils) {
		this.redisutils = redisutils;
	}

	/**
	 * 获取分布式锁名后再尝试获取分布式锁
	 * 
	 * @param lockName
	 * @return true 获取成功；false 获取失败
	 */
	@Override
	public boolean tryLock(String lockName) {
		/*
		 * 超时时间, 上锁后超过此时间则自动释放锁
		 */
		int timeout = DEFAULT_TIMEOUT;
		// Example: waits up to 2000 ms and gives the key a 2000 ms expiry, retrying every 200 ms,
		// so about ten attempts.
		return tryLock(lockName, timeout, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean tryLock(String lockName, int timeout, TimeUnit timeUnit) {
		boolean locked = false;
		try {
			locked = reentrantLock.tryLock(timeout, timeUnit);
			// The Redis wait window starts only after the local lock wait, so one call can take up
			// to about twice the timeout.
			long nano = System.nanoTime();
			// For lockName order the key is distributed:redis:locks:order, and the stored value is
			// the lock name itself, so the id-taking releaseLock frees it only when the id equals
			// lockName.
			String redisLockName = getDistributedLocksName(lockName, LocksTypeEnum.REDIS_LOCKS);
			do {
			  /*
		       * 将key作为锁的缓存，查找是否存在，不存在就保存，此方法返回值为null表示已经存在,OK表示保存成功
		       */
				logger.debug("try lock key ={} ", lockName);
				// SET NX PX saves the key and its expiry, in milliseconds, as one command.
				String lockResult = redisutils.set(redisLockName, lockName, SET_IF_NOT_EXIST, SET_WITH_EXPIRE_TIME, timeUnit.toMillis(timeout));
				if (LOCK_SUCCESS.equals(lockResult)) {
					logger.debug("get lock, key: " + lockName + " , expire in " + timeout + " seconds.");
					return Boolean.TRUE;
				} else if (logger.isDebugEnabled()) {
					// 返回键key的信息
					String desc = redisutils.get(redisLockName);
					logger.debug("key: " + redisLockName + " locked by another business：" + desc);
				}
				// A zero timeout makes exactly one attempt with no sleep.
				if(timeout == 0){
					break;
				}
				Thread.sleep(200);
			} while ((System.nanoTime() - nano) < timeUnit.toNanos(timeout));
		} catch (Exception e) {
			// An interrupt or a Redis error is logged and counts as not acquired; an interrupt stays set.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			logger.error("key: ={} ", lockName, e);
		}finally {
			if (locked) {
				reentrantLock.unlock();
			}
		}
		return Boolean.FALSE;
	}

	/*
	* 在超时前循环以 SET NX EX 尝试加锁
	* @param lockName
	* @param lockId
	* @param timeout
	* @param timeUnit
	* @return
	*/
	@Override
	public boolean tryLock(String lockName, String lockId, int timeout, TimeUnit timeUnit) {
		try {
			long nano = System.nanoTime();
			final String redisLockName = getDistributedLocksName(lockName, LocksTypeEnum.REDIS_LOCKS);
			String resultOk ="nil";
			do {
				// SET NX PX sets the value and the expiry, in milliseconds, atomically.
				resultOk = redisutils.set(redisLockName, lockId, SET_IF_NOT_EXIST, SET_WITH_EXPIRE_TIME, timeUnit.toMillis(timeout));
				logger.debug("lockName ={} ,lockId={}, result={}",lockName,lockId,resultOk);
				if (LOCK_SUCCESS.equals(resultOk)) {
					return Boolean.TRUE;
				} else if (logger.isDebugEnabled()) {
					// 返回键key的信息
					String desc = redisutils.get(redisLockName);
					logger.debug("key: " + redisLockName + " locked by another business：" + desc);
				}
				// This loop retries every 20 ms and has no zero-timeout exit, so a zero timeout
				// still makes one attempt followed by one 20 ms sleep.
				Thread.sleep(20);
			} while ((System.nanoTime() - nano) < timeUnit.toNanos(timeout));
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			logger.error("key: ={} ", lockName, e);
			return Boolean.FALSE;
		}
		return Boolean.FALSE;
	}

	/**
	 * 获取分布式锁名后再尝试获取分布式锁
	 * 
	 * @param lockName
	 *            锁名
	 * @return true获取分布式锁 ； false为获取分布式锁失败
	 */
	@Override
	public boolean tryLock(String lockName,String lockId) {
		// Example: a 2-second wait and a 2000 ms key expiry, retried every 20 ms, so about a
		// hundred attempts.
		return tryLock(lockName,lockId,2, TimeUnit.SECONDS);
	}

	/**
	 * 直接删除原有锁,解除占用
	 * 
	 * @param lockName
	 *            锁名
	 */
	@Override
	public void releaseLock(String lockName) {

		String redisLockName = getDistributedLocksName(lockName, LocksTypeEnum.REDIS_LOCKS);
		// Deletes the key no matter which caller set it, so it can free a lock held by someone
		// else.
		redisutils.del(redisLockName);
	}


	/**
	 * 解锁
	 * @param lockName 锁key
	 * @param lockId 锁值
	 * @return 释放结果
	 */
	@Override
	public boolean releaseLock(String lockName,String lockId) {
		final String redisLockName = getDistributedLocksName(lockName, LocksTypeEnum.REDIS_LOCKS);
		//lua脚本
		final String script = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
		Object result = redisutils.execute(new RedisAction<Object>(){
			@Override
			public Object doAction(Jedis jedis) {
				return jedis.eval(script, Collections.singletonList(redisLockName),Collections.singletonList(lockId));
			}
		});
		logger.debug("lockName ={} ,lockId={}, result={}",lockName,lockId,result);
		if (RELEASE_SUCCESS.equals(result)) {
			return true;
		}
		return false;
	}

	@Override
	public String getLockId() {
		// Returns a fresh random UUID on each call; pass the same id to tryLock and then to
		// releaseLock.
		return UUID.randomUUID().toString();
	}

	public RedisUtils getRedisutils() {
		return redisutils;
	}

	public void setRedisutils(RedisUtils redisutils) {
		this.redisutils = redisutils;
	}

}
