/*
 * Connection settings that RedissonDLockService.init reads; each injected field has a property
 * default, so an empty configuration gives one server, database 0 and no password.
 */
package org.garlatro.cloud.dlock.config;

import lombok.Data;
import org.garlatro.cloud.dlock.enums.RedisType;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Redis分布式锁配置；address 为一个或多个 redis:// 地址，逗号分隔
 */
@Configuration
@Data
public class RedisDistributedLockConfig implements DistributedLockConfig {
    /**
     * The initializer also covers instances made with new outside Spring, as the tests do.
     */
    @Value("${garlatro.dlock.redis_type:SINGLE_SERVER}")
    private RedisType redisType = RedisType.SINGLE_SERVER;
    @Value("${garlatro.dlock.address:redis://localhost:6379}")
    private String address;
    @Value("${garlatro.dlock.password:#{null}}")
    private String password;
    @Value("${garlatro.dlock.database:0}")
    private int database;
    @Value("${garlatro.dlock.master_name:#{null}}")
    private String masterName;
}
