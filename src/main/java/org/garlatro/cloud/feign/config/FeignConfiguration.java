/*
 * Adds headers to outgoing Feign requests and supplies the client error decoder. When a servlet
 * request is bound to the thread, its GF_User header is copied and its XTraceId reused. Otherwise,
 * or when that header is blank, the trace id comes from the MDC or a new UUID. Every request is
 * marked with a Feign header.
 */
package org.garlatro.cloud.feign.config;

import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.codec.ErrorDecoder;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.garlatro.cloud.common.utils.StrUtils;
import org.slf4j.MDC;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Configuration
public class FeignConfiguration implements RequestInterceptor {
    @Bean
    public ErrorDecoder errorDecoder() {
        return new FeignClientErrorDecoder();
    }

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // The instanceof test yields null when no attributes are bound or they are not
        // servlet-based.
        ServletRequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes
                ? (ServletRequestAttributes) RequestContextHolder.getRequestAttributes() : null;
        if (Objects.nonNull(requestAttributes)) {
            // Make the request attributes visible to child threads
            RequestContextHolder.setRequestAttributes(requestAttributes, true);
            HttpServletRequest request = requestAttributes.getRequest();
            // A blank or absent user header is not forwarded.
            String userKey = request.getHeader("GF_User");
            if (StrUtils.isNotBlank(userKey)) {
                requestTemplate.header("GF_User", userKey);
            }
            String xTraceId = request.getHeader("XTraceId");
            if (StrUtils.isNotBlank(xTraceId)) {
                requestTemplate.header("XTraceId", xTraceId);
            } else{
                requestTemplate.header("XTraceId",getTraceId());
            }
        }else{
            // Outside a servlet request, placeholder attributes are bound, inheritable by child
            // threads.
            RequestContextHolder.setRequestAttributes(new NonWebRequestAttributes(),true);
            requestTemplate.header("XTraceId",getTraceId());
        }
        // Set in both branches.
        requestTemplate.header("Feign", "active");
    }

    // Reuses the trace id from the MDC, or creates and stores a new one
    private String getTraceId() {
        // MDC values are per thread, so calls on one thread share one id until the MDC entry is
        // removed.
        return Optional.ofNullable(MDC.get("XTraceId")).orElseGet(() -> {
            String uuid = UUID.randomUUID().toString();
            MDC.put("XTraceId", uuid);
            return uuid;
        });
    }
}
