/*
 * Contract for a lock backend: implementations are built, then configured through init before
 * locking. tryLock reports failure through its result, while lock and unlock calls may throw
 * LockException.
 */
package org.garlatro.cloud.dlock.service;

import org.garlatro.cloud.dlock.config.DistributedLockConfig;
import org.garlatro.cloud.dlock.exception.LockException;

public interface DLockService {

    void init(DistributedLockConfig distributedLockConfig);

    void lock(String key) throws LockException;

    void lock(String key, boolean fair) throws LockException;

    boolean tryLock(String key);

    boolean tryLock( String key, long waitTime, long releaseTime,boolean fair);

    void unLock(String key) throws LockException;

    void fullyUnLock(String key) throws LockException;

}
