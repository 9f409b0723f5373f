/*
 * Every method ignores scope, so request and session attributes share one concurrent map;
 * destruction callbacks are discarded, references resolve to null, there is no session id, and the
 * object itself serves as the session mutex.
 */
package org.garlatro.cloud.feign.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.context.request.RequestAttributes;

/**
 * The request attributes of a thread with no web request, kept in a map.
 */
public class NonWebRequestAttributes implements RequestAttributes {

    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    @Override
    public Object getAttribute(String name, int scope) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        // ConcurrentHashMap rejects null names and values with NullPointerException.
        attributes.put(name, value);
    }

    @Override
    public void removeAttribute(String name, int scope) {
        attributes.remove(name);
    }

    @Override
    public String[] getAttributeNames(int scope) {
        // Returns a snapshot array; later map changes do not affect it.
        return attributes.keySet().toArray(new String[0]);
    }

    @Override
    public void registerDestructionCallback(String name, Runnable callback, int scope) {
    }

    @Override
    public Object resolveReference(String key) {
        return null;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public Object getSessionMutex() {
        return this;
    }
}
