package org.garlatro.cloud.dlock.utils;

import java.text.MessageFormat;

import org.slf4j.Logger;

/**
 * Messages use {0}-style placeholders; a trailing Throwable is logged as the cause.
 */
public class LoggerUtil {

    public static void info(Logger logger, String template, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(MessageFormat.format(template, args));
        }
    }

    public static void error(Logger logger, String template, Object... args) {
        Object last = args.length == 0 ? null : args[args.length - 1];
        logger.error(MessageFormat.format(template, args), last instanceof Throwable ? (Throwable) last : null);
    }
}
