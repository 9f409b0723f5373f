package org.garlatro.cloud.dlock.factory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.garlatro.cloud.dlock.DLockManager;
import org.garlatro.cloud.dlock.config.RedisDistributedLockConfig;
import org.garlatro.cloud.dlock.enums.LockServiceType;
import org.garlatro.cloud.dlock.exception.LockException;
import org.garlatro.cloud.dlock.service.DLockService;
import org.junit.jupiter.api.Test;

class DLockServiceFactoryTest {

    static <T> T inOtherThread(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } finally {
            executor.shutdown();
        }
    }

    /** One thread holds a key, another is kept out and can't unlock it, then gets it once it is freed. */
    static void holdAndFree(DLockService service) throws Exception {
        String key = "dlock-test-" + UUID.randomUUID();
        assertTrue(service.tryLock(key, 0, 10000, false));
        assertFalse(inOtherThread(() -> service.tryLock(key, 200, 10000, false)));
        ExecutionException e = assertThrows(ExecutionException.class, () -> inOtherThread(() -> {
            service.unLock(key);
            return null;
        }));
        assertInstanceOf(LockException.class, e.getCause());
        service.unLock(key);
        assertTrue(inOtherThread(() -> service.tryLock(key, 200, 10000, true)));
    }

    @Test
    void redisServiceHoldsFreesAndLetsTheLeaseRunOut() throws Exception {
        RedisDistributedLockConfig config = new RedisDistributedLockConfig();
        config.setAddress("redis://localhost:6379");
        DLockService service = DLockServiceFactory.createDLockService(LockServiceType.REDIS, config).get();
        holdAndFree(service);

        String key = "dlock-test-" + UUID.randomUUID();
        DLockManager manager = (DLockManager) service;
        assertTrue(manager.tryLock(key, 0, 300));
        assertFalse(inOtherThread(() -> manager.tryLock(key)));
        assertTrue(inOtherThread(() -> manager.tryLock(key, 3000)));
        assertThrows(LockException.class, () -> manager.unLock(key));
    }

    @Test
    void mockServiceHoldsAndFrees() throws Exception {
        holdAndFree(DLockServiceFactory.createDLockService(LockServiceType.MOCK, new RedisDistributedLockConfig()).get());
    }

    @Test
    void nullTypeOrConfigGivesAbsent() {
        assertFalse(DLockServiceFactory.createDLockService(null, new RedisDistributedLockConfig()).isPresent());
        assertFalse(DLockServiceFactory.createDLockService(LockServiceType.MOCK, null).isPresent());
    }
}
