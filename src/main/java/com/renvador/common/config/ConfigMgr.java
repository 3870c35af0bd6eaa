/*
 * Subclasses call init with a name to register themselves in the shared ConfigMMLMgr under that
 * name.
 */
package com.renvador.common.config;

/**
 * 配置管理基类，继承自配置管理类，需要通过MML命令操作的配置类可由此类继承
 */
public abstract class ConfigMgr implements ConfigMML_I {
	private static ConfigMMLMgr configMMLMgr_ = ConfigMMLMgr.getInstance();

	public void init(String mgrName) {
		configMMLMgr_.registerConfigMML(mgrName, this);
	}
}
