package org.garlatro.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.excel.EasyExcel;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.garlatro.cloud.common.exception.ApiException;
import org.garlatro.cloud.excel.DownloadableExcel;
import org.garlatro.cloud.web.annotation.ResponseResult;
import org.garlatro.cloud.web.interceptor.GlobalAuthInterceptor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
@Import({WebRequestsTest.Wrapped.class, WebRequestsTest.Plain.class})
class WebRequestsTest {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Row {
        private String name;
        private Integer amount;
    }

    @FeignClient(name = "self", url = "http://localhost:${local.server.port}")
    interface SelfClient {
        @GetMapping("/echo")
        Map<String, String> echo();

        @GetMapping("/fail")
        String fail();
    }

    @RestController
    @ResponseResult
    static class Wrapped {
        @GetMapping("/wrapped")
        List<Integer> wrapped() {
            return Arrays.asList(1, 2);
        }
    }

    @Controller
    static class Plain {
        @Lazy
        @Autowired
        SelfClient client;

        @ResponseBody
        @GetMapping("/echo")
        Map<String, String> echo(@RequestHeader Map<String, String> headers) {
            return headers;
        }

        @ResponseBody
        @GetMapping("/call")
        Map<String, String> call() {
            return client.echo();
        }

        @GetMapping("/fail")
        ResponseEntity<String> fail() {
            return ResponseEntity.status(500).body("remote broke");
        }

        @ResponseResult
        @ResponseBody
        @GetMapping("/hello")
        String hello() {
            return "hello";
        }

        @ResponseBody
        @GetMapping("/plain")
        String plain() {
            return "plain";
        }

        @GetMapping("/excel")
        DownloadableExcel<Row> excel(@RequestParam boolean found) {
            return found ? new DownloadableExcel<>("报表", Row.class, Arrays.asList(new Row("a", 1), new Row("b", 2))) : null;
        }
    }

    @Autowired
    MockMvc mvc;

    @Test
    void responseResultWrapsAnnotatedHandlersOnlyBehindTheAuthInterceptor() throws Exception {
        mvc.perform(get("/wrapped")).andExpect(content().json("{\"code\":200,\"message\":\"操作成功\",\"data\":[1,2]}"))
                .andExpect(result -> assertTrue(Arrays.stream(result.getInterceptors())
                        .anyMatch(GlobalAuthInterceptor.class::isInstance)));
        mvc.perform(get("/hello")).andExpect(content().json("{\"code\":200,\"data\":\"hello\"}"));
        mvc.perform(get("/plain")).andExpect(content().string("plain"));
    }

    /** A preflight from another origin to a path that every application has. */
    static ResultActions preflight(MockMvc mvc) throws Exception {
        return mvc.perform(options("/error").header("Origin", "http://other.example")
                .header("Access-Control-Request-Method", "GET"));
    }

    @Test
    void corsAllowsOtherOrigins() throws Exception {
        preflight(mvc).andExpect(header().string("Access-Control-Allow-Origin", "*"));
    }

    @Test
    void excelDownloadsAsAttachmentAndNullIsNotFound() throws Exception {
        byte[] body = mvc.perform(get("/excel").param("found", "true"))
                .andExpect(header().string("Content-Disposition", "attachment; filename* = UTF-8''%E6%8A%A5%E8%A1%A8.xls"))
                .andReturn().getResponse().getContentAsByteArray();
        List<Row> rows = EasyExcel.read(new ByteArrayInputStream(body)).head(Row.class).sheet().doReadSync();
        assertEquals(Arrays.asList(new Row("a", 1), new Row("b", 2)), rows);
        mvc.perform(get("/excel").param("found", "false")).andExpect(status().isNotFound());
    }

    @Autowired
    SelfClient client;

    @Test
    void feignCarriesUserAndTraceIdAlsoFromAPlainThread() throws Exception {
        mvc.perform(get("/call").header("GF_User", "alice").header("XTraceId", "t-1"))
                .andExpect(jsonPath("$.gf_user").value("alice")).andExpect(jsonPath("$.xtraceid").value("t-1"))
                .andExpect(jsonPath("$.feign").value("active"));
        mvc.perform(get("/call")).andExpect(jsonPath("$.xtraceid").isNotEmpty());
        FutureTask<String[]> plain = new FutureTask<>(() -> new String[] {
                client.echo().get("xtraceid"), client.echo().get("xtraceid")});
        new Thread(plain).start();
        String[] traceIds = plain.get();
        assertNotNull(traceIds[0]);
        assertEquals(traceIds[0], traceIds[1]);
    }

    @Test
    void feignErrorComesBackAsApiException() {
        assertEquals("remote broke", assertThrows(ApiException.class, client::fail).getMessage());
    }
}
