/*
 * Feign calls this for error responses; each becomes an ApiException with code FAIL, so a 500
 * carrying "remote broke" throws with exactly that message.
 */
package org.garlatro.cloud.feign.config;

import feign.*;
import feign.codec.ErrorDecoder;

import lombok.SneakyThrows;
import org.garlatro.cloud.common.base.CommonCode;
import org.garlatro.cloud.common.exception.ApiException;

/**
 * 错误响应转为 ApiException，消息为响应体，无响应体时为状态码
 */
public class FeignClientErrorDecoder implements ErrorDecoder {

    @Override
    @SneakyThrows
    public Exception decode(String methodKey, Response response) {
        return new ApiException(CommonCode.FAIL, response.body() == null
                ? String.valueOf(response.status()) : Util.toString(response.body().asReader(Util.UTF_8)));
    }
}
