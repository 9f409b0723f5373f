/*
 * Selects the lock service the factory builds; each carries a description.
 */
package org.garlatro.cloud.dlock.enums;

public enum LockServiceType {

    REDIS("redis分布式锁服务"), MOCK("mock分布式锁服务");

    private String desc;

    LockServiceType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
