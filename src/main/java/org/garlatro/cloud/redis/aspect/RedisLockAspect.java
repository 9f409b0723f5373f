/*
 * Claims a Redis key with set-if-absent and an expiry of unlockTimeout, retrying every 100 ms
 * until timeout runs out unless lockType is UNBLOCK, then runs the method and frees the key only
 * if it still holds this call's random token.
 */
package org.garlatro.cloud.redis.aspect;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.*;
import org.garlatro.cloud.redis.annotation.RedisLock;
import org.garlatro.cloud.redis.base.LockType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

/**
 * Redis锁切面，时间单位为秒
 */
@Aspect
@Component
public class RedisLockAspect {

    /**
     * Compare and delete in one script, so a key that expired and was taken by another caller
     * survives this caller's release.
     */
    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Around("@annotation(redisLock)")
    public Object around(ProceedingJoinPoint joinPoint, RedisLock redisLock) throws Throwable {
        // serviceId "test" and lockKey "job" give "test:job"; an empty serviceId leaves the bare
        // lockKey.
        String key = redisLock.serviceId().isEmpty() ? redisLock.lockKey() : redisLock.serviceId() + ":" + redisLock.lockKey();
        String value = UUID.randomUUID().toString();
        // E.g. timeout 3 sets a deadline 3000 ms ahead, about 30 attempts.
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(redisLock.timeout());
        // A null reply counts as not acquired.
        while (!Boolean.TRUE.equals(stringRedisTemplate.opsForValue()
                .setIfAbsent(key, value, redisLock.unlockTimeout(), TimeUnit.SECONDS))) {
            if (redisLock.lockType() == LockType.UNBLOCK || System.currentTimeMillis() >= deadline) {
                throw new IllegalStateException("lock [" + key + "] is not acquired");
            }
            Thread.sleep(100);
        }
        try {
            return joinPoint.proceed();
        } finally {
            stringRedisTemplate.execute(UNLOCK, Collections.singletonList(key), value);
        }
    }
}
