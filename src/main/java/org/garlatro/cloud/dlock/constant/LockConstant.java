/*
 * Default wait and release times used by the DistributedLock annotation.
 */
package org.garlatro.cloud.dlock.constant;

public class LockConstant {

    /**
     * 默认锁等待时间
     */
    public static final long DEFAULT_LOCK_WAIT_TIME = 1000L;

    /**
     * 默认的锁释放时间
     */
    public static final long DEFAULT_LOCK_RELEASE_TIME = 5000L;
}
