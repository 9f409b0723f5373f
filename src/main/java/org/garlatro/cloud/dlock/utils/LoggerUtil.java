/*
 * Formats with MessageFormat before calling the logger, so templates are built even when the level
 * is off, and single quotes in a template act as escapes.
 */
package org.garlatro.cloud.dlock.utils;

import java.text.MessageFormat;

import org.slf4j.Logger;

/**
 * {0} 形式的占位符；末尾的 Throwable 作为异常记录
 */
public class LoggerUtil {

    public static void info(Logger logger, String template, Object... args) {
        logger.info(MessageFormat.format(template, args));
    }

    public static void error(Logger logger, String template, Object... args) {
        Object last = args.length == 0 ? null : args[args.length - 1];
        logger.error(MessageFormat.format(template, args), last instanceof Throwable ? (Throwable) last : null);
    }
}
