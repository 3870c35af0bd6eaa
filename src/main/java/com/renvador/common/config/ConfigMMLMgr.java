/*
 * Registry that maps config names, upper-cased and trimmed, to ConfigMML_I objects and answers MML
 * commands through an MMLChannel: list all names, display one config, or refresh a config and then
 * display it. A read-write lock guards the HashMap, so registering and removing wait for running
 * commands, while several commands can read at once. For a missing name or a failed refresh, the
 * failure result is set and the channel is opened and closed with no rows.
 */
package com.renvador.common.config;

import com.renvador.common.mml.MMLChannel;
import com.renvador.common.mml.MMLRetCodeMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 统一的配置管理类，用于管理通过MML命令操作的配置对象
 */
public class ConfigMMLMgr {
    
    private static ConfigMMLMgr instance_ = null;

    private ReentrantReadWriteLock lock_ = new ReentrantReadWriteLock();
    private HashMap<String, ConfigMML_I> mmlMap_ = new HashMap<String, ConfigMML_I>();
    
    private ConfigMMLMgr() {
        
    }
    
    /**
     * 取singleton实例
     * 
     * @return
     */
    public static synchronized ConfigMMLMgr getInstance() {
        // Lazy creation under the class-level synchronized method, so only one instance is ever
        // built.
        if (instance_ == null) {
            instance_ = new ConfigMMLMgr();
        }

        return instance_;
    }

    public void registerConfigMML(String cfgName, ConfigMML_I configMML) {
        try {
            lock_.writeLock().lock();
            // Every lookup normalizes keys the same way, so "abc " and "ABC" name the same entry.
            // A null cfgName throws NullPointerException before the map changes, and the finally
            // still releases the lock.
            mmlMap_.put(cfgName.toUpperCase().trim(), configMML);
        } finally {
            lock_.writeLock().unlock();
        }
    }
    
    public void removeConfigMML(String cfgName) {
        try {
            lock_.writeLock().lock();
            mmlMap_.remove(cfgName.toUpperCase().trim());
        } finally {
            lock_.writeLock().unlock();
        }
    }
    
    public void listConfigType(MMLChannel channel) {
        try {
            // Taken first, so the finally releases only a lock that is held.
            lock_.readLock().lock();
            
            channel.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "");
            channel.addColName("Config Type", 30, true);
            channel.openChannel();

            // The read lock is held for the whole walk, so no register or remove call can change
            // the map during iteration.
            Iterator<String> it = mmlMap_.keySet().iterator();
            while (it.hasNext()) {
                String mgrName = it.next();
                channel.writeTable(mgrName);
            }
            
            channel.closeChannel();
        } finally {
            lock_.readLock().unlock();
        }        
    }
    
    public void dispConfig(String cfgName, MMLChannel channel) {
        try {
            lock_.readLock().lock();

            ConfigMML_I configMML = mmlMap_.get(cfgName.toUpperCase().trim());
            if (configMML == null) {
                channel.setResult(MMLRetCodeMgr.RET_CODE_FAILED, "对象不存在");
                channel.openChannel();
                channel.closeChannel();
                return;
            }

            channel.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "");
            // The config object writes its own table while the read lock is still held, so a
            // removeConfigMML call waits until that output ends.
            configMML.dispConfig(channel);
            
        } finally {
            lock_.readLock().unlock();
        }
    }
    
    public void refConfig(String cfgName, MMLChannel channel) {
        try {
            lock_.readLock().lock();

            ConfigMML_I configMML = mmlMap_.get(cfgName.toUpperCase().trim());
            if (configMML == null) {
                channel.setResult(MMLRetCodeMgr.RET_CODE_FAILED, "对象不存在");
                channel.openChannel();
                channel.closeChannel();
                return;
            }

            // A negative return from refreshConfig counts as failure. Zero or more goes on to
            // display the refreshed config.
            if (configMML.refreshConfig() < 0) {
                channel.setResult(MMLRetCodeMgr.RET_CODE_FAILED, "刷新失败");
                channel.openChannel();
                channel.closeChannel();
                return;
            }
            
            channel.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "");
            configMML.dispConfig(channel);
            
        } finally {
            lock_.readLock().unlock();
        }
    }
    
}
