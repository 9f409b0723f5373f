package org.garlatro.cloud;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "garlatro.cors.enable=false")
@AutoConfigureMockMvc
class CorsDisabledTest {

    @Test
    void corsIsOff(@Autowired MockMvc mvc) throws Exception {
        WebRequestsTest.preflight(mvc).andExpect(header().doesNotExist("Access-Control-Allow-Origin"));
    }
}
