package org.garlatro.cloud.auth.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.garlatro.cloud.common.base.CommonCode;
import org.garlatro.cloud.common.exception.ApiException;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

class MyAuthenticationProviderTest {

    @Test
    void logsInAndRejectsWrongPasswordUnknownUserAndDisabledAccount() {
        BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
        Map<String, UserDetailsBO> users = new HashMap<>();
        users.put("alice", new UserDetailsBO("alice", encoder.encode("secret"), true));
        users.put("bob", new UserDetailsBO("bob", encoder.encode("secret"), false));
        MyAuthenticationProvider provider = new MyAuthenticationProvider();
        provider.setPasswordEncoder(encoder);
        provider.setBizUserService(name -> Optional.ofNullable(users.get(name))
                .orElseThrow(() -> new UsernameNotFoundException(name)));
        ProviderManager manager = new ProviderManager(provider);

        Authentication result = manager.authenticate(new UsernamePasswordAuthenticationToken("alice", "secret"));
        assertTrue(result.isAuthenticated());
        assertEquals("alice", result.getName());

        String[][] failures = {{"alice", "wrong", "账号或密码错误"}, {"nobody", "secret", "账号或密码错误"},
                {"bob", "secret", "该账户已被禁用"}};
        for (String[] failure : failures) {
            ApiException e = assertThrows(ApiException.class,
                    () -> manager.authenticate(new UsernamePasswordAuthenticationToken(failure[0], failure[1])));
            assertEquals(CommonCode.UNAUTHORIZED, e.getCode());
            assertEquals(failure[2], e.getMessage());
        }
    }
}
