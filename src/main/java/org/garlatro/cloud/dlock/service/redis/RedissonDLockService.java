/*
 * init turns RedisDistributedLockConfig into a Redisson client and must run before any lock call;
 * each key then maps to a Redisson lock, fair or plain. tryLock hands both wait and lease to
 * Redisson, so a held key expires by itself after releaseTime.
 */
package org.garlatro.cloud.dlock.service.redis;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.garlatro.cloud.dlock.config.*;
import org.garlatro.cloud.dlock.exception.LockException;
import org.redisson.Redisson;
import org.redisson.api.*;
import org.redisson.config.*;

/**
 * Redisson locks by key; times are milliseconds.
 */
public class RedissonDLockService extends AbstractRedisDLockService {

    private RedissonClient redissonClient;

    @Override
    public void init(DistributedLockConfig distributedLockConfig) {
        // Any other DistributedLockConfig type fails here with ClassCastException.
        RedisDistributedLockConfig redisConfig = (RedisDistributedLockConfig) distributedLockConfig;
        // Splits on commas with surrounding whitespace: "a , b" gives "a" and "b".
        String[] addresses = redisConfig.getAddress().trim().split("\\s*,\\s*");
        int database = redisConfig.getDatabase();
        Config config = new Config();
        BaseConfig<?> servers;
        switch (redisConfig.getRedisType()) {
            case MASTERSLAVE:
                // The first address is the master; the rest, possibly none, are slaves.
                servers = config.useMasterSlaveServers().setMasterAddress(addresses[0])
                        .addSlaveAddress(Arrays.copyOfRange(addresses, 1, addresses.length)).setDatabase(database);
                break;
            case CLUSTER:
                // Every address is a cluster node, and no database is set.
                servers = config.useClusterServers().addNodeAddress(addresses);
                break;
            case SENTINEL:
                servers = config.useSentinelServers().setMasterName(redisConfig.getMasterName())
                        .addSentinelAddress(addresses).setDatabase(database);
                break;
            default:
                // SINGLE_SERVER and any other type use only the first address; extra addresses are
                // ignored.
                servers = config.useSingleServer().setAddress(addresses[0]).setDatabase(database);
        }
        // Applied to whichever mode was chosen; the property default is null.
        servers.setPassword(redisConfig.getPassword());
        redissonClient = Redisson.create(config);
    }

    @Override
    protected RLock getLock(String key, boolean fair) {
        return fair ? redissonClient.getFairLock(key) : redissonClient.getLock(key);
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
        // Looks up the plain lock for the key whatever fairness it was taken with.
        RLock lock = getLock(key, false);
        if (!lock.isHeldByCurrentThread()) {
            throw new LockException("lock [" + key + "] is not held by the current thread");
        }
        lock.unlock();
    }

    @Override
    public void fullyUnLock(String key) {
        // forceUnlock frees the key no matter which thread or client holds it.
        getLock(key, false).forceUnlock();
    }
}
