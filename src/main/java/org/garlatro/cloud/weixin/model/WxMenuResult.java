/*
 * Menu button tree that WxServiceImpl copies into the SDK's WxMenuButton objects, children nested
 * in subButtons.
 */
package org.garlatro.cloud.weixin.model;

import java.util.List;

import lombok.*;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxMenuResult {
    private String type;
    private String name;
    private String key;
    private String url;
    private List<WxMenuResult> subButtons;
}
