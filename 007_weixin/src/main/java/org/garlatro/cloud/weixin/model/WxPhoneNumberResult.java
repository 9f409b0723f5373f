package org.garlatro.cloud.weixin.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxPhoneNumberResult {
    /**
     * 用户openid
     */
    private String openId;
    /**
     * 手机号（国外手机号有区号）
     */
    private String phoneNumber;
    /**
     * 没有区号的手机号
     */
    private String purePhoneNumber;
    /**
     * 区号
     */
    private String countryCode;
}
