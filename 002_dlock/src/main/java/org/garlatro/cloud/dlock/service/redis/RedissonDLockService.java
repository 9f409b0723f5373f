package org.garlatro.cloud.dlock.service.redis;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.garlatro.cloud.dlock.config.DistributedLockConfig;
import org.garlatro.cloud.dlock.config.RedisDistributedLockConfig;
import org.garlatro.cloud.dlock.exception.LockException;
import org.redisson.Redisson;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;

/**
 * Redisson locks by key; times are milliseconds.
 */
public class RedissonDLockService extends AbstractRedisDLockService {

    private RedissonClient redissonClient;

    /**
     * Keys once locked as fair locks in this process, so that unLock frees the same kind of lock.
     */
    private final Set<String> fairKeys = ConcurrentHashMap.newKeySet();

    @Override
    public void init(DistributedLockConfig distributedLockConfig) {
        RedisDistributedLockConfig redisConfig = (RedisDistributedLockConfig) distributedLockConfig;
        String[] addresses = redisConfig.getAddress().trim().split("\\s*,\\s*");
        String password = redisConfig.getPassword();
        int database = redisConfig.getDatabase();
        Config config = new Config();
        switch (redisConfig.getRedisType()) {
            case MASTERSLAVE:
                config.useMasterSlaveServers().setMasterAddress(addresses[0])
                        .addSlaveAddress(Arrays.copyOfRange(addresses, 1, addresses.length))
                        .setDatabase(database).setPassword(password);
                break;
            case CLUSTER:
                config.useClusterServers().addNodeAddress(addresses).setPassword(password);
                break;
            case SENTINEL:
                config.useSentinelServers().setMasterName(redisConfig.getMasterName()).addSentinelAddress(addresses)
                        .setDatabase(database).setPassword(password);
                break;
            default:
                config.useSingleServer().setAddress(addresses[0]).setDatabase(database).setPassword(password);
        }
        redissonClient = Redisson.create(config);
    }

    private RLock getLock(String key) {
        return fairKeys.contains(key) ? redissonClient.getFairLock(key) : redissonClient.getLock(key);
    }

    private RLock getLock(String key, boolean fair) {
        if (fair) {
            fairKeys.add(key);
        }
        return getLock(key);
    }

    @Override
    public void lock(String key, boolean fair) {
        getLock(key, fair).lock();
    }

    @Override
    public boolean tryLock(String key, long waitTime, long releaseTime, boolean fair) {
        try {
            return getLock(key, fair).tryLock(waitTime, releaseTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void unLock(String key) throws LockException {
        RLock lock = getLock(key);
        if (!lock.isHeldByCurrentThread()) {
            throw new LockException("lock [" + key + "] is not held by the current thread");
        }
        lock.unlock();
    }

    @Override
    public void fullyUnLock(String key) {
        getLock(key).forceUnlock();
    }
}
