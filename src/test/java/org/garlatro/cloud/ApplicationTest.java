/*
 * Boots the application on a random port with Spring Security auto-configuration off, plus inner
 * controllers and a Jobs bean that exercise the project's features. Tests reach the controllers
 * through MockMvc and through a Feign client calling the same server, and drive both lock aspects
 * from several threads with latches. They also talk to a local Weixin API stub started before the
 * context, and build lock services and an authentication provider directly. The Redis tests need a
 * reachable Redis server.
 */
package org.garlatro.cloud;

import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.alibaba.excel.EasyExcel;
import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.concurrent.*;
import lombok.*;
import me.chanjar.weixin.common.util.crypto.SHA1;
import me.chanjar.weixin.mp.bean.result.WxMpQrCodeTicket;
import org.garlatro.cloud.auth.base.*;
import org.garlatro.cloud.common.base.CommonCode;
import org.garlatro.cloud.common.exception.ApiException;
import org.garlatro.cloud.dlock.DLockManager;
import org.garlatro.cloud.dlock.annotation.DistributedLock;
import org.garlatro.cloud.dlock.config.RedisDistributedLockConfig;
import org.garlatro.cloud.dlock.enums.LockServiceType;
import org.garlatro.cloud.dlock.exception.LockException;
import org.garlatro.cloud.dlock.factory.DLockServiceFactory;
import org.garlatro.cloud.dlock.service.DLockService;
import org.garlatro.cloud.excel.DownloadableExcel;
import org.garlatro.cloud.redis.annotation.RedisLock;
import org.garlatro.cloud.redis.base.LockType;
import org.garlatro.cloud.stubs.WxApiStub;
import org.garlatro.cloud.weixin.model.*;
import org.garlatro.cloud.weixin.service.WxService;
import org.garlatro.cloud.web.annotation.ResponseResult;
import org.garlatro.cloud.web.interceptor.GlobalAuthInterceptor;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.openfeign.*;
import org.springframework.context.annotation.*;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.*;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.test.context.*;
import org.springframework.test.web.servlet.*;
import org.springframework.web.bind.annotation.*;

