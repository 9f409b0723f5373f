/*
 * User fields copied from either the openId lookup or the OAuth2 code exchange.
 */
package org.garlatro.cloud.weixin.model;

import lombok.*;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxUserResult {
    private String openId;
    private String unionId;
    private String nickname;
    private String headImgUrl;
}
