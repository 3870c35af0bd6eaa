/*
 * Loads conf/server.properties into a PropertiesLoader held by a singleton built on first use, and
 * serves it as the "SERVER" configuration. dispConfig prints every key and value on a console
 * channel, and refreshConfig reloads the same file. AppStarter.start takes its properties from
 * here.
 */
package com.renvador.core;

import com.renvador.common.config.ConfigMgr;
import com.renvador.common.config.PropertiesLoader;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.mml.MMLChannel;

import java.util.Map;
import java.util.TreeMap;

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
                    // The object is loaded and initialised before it is published to instance_, so
                    // other threads never get it half built; a load failure is only logged, not
                    // thrown, so getInstance still returns an instance.
                    AppServerPropertiesUtils utils = new AppServerPropertiesUtils();
                    utils.loadCatalog("conf/server.properties");
                    utils.init("SERVER");
                    instance_ = utils;
                }
            }
        }

        return instance_;
    }

    public int loadCatalog(final String filePath) {
        try {
            properties.load(filePath);
        } catch (Exception e) {
            logger_.logError("加载数据失败: {}", e);
            logger_.logError(e);
            return 1;
        }

		return 0;
    }

    @Override
    public void dispConfig(MMLChannel ch) {
        ch.addColName("Name", 40, true);
        ch.addColName("Value", 60, true);
        ch.openChannel();
        if (properties.config != null) {
            // Copied into a TreeMap so the rows come out sorted by key.
            for (Map.Entry<String, String> e : new TreeMap<String, String>(properties.config).entrySet()) {
                ch.writeTable(e.getKey(), e.getValue());
            }
        }
        ch.closeChannel();
    }

    @Override
    public int refreshConfig() {
        // loadCatalog's failure code 1 becomes -1 here; success stays 0.
        return loadCatalog("conf/server.properties") == 0 ? 0 : -1;
    }

    public PropertiesLoader getProperties() {
        return properties;
    }

    public void setProperties(PropertiesLoader properties) {
        this.properties = properties;
    }

}
