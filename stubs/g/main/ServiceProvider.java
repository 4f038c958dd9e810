package g.main;

import com.bytedance.ttgame.framework.module.spi.ServiceManager;

/** Stand-in: the settings library's service lookup. */
public class ServiceProvider {

    public static <T> T getService(Class<T> type) {
        return ServiceManager.get().getService(type);
    }
}
