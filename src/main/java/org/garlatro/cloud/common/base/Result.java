/*
 * Status number, message and any payload; the web body advice fills it for annotated handlers.
 */
package org.garlatro.cloud.common.base;

import lombok.*;

/**
 * 统一返回结果
 */
@Data
@AllArgsConstructor
public class Result {
    private int code;
    private String message;
    private Object data;
}
