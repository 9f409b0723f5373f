package org.garlatro.cloud.weixin.model;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxMenuResult {
    /**
     * 菜单类型
     */
    private String type;
    /**
     * 菜单名称
     */
    private String name;
    /**
     * 菜单key值
     */
    private String key;
    /**
     * 网页链接
     */
    private String url;
    /**
     * 子菜单
     */
    private List<WxMenuResult> subButtons;
}
