/*
 * Spring Security user with no granted authorities whose expiry and lock flags are fixed to true,
 * leaving enabled as the only status that can reject it.
 */
package org.garlatro.cloud.auth.base;

import java.util.Collections;

import org.springframework.security.core.userdetails.User;

/**
 * MyUserDetailsService 返回的用户信息：用户名、已编码的密码、是否启用；账户不过期、不锁定
 */
public class UserDetailsBO extends User {

    public UserDetailsBO(String username, String password, boolean enabled) {
        super(username, password, enabled, true, true, true, Collections.emptyList());
    }
}
