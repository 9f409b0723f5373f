/*
 * openId, session key and unionId from exchanging a mini-program login code.
 */
package org.garlatro.cloud.weixin.model;

import lombok.*;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxSessionResult {
    private String openId;
    private String sessionKey;
    private String unionId;
}
