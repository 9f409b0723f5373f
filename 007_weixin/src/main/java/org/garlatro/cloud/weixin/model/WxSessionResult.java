package org.garlatro.cloud.weixin.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxSessionResult {
    private String openId;
    private String sessionKey;
    private String unionId;
}
