package org.garlatro.cloud.dlock.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.garlatro.cloud.dlock.annotation.DistributedLock;
import org.garlatro.cloud.dlock.exception.LockException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

@SpringBootTest
@Import(DistributedLockAspectTest.Orders.class)
class DistributedLockAspectTest {

    static class Orders {
        @DistributedLock(lockName = "'order:' + orderId", waitTime = 300)
        public long pay(long orderId, CountDownLatch entered, CountDownLatch release) throws Exception {
            entered.countDown();
            release.await();
            return orderId;
        }
    }

    @Autowired
    Orders orders;

    @Test
    void keyFromArgumentsIsHeldDuringTheCall() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch open = new CountDownLatch(0);
        CompletableFuture<Long> first = CompletableFuture.supplyAsync(() -> {
            try {
                return orders.pay(1, entered, release);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        entered.await();
        assertThrows(LockException.class, () -> orders.pay(1, open, open));
        assertEquals(2, orders.pay(2, open, open));
        release.countDown();
        assertEquals(1, first.get());
        assertEquals(1, orders.pay(1, open, open));
    }
}
