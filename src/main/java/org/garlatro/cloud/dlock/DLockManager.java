package org.garlatro.cloud.dlock;

import org.garlatro.cloud.dlock.exception.LockException;

/**
 * Every tryLock reports the outcome as a boolean and declares no checked exception; only unLock
 * signals failure, through LockException.
 */
public interface DLockManager {

    /**
     * 尝试获取锁,不等待锁，如果没有获取到锁立即返回false,如果获取到返回true,
     * @param key
     * @return
     */
    boolean tryLock(String key);

    /**
     * 尝试获取锁,如果没有获取到锁，在指定时间内等待锁，
     * 如果超过该时间仍未获取到,返回false,如果获取到返回true
     * @param key
     * @param waitTime
     * @return
     */
    boolean tryLock(String key,long waitTime);

    /**
     * 尝试获取锁,如果没有获取到锁，在指定时间内等待锁，
     * 如果超过该时间仍未获取到,返回false
     * ,如果获取到返回true,并且在指定时间后
     * 释放锁
     * @param key
     * @param waitTime
     * @param releaseTime
     * @return
     */
    boolean tryLock(String key, long waitTime, long releaseTime);

    /**
     * 尝试获取锁,如果没有获取到锁，在指定时间内等待锁，
     * 如果超过该时间仍未获取到,返回false
     * ,如果获取到返回true,并且在指定时间后
     * 释放锁,如果是公平锁会根据请求加锁的顺序获取锁
     * @param key
     * @param waitTime
     * @param releaseTime
     * @param fair
     * @return
     */
    boolean tryLock(String key, long waitTime, long releaseTime,boolean fair);

    /**
     * 释放锁
     * @param key
     * @throws LockException
     */
    void unLock(String key) throws LockException;
}
