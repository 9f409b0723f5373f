/*
 * Settings for the public-account client (appId, secret, token) and the mini-program client; all
 * default to empty, and apiHost is shared by both clients, so tests can aim them at a local
 * server.
 */
package org.garlatro.cloud.weixin.properties;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 微信公众号与小程序配置
 **/
@Configuration
@Data
public class WxProperties {
    @Value("${garlatro.weixin.app_id:}")
    private String appId;
    @Value("${garlatro.weixin.secret:}")
    private String secret;
    @Value("${garlatro.weixin.token:}")
    private String token;
    @Value("${garlatro.weixin.mini_app_id:}")
    private String miniAppId;
    @Value("${garlatro.weixin.mini_secret:}")
    private String miniSecret;
    @Value("${garlatro.weixin.api_host:https://api.weixin.qq.com}")
    private String apiHost;
}