/**
 * Lazy attribute resolution lets the FeignClient url use local.server.port, known only once the
 * server is up; the token "t" is what the signature test hashes with.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration",
        "spring.cloud.openfeign.lazy-attributes-resolution=true", "garlatro.weixin.secret=s", "garlatro.weixin.token=t",
        "garlatro.weixin.mini_secret=s"})
@AutoConfigureMockMvc
class ApplicationTest {

    // Jobs carries no stereotype annotation and becomes a bean only through this import, which
    // also lets the lock aspects advise it.
    @SpringBootApplication
    @EnableFeignClients
    @Import({Wrapped.class, Plain.class, Jobs.class})
    static class TestApplication {
    }

    @Value
    public static class Row {
        String name;
    }

    // Calls go out over HTTP to the test's own server and back into Plain.
    @FeignClient(name = "self", url = "http://localhost:${local.server.port}")
    interface SelfClient {
        @GetMapping("/echo")
        Map<String, String> echo();

        @GetMapping("/fail")
        String fail();
    }

    // Class-level ResponseResult: every handler here is wrapped.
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
        /**
         * Lazy, so the client proxy is made on first use rather than while the controller is
         * built.
         */
        @Lazy
        @Autowired
        SelfClient client;

        /**
         * Method-level ResponseResult on a String result takes the advice's JSON-text path.
         */
        @ResponseResult
        @ResponseBody
        @GetMapping("/hello")
        String hello() {
            return "hello";
        }

        @ResponseBody
        @GetMapping("/echo")
        Map<String, String> echo(@RequestHeader Map<String, String> headers) {
            // Echoes every incoming header so callers can see what a Feign call sent.
            return headers;
        }

        @ResponseBody
        @GetMapping("/call")
        Map<String, String> call() {
            return client.echo();
        }

        @GetMapping("/fail")
        ResponseEntity<String> fail() {
            // Unannotated, so the 500 body goes out unwrapped; SelfClient.fail() meets it as an
            // error.
            return ResponseEntity.status(500).body("remote broke");
        }

        @GetMapping("/excel")
        DownloadableExcel<Row> excel(boolean found) {
            // found=false returns null, which the test expects to answer 404.
            return found ? new DownloadableExcel<>("报表", Row.class, Arrays.asList(new Row("a"), new Row("b"))) : null;
        }
    }

    static class Jobs {
        /**
         * Locks key "order:<orderId>" with waitTime 300; entered signals the method is inside the
         * lock and release lets it finish.
         */
        @DistributedLock(lockName = "'order:' + orderId", waitTime = 300)
        public long pay(long orderId, CountDownLatch entered, CountDownLatch release) throws Exception {
            entered.countDown();
            release.await();
            return orderId;
        }

        /**
         * Holds "test:job" with a 5-second expiry while it waits on the latches through pay.
         */
        @RedisLock(serviceId = "test", lockKey = "job", unlockTimeout = 5)
        public long hold(CountDownLatch entered, CountDownLatch release) throws Exception {
            return pay(0, entered, release);
        }

        /**
         * UNBLOCK: fails at once if "test:job" is taken.
         */
        @RedisLock(serviceId = "test", lockKey = "job", lockType = LockType.UNBLOCK)
        public void once() {
        }

        /**
         * Blocking: keeps retrying for up to 3 seconds.
         */
        @RedisLock(serviceId = "test", lockKey = "job", timeout = 3)
        public void block() {
        }
    }

    @Autowired
    MockMvc mvc;

    @Autowired
    SelfClient client;

    @Autowired
    Jobs jobs;

    @Autowired
    StringRedisTemplate redis;

    // /wrapped gets the full Result with the auth interceptor in its chain, /hello is wrapped by
    // its method annotation, and the unannotated /fail body passes through.
    @Test
    void responseResultWrapsAnnotatedHandlersOnlyBehindTheAuthInterceptor() throws Exception {
        mvc.perform(get("/wrapped")).andExpect(content().json("{'code':200,'message':'操作成功','data':[1,2]}"))
                .andExpect(result -> assertTrue(Arrays.stream(result.getInterceptors()).anyMatch(GlobalAuthInterceptor.class::isInstance)));
        mvc.perform(get("/hello")).andExpect(content().json("{'code':200,'data':'hello'}"));
        mvc.perform(get("/fail")).andExpect(content().string("remote broke"));
    }

    // Sends a CORS preflight from a foreign origin.
    ResultActions preflight(MockMvc mvc) throws Exception {
        return mvc.perform(options("/error").header("Origin", "http://other.example").header("Access-Control-Request-Method", "GET"));
    }

    @Test
    void corsAllowsOtherOrigins() throws Exception {
        // The default CORS properties allow any origin.
        preflight(mvc).andExpect(header().string("Access-Control-Allow-Origin", "*"));
    }

    // Gets its own application context with CORS disabled.
    @Nested
    @TestPropertySource(properties = "garlatro.cors.enable=false")
    class CorsDisabled {
        @Test
        void corsIsOff(@Autowired MockMvc mvc) throws Exception {
            preflight(mvc).andExpect(header().doesNotExist("Access-Control-Allow-Origin"));
        }
    }

    @Test
    void excelDownloadsAsAttachmentAndNullIsNotFound() throws Exception {
        // Expects the file as an attachment, then reads the body back as a spreadsheet.
        byte[] body = mvc.perform(get("/excel?found=true"))
                .andExpect(header().string("Content-Disposition", "attachment; filename* = UTF-8''%E6%8A%A5%E8%A1%A8.xls"))
                .andReturn().getResponse().getContentAsByteArray();
        // Rows come back as maps from column index to cell, one per Row.
        assertEquals("[{0=a}, {0=b}]", EasyExcel.read(new ByteArrayInputStream(body)).sheet().doReadSync().toString());
        mvc.perform(get("/excel?found=false")).andExpect(status().isNotFound());
    }

    @Test
    void feignCarriesUserAndTraceIdAlsoFromAPlainThread() throws Exception {
        // The echoed headers, read under lowercase names, carry the user and trace id of the
        // incoming request plus a feign header set to active.
        mvc.perform(get("/call").header("GF_User", "alice").header("XTraceId", "t-1"))
                .andExpect(content().json("{'gf_user':'alice','xtraceid':'t-1','feign':'active'}"));
        // Without an incoming trace id a non-empty one is still sent.
        mvc.perform(get("/call")).andExpect(jsonPath("$.xtraceid").isNotEmpty());
        // From a thread with no web request, two calls must send the same trace id: the pattern
        // demands the second word repeat the first.
        assertTrue(inOtherThread(() -> client.echo().get("xtraceid") + " " + client.echo().get("xtraceid")).get().matches("(\\S+) \\1"));
    }

    @Test
    void feignErrorComesBackAsApiException() {
        // The 500 from /fail comes back as ApiException whose message is the response body.
        assertEquals("remote broke", assertThrows(ApiException.class, client::fail).getMessage());
    }

    // entered and release coordinate a single holder; open has count zero, so awaiting it returns
    // at once and counting it down does nothing.
    final CountDownLatch entered = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    final CountDownLatch open = new CountDownLatch(0);

    // Runs the callable on a new thread; get() waits for it and rethrows its failure wrapped in
    // ExecutionException.
    static <T> FutureTask<T> inOtherThread(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    // Holds order:1 in another thread, then checks that the same key times out with LockException,
    // a different key locks freely, and order:1 locks again once released.
    @Test
    void distributedLockHoldsTheKeyFromTheArguments() throws Exception {
        Future<Long> first = inOtherThread(() -> jobs.pay(1, entered, release));
        entered.await();
        // Same key, so this waits up to waitTime and then throws.
        assertThrows(LockException.class, () -> jobs.pay(1, open, open));
        assertEquals(2, jobs.pay(2, open, open));
        release.countDown();
        assertEquals(1, first.get());
        assertEquals(1, jobs.pay(1, open, open));
    }

    // The holder keeps "test:job" until release; meanwhile UNBLOCK fails at once, a blocking
    // caller is still waiting after 300 ms, and after release both finish and the key is gone.
    @Test
    void redisLockUnblockFailsAtOnceAndBlockWaitsForTheHolder() throws Exception {
        Future<Long> holder = inOtherThread(() -> jobs.hold(entered, release));
        entered.await();
        long expire = redis.getExpire("test:job");
        // getExpire is in seconds; the 5-second lease has begun counting down.
        assertTrue(expire > 0 && expire <= 5);
        assertThrows(IllegalStateException.class, jobs::once);
        Future<?> blocked = CompletableFuture.runAsync(jobs::block);
        Thread.sleep(300);
        assertFalse(blocked.isDone());
        release.countDown();
        holder.get();
        blocked.get();
        // Each release deleted the key because it still held its own token.
        assertFalse(redis.hasKey("test:job"));
    }

    // Starts the Weixin stub on a free port before the context loads so api_host can point at it.
    @DynamicPropertySource
    static void apiHost(DynamicPropertyRegistry registry) throws Exception {
        int port = WxApiStub.start(0, "s").getAddress().getPort();
        registry.add("garlatro.weixin.api_host", () -> "http://localhost:" + port);
    }

    @Autowired
    WxService wxService;

    // A fresh request per test, since JUnit creates a new instance for each test method.
    MockHttpServletRequest request = new MockHttpServletRequest();

    @Test
    void checkSignatureEchoesOnlyForTheToken() {
        request.setParameter("timestamp", "1");
        request.setParameter("nonce", "n");
        request.setParameter("echostr", "e");
        // Signed with "t", the configured token, so the echo string comes back.
        request.setParameter("signature", SHA1.gen("t", "1", "n"));
        assertEquals("e", wxService.checkSignature(request));
        // Signed with another token: no echo.
        request.setParameter("signature", SHA1.gen("x", "1", "n"));
        assertNotEquals("e", wxService.checkSignature(request));
    }

    String message(String xml) {
        request.setContent(("<xml><FromUserName>u</FromUserName>" + xml + "</xml>").getBytes());
        WxXmlMessageResult m = wxService.messageHandle(request);
        // String.join writes absent fields as "null".
        return String.join(" ", m.getFromUserName(), m.getMsgType(), m.getContent(), m.getEvent(), m.getEventKey());
    }

    @Test
    void messageHandleReadsTextAndEvents() {
        assertEquals("u text hi null null", message("<MsgType>text</MsgType><Content>hi</Content>"));
        assertEquals("u event null subscribe k", message("<MsgType>event</MsgType><Event>subscribe</Event><EventKey>k</EventKey>"));
    }

    @Test
    void menuCreateSendsSubButtons() {
        WxMenuResult sub = WxMenuResult.builder().type("click").name("sub").key("k").build();
        wxService.menuCreate(singletonList(WxMenuResult.builder().name("top").subButtons(singletonList(sub)).build()));
        // WxApiStub.menu must show the child nested under sub_button.
        assertTrue(WxApiStub.menu.contains("\"name\":\"top\",\"sub_button\":[{\"type\":\"click\",\"name\":\"sub\",\"key\":\"k\""));
    }

    @Test
    void userInfoByOpenIdAndByOAuth2Code() {
        // Expected values embed the inputs, tying each answer to what was sent.
        assertEquals("nick-o", wxService.oauth2getUserInfo("o").getNickname());
        assertEquals("union-openid-c", wxService.getUserInfo("app", "s", "c").getUnionId());
    }

    @Test
    void sessionByCodeAndEmptyCodeFails() {
        assertEquals("session-c", wxService.getSessionInfo("c").getSessionKey());
        // An empty code is refused by the stub API and surfaces as ApiException through call.
        assertThrows(ApiException.class, () -> wxService.getSessionInfo(""));
    }

    @Test
    void phoneNumberByCodeAndByGivenAccessToken() throws Exception {
        WxPhoneNumberResult old = wxService.getPhoneNumber("token-mini", "p", "o");
        // Both phone paths give the same pure number, and only the deprecated one carries the
        // given openId.
        assertEquals(wxService.getPhoneNumber("p").getPurePhoneNumber() + " o", old.getPurePhoneNumber() + " " + old.getOpenId());
    }

    @Test
    void qrcodeServiceCreatesATemporaryTicket() throws Exception {
        // Scene 7 with a 600-second expiry.
        WxMpQrCodeTicket ticket = wxService.getQrcodeService().qrCodeCreateTmpTicket(7, 600);
        assertEquals("ticket-7 600", ticket.getTicket() + " " + ticket.getExpireSeconds());
    }

    // Builds the provider directly over an in-memory lookup that throws UsernameNotFoundException
    // for unknown names; an enabled user logs in, while a wrong password, an unknown user and a
    // disabled account each give ApiException with UNAUTHORIZED.
    @Test
    void logsInAndRejectsWrongPasswordUnknownUserAndDisabledAccount() {
        BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();
        Map<String, UserDetailsBO> users = new HashMap<>();
        users.put("alice", new UserDetailsBO("alice", encoder.encode("secret"), true));
        users.put("bob", new UserDetailsBO("bob", encoder.encode("secret"), false));
        MyAuthenticationProvider provider = new MyAuthenticationProvider();
        provider.setPasswordEncoder(encoder);
        provider.setBizUserService(name -> Optional.ofNullable(users.get(name)).orElseThrow(() -> new UsernameNotFoundException(name)));
        ProviderManager manager = new ProviderManager(provider);

        assertEquals("alice", manager.authenticate(new UsernamePasswordAuthenticationToken("alice", "secret")).getName());
        // A wrong password and an unknown user expect the same message; the disabled account
        // expects its own.
        String[][] failures = {{"alice", "wrong", "账号或密码错误"}, {"nobody", "secret", "账号或密码错误"}, {"bob", "secret", "该账户已被禁用"}};
        for (String[] failure : failures) {
            ApiException e = assertThrows(ApiException.class,
                    () -> manager.authenticate(new UsernamePasswordAuthenticationToken(failure[0], failure[1])));
            // An enum's string form is its name, so one assertion checks code and message
            // together.
            assertEquals(CommonCode.UNAUTHORIZED + failure[2], e.getCode() + e.getMessage());
        }
    }

    // Shared contract for any lock service: a held key refuses another thread for 200 ms, unLock
    // frees it, another thread can then take it fairly, and unLock from a non-holder throws
    // LockException.
    static void holdAndFree(DLockService service) throws Exception {
        String key = UUID.randomUUID().toString();
        // Zero wait with a 10-second lease.
        assertTrue(service.tryLock(key, 0, 10000, false));
        assertFalse(inOtherThread(() -> service.tryLock(key, 200, 10000, false)).get());
        service.unLock(key);
        // That thread ends still holding the key.
        assertTrue(inOtherThread(() -> service.tryLock(key, 200, 10000, true)).get());
        assertThrows(LockException.class, () -> service.unLock(key));
    }

    @Test
    void redisServiceHoldsFreesAndLetsTheLeaseRunOut() throws Exception {
        RedisDistributedLockConfig config = new RedisDistributedLockConfig();
        config.setAddress("redis://localhost:6379");
        DLockService service = DLockServiceFactory.createDLockService(LockServiceType.REDIS, config).get();
        holdAndFree(service);

        String key = UUID.randomUUID().toString();
        DLockManager manager = (DLockManager) service;
        // A 300 ms lease: a zero-wait attempt from another thread fails, while one waiting up to
        // 3000 ms succeeds once the lease runs out.
        assertTrue(manager.tryLock(key, 0, 300));
        assertFalse(inOtherThread(() -> manager.tryLock(key)).get());
        assertTrue(inOtherThread(() -> manager.tryLock(key, 3000)).get());
    }

    @Test
    void mockServiceHoldsAndFrees() throws Exception {
        // The mock service meets the same contract; its init ignores the config.
        holdAndFree(DLockServiceFactory.createDLockService(LockServiceType.MOCK, new RedisDistributedLockConfig()).get());
    }

    @Test
    void nullTypeOrConfigGivesAbsent() {
        // The factory answers absent for a null type or a null config rather than throwing.
        assertFalse(DLockServiceFactory.createDLockService(null, new RedisDistributedLockConfig()).isPresent());
        assertFalse(DLockServiceFactory.createDLockService(LockServiceType.MOCK, null).isPresent());
    }
}
