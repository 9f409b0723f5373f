package org.garlatro.cloud.auth.base;

import java.util.Collection;
import java.util.Collections;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * MyUserDetailsService 返回的用户信息；账户不过期、不锁定
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserDetailsBO implements UserDetails {
    private String username;
    /**
     * 已编码的密码
     */
    private String password;
    private boolean enabled;

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return Collections.emptyList();
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }
}
