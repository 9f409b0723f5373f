package org.garlatro.cloud;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The application the tests run: it scans org.garlatro.cloud, as a caller's does.
 */
@SpringBootApplication
public class TestApplication {
}
