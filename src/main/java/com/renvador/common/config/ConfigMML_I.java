/*
 * Contract for MML-managed configs; ConfigMMLMgr treats a negative refreshConfig result as
 * failure.
 */
package com.renvador.common.config;

import com.renvador.common.mml.MMLChannel;

/**
 * MML操作的配置接口类
 */
public interface ConfigMML_I {

    void dispConfig(MMLChannel channel);
    
    int refreshConfig();
    
}
