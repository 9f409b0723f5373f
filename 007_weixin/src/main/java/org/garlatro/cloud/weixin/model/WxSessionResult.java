package org.garlatro.cloud.weixin.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxSessionResult {
    /**
     * 用户openid
     */
    private String openId;
    /**
     * 会话密钥
     */
    private String sessionKey;
    /**
     * 用户unionid
     */
    private String unionId;
}
