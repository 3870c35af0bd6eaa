package com.renvador.core;

import com.renvador.common.config.ConfigMgr;
import com.renvador.common.config.PropertiesLoader;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.mml.MMLChannel;

public class AppServerPropertiesUtils extends ConfigMgr {
    SimpleLogger logger_ = new SimpleLogger(getClass());
    public PropertiesLoader properties = new PropertiesLoader();



    private static volatile AppServerPropertiesUtils instance_ = null;

    private AppServerPropertiesUtils() {

    }

    public static AppServerPropertiesUtils getInstance() {
        if (instance_ == null) {
            synchronized (AppServerPropertiesUtils.class) {
                if (instance_ == null) {
                    instance_ = new AppServerPropertiesUtils();
                    // A failed load is only logged. The instance is still kept and returned.
                    instance_.loadCatalog("conf/server.properties");
                }
            }
        }

        return instance_;
    }

    /**
     * Returns 0 on success and 1 when loading throws. The exception is logged and not rethrown.
     */
    public int loadCatalog(final String filePath) {
        try {
            properties.load("conf/server.properties");
        } catch (Exception e) {
            logger_.logError("加载数据失败: {}", e);
            logger_.logError(e);
            return 1;
        }

		return 0;
    }

    @Override
    public void dispConfig(MMLChannel ch) {

    }

    @Override
    public int refreshConfig() {
        return 0;
    }

    public PropertiesLoader getProperties() {
        return properties;
    }

    public void setProperties(PropertiesLoader properties) {
        this.properties = properties;
    }

}
