/*
 * Marker type passed as the configuration to lock service creation and init.
 */
package org.garlatro.cloud.dlock.config;

public interface DistributedLockConfig {
}
