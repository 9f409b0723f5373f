/*
 * One ReentrantLock per key in a map; holds are reentrant, so a thread that takes a key twice must
 * unLock it twice before another thread can take it.
 */
package org.garlatro.cloud.dlock.service.redis;

import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.locks.ReentrantLock;

import org.garlatro.cloud.dlock.config.DistributedLockConfig;
import org.garlatro.cloud.dlock.exception.LockException;

/**
 * 单JVM内的锁，不连服务器，不强制租期
 */
public class MockRedisDLockService extends AbstractRedisDLockService {

    private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    @Override
    public void init(DistributedLockConfig distributedLockConfig) {
    }

    @Override
    protected ReentrantLock getLock(String key, boolean fair) {
        // fair only matters when the key's lock is first created; later calls reuse that lock
        // whatever flag they pass.
        return locks.computeIfAbsent(key, k -> new ReentrantLock(fair));
    }

    @Override
    public boolean tryLock(String key, long waitTime, long releaseTime, boolean fair) {
        try {
            return getLock(key, fair).tryLock(waitTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports the key as not acquired.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void unLock(String key) throws LockException {
        ReentrantLock lock = locks.get(key);
        if (lock == null || !lock.isHeldByCurrentThread()) {
            throw new LockException("lock [" + key + "] is not held by the current thread");
        }
        lock.unlock();
    }

    @Override
    public void fullyUnLock(String key) {
        // Removing first means the next getLock builds a fresh lock even if another thread still
        // holds the old one; the loop drops every reentrant hold of the current thread.
        ReentrantLock lock = locks.remove(key);
        while (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
