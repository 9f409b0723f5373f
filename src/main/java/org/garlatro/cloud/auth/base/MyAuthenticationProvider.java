/*
 * Authenticates a user name and password inside Spring Security by loading the account through the
 * injected MyUserDetailsService and checking it. The base provider calls retrieveUser first and
 * then additionalAuthenticationChecks on the returned details. Both collaborators arrive through
 * setters and stay null until those are called, so wiring must finish before any authentication
 * runs. Every failure is an ApiException with CommonCode.UNAUTHORIZED.
 */
package org.garlatro.cloud.auth.base;

import org.garlatro.cloud.common.base.CommonCode;
import org.garlatro.cloud.common.exception.ApiException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * 自定义校验，扩展校验规则
 */
public class MyAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    private static final Logger log = LoggerFactory.getLogger(MyAuthenticationProvider.class);


    // 密码编码器
    private PasswordEncoder passwordEncoder;

    /**
     * 业务service
     */
    private MyUserDetailsService bizUserService;

    /**
     * 密码校验
     * @throws AuthenticationException
     */
    @Override
    protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authenticationToken) throws AuthenticationException {
        // 判断账户是否启用
        if (!userDetails.isEnabled())
        {
            log.error("账户已锁定");
            // The enabled test is repeated here because this method also receives details that did
            // not pass through retrieveUser, such as a user the base class served from its cache.
            throw new ApiException(CommonCode.UNAUTHORIZED,"该账户已被禁用");
        }
        // matches takes the raw credential first and the encoded value second.
        String encodedPassword = userDetails.getPassword();
        //校验密码
        if (!passwordEncoder.matches((String) authenticationToken.getCredentials(), encodedPassword))
        {
            log.error("密码错误");
            // The message matches the unknown-account message in retrieveUser, so a caller cannot
            // tell a wrong password from a missing account.
            throw new ApiException(CommonCode.UNAUTHORIZED,"账号或密码错误");
        }
    }

    /**
     * 根据用户名查询用户信息
     * @param userName
     * @param usernamePasswordAuthenticationToken
     * @throws AuthenticationException
     * @return org.springframework.security.core.userdetails.UserDetails
     */
    @Override
    protected UserDetails retrieveUser(String userName, UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken) throws AuthenticationException {
        UserDetails userDetails;
        try
        {
            // Any exception from the lookup, including UsernameNotFoundException, becomes the same
            // generic ApiException and the original cause is dropped.
            userDetails = bizUserService.loadUserByUsername(userName);
        }
        catch (Exception e)
        {
            log.error("账号不存在");
            throw new ApiException(CommonCode.UNAUTHORIZED,"账号或密码错误");
        }
        // 返回结果为空
        if (userDetails == null)
        {
            log.error("账号不存在");
            throw new ApiException(CommonCode.UNAUTHORIZED,"账号或密码错误");
        }
        // 判断账户是否启用
        else if (!userDetails.isEnabled())
        {
            log.error("账户已锁定");
            throw new ApiException(CommonCode.UNAUTHORIZED,"该账户已被禁用");
        }
        // Only a non-null, enabled user reaches this point.
        return userDetails;
    }

    /**
     * Must be set before the first authentication, or the password check fails with a
     * NullPointerException.
     */
    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    public void setBizUserService(MyUserDetailsService bizUserService) {
        this.bizUserService = bizUserService;
    }

}
