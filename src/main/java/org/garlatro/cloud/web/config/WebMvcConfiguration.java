/*
 * supports picks handlers by ResponseResult on the method or its class, and beforeBodyWrite then
 * wraps their bodies; a body that is already a Result passes through unchanged.
 */
package org.garlatro.cloud.web.config;

import com.alibaba.fastjson.JSON;

import org.garlatro.cloud.common.base.CommonCode;
import org.garlatro.cloud.common.base.Result;
import org.garlatro.cloud.web.annotation.ResponseResult;
import org.garlatro.cloud.web.interceptor.GlobalAuthInterceptor;
import org.garlatro.cloud.web.properties.CorsProperties;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.*;
import org.springframework.http.server.*;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.config.annotation.*;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 注册全局身份认证拦截器与跨域配置，并将 @ResponseResult 标注的控制器返回值包装为 Result
 **/
@RestControllerAdvice
public class WebMvcConfiguration implements WebMvcConfigurer, ResponseBodyAdvice<Object> {
    @Autowired
    private CorsProperties corsProperties;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Created with new, so the interceptor is not a Spring bean and gets no injection.
        registry.addInterceptor(new GlobalAuthInterceptor()).addPathPatterns("/**");
    }

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        // When disabled, no mapping is added and preflight responses carry no
        // Access-Control-Allow-Origin.
        if (corsProperties.isEnable()) {
            registry.addMapping("/**")
                    .allowedOrigins(corsProperties.getAllowedOrigins().toArray(new String[0]))
                    .allowedHeaders(corsProperties.getAllowedHeaders().toArray(new String[0]));
        }
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Either level suffices: a class-level annotation wraps every handler of that class.
        return returnType.hasMethodAnnotation(ResponseResult.class)
                || returnType.getContainingClass().isAnnotationPresent(ResponseResult.class);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        if (body instanceof Result) {
            return body;
        }
        Result result = new Result(CommonCode.SUCCESS.getCode(), CommonCode.SUCCESS.getMessage(), body);
        // A String result is written by StringHttpMessageConverter, which cannot write a Result
        // object, so the Result is turned into JSON text here and the content type set to JSON;
        // "hello" becomes {"code":200,"message":"操作成功","data":"hello"}.
        if (StringHttpMessageConverter.class.isAssignableFrom(selectedConverterType)) {
            response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
            return JSON.toJSONString(result);
        }
        // Other converters serialize the Result object themselves.
        return result;
    }
}
