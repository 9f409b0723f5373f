/*
 * Holds one incoming WeChat XML message or event push as a Lombok data class with a builder; the
 * field names keep the capitalised WeChat XML element names.
 */
package org.garlatro.cloud.weixin.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * The all-arguments constructor is package-private, so code outside this package must build
 * instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class WxXmlMessageResult {
    /**
     * 消息类型
     */
    private String MsgType;
    /**
     * 用户openid
     */
    private String FromUserName;
    /**
     * 微信公众号原始id
     */
    private String ToUserName;
    /**
     * 内容
     */
    private String Content;
    /**
     * 消息id
     */
    private Long   MsgId;
    /**
     * 消息受到时间
     */
    private Long   CreateTime;
    /**
     * 事件
     */
    private String Event;
    
    /**
     * 事件推送的key值
     */
    private String EventKey;
    
}
