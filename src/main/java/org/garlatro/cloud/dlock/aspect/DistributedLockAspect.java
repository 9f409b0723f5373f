/*
 * Runs each DistributedLock-annotated method only while holding a key. Parameter names are bound
 * to the call's arguments, lockName is evaluated over them through MvelUtils, and the key is
 * locked in the service for serviceType, which DLockServiceFactory creates on first use. A missing
 * service, or a key not acquired within waitTime, throws LockException before the method runs.
 */
package org.garlatro.cloud.dlock.aspect;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.*;
import org.aspectj.lang.reflect.MethodSignature;
import org.garlatro.cloud.dlock.annotation.DistributedLock;
import org.garlatro.cloud.dlock.config.DistributedLockConfig;
import org.garlatro.cloud.dlock.exception.LockException;
import org.garlatro.cloud.dlock.factory.DLockServiceFactory;
import org.garlatro.cloud.dlock.service.DLockService;
import org.garlatro.cloud.dlock.utils.MvelUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 分布式锁切面：每种服务在第一次加锁时创建
 */
@Aspect
@Component
public class DistributedLockAspect {

    private final Map<Object, DLockService> services = new ConcurrentHashMap<>();

    @Autowired
    private DistributedLockConfig distributedLockConfig;

    @Around("@annotation(distributedLock)")
    public Object around(ProceedingJoinPoint joinPoint, DistributedLock distributedLock) throws Throwable {
        String[] names = ((MethodSignature) joinPoint.getSignature()).getParameterNames();
        Map<String, Object> variables = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            // Example: pay(1, ...) with lockName "'order:' + orderId" yields orderId=1 among the
            // variables and the key "order:1".
            variables.put(names[i], joinPoint.getArgs()[i]);
        }
        String key = MvelUtils.eval(distributedLock.lockName(), variables);
        // If the factory yields nothing, computeIfAbsent stores no entry, so creation is retried
        // on the next call.
        DLockService service = services.computeIfAbsent(distributedLock.serviceType(),
                type -> DLockServiceFactory.createDLockService(distributedLock.serviceType(), distributedLockConfig).orNull());
        if (service == null) {
            throw new LockException("no lock service for [" + key + "]");
        }
        if (!service.tryLock(key, distributedLock.waitTime(), distributedLock.releaseTime(), false)) {
            throw new LockException("lock [" + key + "] is not acquired");
        }
        try {
            return joinPoint.proceed();
        } finally {
            // Freed in finally so the key is released whether the method returns or throws.
            service.unLock(key);
        }
    }
}
