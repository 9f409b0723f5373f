/*
 * Declares a method annotation kept at runtime, carrying a lock key plus optional service id, lock
 * type and two timeouts.
 */
package org.garlatro.cloud.redis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.garlatro.cloud.redis.base.LockType;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedisLock {
    /**
     * The only element without a default, so every use must supply it.
     */
    String lockKey();
    String serviceId() default "";
    LockType lockType() default LockType.BLOCK;
    long timeout() default 300;
    long unlockTimeout() default 15;
}
