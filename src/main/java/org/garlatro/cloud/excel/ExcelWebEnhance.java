/*
 * Registers a Spring MVC return value handler that turns any controller method declared to return
 * DownloadableExcel into an Excel file download. The handler marks the request handled so that no
 * view is resolved. It then sets attachment headers from the value's name and has EasyExcel write
 * the value's list into one sheet, named after the value, directly to the servlet response stream.
 * A null return value produces a 404 instead.
 */
package org.garlatro.cloud.excel;

import com.alibaba.excel.EasyExcel;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * web下载excel的增强.
 */
@Configuration
public class ExcelWebEnhance implements HandlerInterceptor, WebMvcConfigurer {
    /** 添加自定义的excel下载返回值处理器. */
    @Override
    public void addReturnValueHandlers(@NonNull List<HandlerMethodReturnValueHandler> handlers) {
        WebMvcConfigurer.super.addReturnValueHandlers(handlers);

        handlers.add(new HandlerMethodReturnValueHandler() {
            @Override
            public boolean supportsReturnType(@NonNull MethodParameter returnType) {
                // The declared class must match exactly, so a method declared to return a subclass
                // or Object is not picked up here.
                return returnType.getParameterType() == DownloadableExcel.class;
            }

            @Override
            @SuppressWarnings("all")
            public void handleReturnValue(
                    Object returnValue,
                    @NonNull MethodParameter returnType,
                    @NonNull ModelAndViewContainer mavContainer,
                    @NonNull NativeWebRequest webRequest) throws Exception {
                HttpServletResponse response =
                        webRequest.getNativeResponse(HttpServletResponse.class);
                if (response == null) {
                    // Only reached when the request is not backed by a servlet response.
                    throw new Exception("never");
                }
                //不使用springmvc视图解析.
                mavContainer.setRequestHandled(true);
                if (returnValue == null) {
                    response.sendError(HttpStatus.NOT_FOUND.value());
                } else if (returnType.getParameterType() != DownloadableExcel.class) {
                    response.sendError(HttpStatus.NOT_FOUND.value());
                } else {
                    DownloadableExcel<?> data = (DownloadableExcel<?>) returnValue;
                    // URLEncoder encodes spaces as '+', so they are swapped for %20 inside
                    // filename*; for example, the name "Q1 report" gives filename* =
                    // UTF-8''Q1%20report.xls.
                    response.setHeader(
                            "Content-Disposition",
                            "attachment; filename* = UTF-8''"
                                    + URLEncoder.encode(data.getName() + ".xls", "UTF-8").replace("+", "%20")
                    );
                    response.setContentType(
                            "application/vnd.ms-excel;application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    );
                    // Try-with-resources closes the response stream once the sheet is written,
                    // which ends the response body.
                    try (OutputStream output = response.getOutputStream()) {
                        // EasyExcel takes the column headers and field mapping from the row class
                        // in data.getType().
                        EasyExcel
                                .write(output, data.getType())
                                .sheet(data.getName())
                                .doWrite(data.getList());
                        output.flush();
                    }
                }
            }
        });
    }
}
