/*
 * Spring MVC interceptor whose pre-handle hook lets every request through unchecked.
 */
package org.garlatro.cloud.web.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
* @program: garlatro
* @description: 全局的统一身份认证
**/
public class GlobalAuthInterceptor implements HandlerInterceptor {
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Returning false would stop the chain; true lets the handler run.
        return true;
    }
}
