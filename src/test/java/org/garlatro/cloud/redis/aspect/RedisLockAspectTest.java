package org.garlatro.cloud.redis.aspect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.garlatro.cloud.redis.annotation.RedisLock;
import org.garlatro.cloud.redis.base.LockType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
@Import(RedisLockAspectTest.Jobs.class)
class RedisLockAspectTest {

    static class Jobs {
        @RedisLock(serviceId = "test", lockKey = "job", unlockTimeout = 5)
        public void hold(CountDownLatch entered, CountDownLatch release) throws InterruptedException {
            entered.countDown();
            release.await();
        }

        @RedisLock(serviceId = "test", lockKey = "job", lockType = LockType.UNBLOCK)
        public void once() {
        }

        @RedisLock(serviceId = "test", lockKey = "job", timeout = 3)
        public void block() {
        }
    }

    @Autowired
    Jobs jobs;

    @Autowired
    StringRedisTemplate redis;

    @Test
    void unblockFailsAtOnceAndBlockWaitsForTheHolder() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CompletableFuture<Void> holder = CompletableFuture.runAsync(() -> {
            try {
                jobs.hold(entered, release);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        entered.await();
        long expire = redis.getExpire("test:job");
        assertTrue(expire > 0 && expire <= 5);
        assertThrows(IllegalStateException.class, jobs::once);
        CompletableFuture<Void> blocked = CompletableFuture.runAsync(jobs::block);
        Thread.sleep(300);
        assertFalse(blocked.isDone());
        release.countDown();
        holder.get();
        blocked.get();
        assertFalse(redis.hasKey("test:job"));
    }
}
