/*
 * Unchecked, so it crosses lambdas undeclared; getCode gives the CommonCode while getMessage gives
 * the free-text detail, not the code's own message.
 */
package org.garlatro.cloud.common.exception;

import lombok.Getter;
import org.garlatro.cloud.common.base.CommonCode;

/**
 * 业务异常，携带返回码
 */
@Getter
public class ApiException extends RuntimeException {
    private final CommonCode code;

    public ApiException(CommonCode code, String message) {
        super(message);
        this.code = code;
    }
}
