package org.garlatro.cloud;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * The application the tests run: it scans org.garlatro.cloud, as a caller's does.
 */
@SpringBootApplication
@EnableFeignClients
public class TestApplication {
}
