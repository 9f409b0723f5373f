package org.garlatro.cloud.weixin.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxUserResult {
    /**
     * 用户openid
     */
    private String openId;
    /**
     * 用户unionid
     */
    private String unionId;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 头像
     */
    private String headImgUrl;
}
