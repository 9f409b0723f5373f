/*
 * Marks a method for distributed locking through runtime-visible metadata: which lock service
 * backs it, the lock name, and how long to wait for and hold the lock.
 */
package org.garlatro.cloud.dlock.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.garlatro.cloud.dlock.constant.LockConstant;
import org.garlatro.cloud.dlock.enums.LockServiceType;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface DistributedLock {

    LockServiceType serviceType() default LockServiceType.REDIS;

    /**
     * Required; it has no default.
     */
    String lockName();

    /**
     * Defaults come from LockConstant.
     */
    long waitTime() default LockConstant.DEFAULT_LOCK_WAIT_TIME;

    long releaseTime() default LockConstant.DEFAULT_LOCK_RELEASE_TIME;
}
