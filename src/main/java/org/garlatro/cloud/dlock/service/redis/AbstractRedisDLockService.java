/*
 * Subclasses supply getLock and the four-argument tryLock; every other lock and tryLock overload
 * here funnels into those two.
 */
package org.garlatro.cloud.dlock.service.redis;

import java.util.concurrent.locks.Lock;

import org.garlatro.cloud.dlock.DLockManager;
import org.garlatro.cloud.dlock.constant.LockConstant;
import org.garlatro.cloud.dlock.exception.LockException;
import org.garlatro.cloud.dlock.service.DLockService;

/**
 * The shorter overloads take LockConstant's defaults and are not fair.
 */
public abstract class AbstractRedisDLockService implements DLockService, DLockManager {

    /**
     * Returns the lock object for a key; fair asks for waiters to be served in request order.
     */
    protected abstract Lock getLock(String key, boolean fair);

    @Override
    public void lock(String key, boolean fair) {
        // Blocks without timeout until the lock is granted, passing no lease.
        getLock(key, fair).lock();
    }

    @Override
    public void lock(String key) throws LockException {
        lock(key, false);
    }

    @Override
    public boolean tryLock(String key) {
        // Zero wait: returns false at once when another holder has the key.
        return tryLock(key, 0L);
    }

    @Override
    public boolean tryLock(String key, long waitTime) {
        return tryLock(key, waitTime, LockConstant.DEFAULT_LOCK_RELEASE_TIME);
    }

    @Override
    public boolean tryLock(String key, long waitTime, long releaseTime) {
        return tryLock(key, waitTime, releaseTime, false);
    }
}
