package com.bytedance.ttgame.framework.module.spi;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in: the host SDK's service registry, over META-INF/services. */
public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceManager get() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type,
                key -> ServiceLoader.load(key, key.getClassLoader()).findFirst().orElse(null)));
    }
}
