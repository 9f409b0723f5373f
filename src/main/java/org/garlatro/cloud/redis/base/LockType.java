package org.garlatro.cloud.redis.base;

/**
 * 枚举锁的算法类型
 */
public enum LockType {
    /**
     * 阻塞
     */
    BLOCK,
    /**
     * 非阻塞
     */
    UNBLOCK;
}
