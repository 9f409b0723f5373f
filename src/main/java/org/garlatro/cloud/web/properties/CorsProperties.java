/*
 * Spring configuration bean holding CORS settings read from garlatro.cors properties, with Lombok
 * generating accessors.
 */
package org.garlatro.cloud.web.properties;

import java.util.List;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * @program: garlatro
 * @description: 跨域配置
 **/
@Configuration
@Data
public class CorsProperties {
    /**
     * Defaults to true when the property is unset.
     */
    @Value("${garlatro.cors.enable:true}")
    private boolean enable;
    /**
     * When unset, origins default to "*".
     */
    @Value("${garlatro.cors.allowed_origins:*}")
    private List<String> allowedOrigins;
    /**
     * When unset, headers default to "*".
     */
    @Value("${garlatro.cors.allowed_headers:*}")
    private List<String> allowedHeaders;
}
