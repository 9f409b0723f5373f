/*
 * Names four Redis deployment modes, each with a description returned by getDesc.
 */
package org.garlatro.cloud.dlock.enums;

public enum  RedisType {

    SINGLE_SERVER("单服务模式"),MASTERSLAVE("主从模式"),CLUSTER("集群模式"),SENTINEL("哨兵模式");

    String desc;

    RedisType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
