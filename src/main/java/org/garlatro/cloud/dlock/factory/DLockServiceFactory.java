/*
 * Builds and initialises a lock service for a given service type and config, wrapping the result
 * in a Guava Optional. Null inputs, a type with no case, or any exception during construction or
 * init all yield absent rather than throwing, so callers must check isPresent.
 */
package org.garlatro.cloud.dlock.factory;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Optional;

import org.garlatro.cloud.dlock.config.DistributedLockConfig;
import org.garlatro.cloud.dlock.enums.LockServiceType;
import org.garlatro.cloud.dlock.service.DLockService;
import org.garlatro.cloud.dlock.service.redis.AbstractRedisDLockService;
import org.garlatro.cloud.dlock.service.redis.MockRedisDLockService;
import org.garlatro.cloud.dlock.service.redis.RedissonDLockService;
import org.garlatro.cloud.dlock.utils.LoggerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DLockServiceFactory {

    private static final Logger logger = LoggerFactory.getLogger(DLockServiceFactory.class);

    public static Optional<DLockService> createDLockService(LockServiceType lockServiceType, DistributedLockConfig dLockConfig) {

        // Both are needed: the type picks the branch and the config goes to init.
        if (lockServiceType == null || dLockConfig == null) {
            LoggerUtil.error(logger, "dLockConfig or lockServiceType can not be null");
            return Optional.absent();
        }
        // Exceptions from init are caught here, so a failed setup is logged, not propagated.
        try {
            switch (lockServiceType) {
                case REDIS:
                    return Optional.of(createRedissonDLockService(dLockConfig));
                case MOCK:
                    return Optional.of(createMockDLockService(dLockConfig));
                default:
                    // Reached only by a type with no case; it logs and falls through to the absent
                    // return.
                    LoggerUtil.info(logger, "create dLock service[lockServiceType={0},distributedLockConfig={1}]", lockServiceType, JSON.toJSONString(dLockConfig));
            }
        } catch (Exception e) {
            LoggerUtil.error(logger, "[create dLock service fail[lockServiceType={0},distributedLockConfig={1}]", lockServiceType, JSON.toJSONString(dLockConfig), e);
        }
        return Optional.absent();
    }

    private static DLockService createRedissonDLockService(DistributedLockConfig distributedLockConfig) {

        DLockService dLockService = new RedissonDLockService();

        // init runs before the service is handed out, so callers receive it already configured.
        dLockService.init(distributedLockConfig);

        return dLockService;
    }

    private static DLockService createMockDLockService(DistributedLockConfig distributedLockConfig) {

        AbstractRedisDLockService dLockService = new MockRedisDLockService();

        dLockService.init(distributedLockConfig);

        return dLockService;
    }


}
