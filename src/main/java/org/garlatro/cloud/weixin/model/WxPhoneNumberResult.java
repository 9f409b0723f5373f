/*
 * Phone details from the mini-program API plus the caller's openId, null on the code-only path.
 */
package org.garlatro.cloud.weixin.model;

import lombok.*;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxPhoneNumberResult {
    private String openId;
    private String phoneNumber;
    private String purePhoneNumber;
    private String countryCode;
}
