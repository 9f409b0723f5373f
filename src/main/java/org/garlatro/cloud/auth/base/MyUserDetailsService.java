/*
 * Narrows Spring's UserDetailsService so implementations return UserDetailsBO, which
 * MyAuthenticationProvider loads by user name and checks.
 */
package org.garlatro.cloud.auth.base;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * 业务代码实现此接口，查询出用户信息
 */
public interface MyUserDetailsService extends UserDetailsService {
    @Override
    UserDetailsBO loadUserByUsername(String username) throws UsernameNotFoundException;
}
