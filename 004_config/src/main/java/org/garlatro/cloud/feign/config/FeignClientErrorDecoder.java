package org.garlatro.cloud.feign.config;

import feign.Response;
import feign.Util;
import feign.codec.ErrorDecoder;

import java.io.IOException;

import org.garlatro.cloud.common.base.CommonCode;
import org.garlatro.cloud.common.exception.ApiException;
import org.garlatro.cloud.common.utils.StrUtils;

/**
 * An error response becomes ApiException carrying the remote body, or the status when there is none.
 */
public class FeignClientErrorDecoder implements ErrorDecoder {

    @Override
    public Exception decode(String methodKey, Response response) {
        String message = null;
        try {
            if (response.body() != null) {
                message = Util.toString(response.body().asReader(Util.UTF_8));
            }
        } catch (IOException e) {
            return e;
        }
        return new ApiException(CommonCode.FAIL, StrUtils.isNotBlank(message) ? message : String.valueOf(response.status()));
    }
}
