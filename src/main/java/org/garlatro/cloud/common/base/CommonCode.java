/*
 * Fixed result codes, each pairing an HTTP-like status number with the message placed into
 * responses.
 */
package org.garlatro.cloud.common.base;

import lombok.*;

/**
 * 通用返回码
 */
@Getter
@AllArgsConstructor
public enum CommonCode {
    SUCCESS(200, "操作成功"),
    FAIL(500, "操作失败"),
    UNAUTHORIZED(401, "未授权");

    private final int code;
    private final String message;
}
