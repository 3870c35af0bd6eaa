/*
 * Base class for a server process: subclasses supply the init, validation, snapshot, service start
 * and stop hooks, and start runs them in a fixed order. start reads config from
 * AppServerPropertiesUtils, checks the server id and type, starts the shared TimeScheduler,
 * registers the host in the registry, runs init, restores the latest snapshot, starts the service
 * and the heartbeat, records itself in AppRegister and schedules periodic snapshots. svrId,
 * svrType and properties are set during start and read afterwards by the scheduled tasks and the
 * registry calls.
 */
package com.renvador.core;

import com.renvador.common.config.PropertiesLoader;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.mml.MMLChannel;
import com.renvador.common.mml.MMLRetCodeMgr;
import com.renvador.common.util.TimeScheduler;
import com.renvador.core.server.ServerMgr;
import com.renvador.core.server.entity.ServerProperty;

import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class AppStarter {
    private static SimpleLogger logger_ = new SimpleLogger(AppStarter.class);

    public
    AppStarter() {

    }

    /**
     * Both stay null until validateEnv fills them in start; AppRegister.registerApp copies svrId
     * from here.
     */
    public String svrId;
    public String svrType;
    public PropertiesLoader properties = new PropertiesLoader();

    public abstract void init() throws Exception;

    /**
     * Takes a snapshot before the stop hook runs, then reports on the channel and ends the JVM
     * half a second after it returns.
     */
    public
    void stop(MMLChannel ch) {

        logger_.logInfo("接收到服务关闭指令");
        try {
            logger_.logInfo("执行创建快照  ");
            createSnapshot();

            logger_.logInfo("开始执行关闭流程");
            stop();
            logger_.logInfo("执行关闭流程完毕");
            ch.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "停止服务成功");
        } catch (Exception e) {
            ch.setResult(MMLRetCodeMgr.RET_CODE_FAILED, "停止服务异常" + e.toString());
        }

        ch.openChannel();
        ch.closeChannel();

        logger_.logInfo("关闭服务");
        // The console's IO thread runs this method and sends the report once it returns, so the
        // JVM ends from another thread a moment later.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    logger_.logError(e);
                }
                System.exit(0);
            }
        }).start();
    }

    public abstract void stop();

    public abstract boolean validate();

    public abstract void loadLatestSnapShot();

    public abstract void startService() throws Exception;

    public abstract String getVersion();

    public abstract String getRelease();

    public void shutdown() {
        logger_.logInfo("开始关闭服务： {}", svrId);
    }

    public boolean start(int timerThreadNum) throws Exception {
        // Replaces the loader created at construction with the shared one, so anything put in this
        // object's own loader before start is dropped.
        properties = AppServerPropertiesUtils.getInstance().getProperties();
        if (this.validateEnv() == false) {
            return false;
        }

        if (!this.validate()) {
            logger_.logError("启动检测未通过，请配置相关参数");
            this.showParameter();
            return false;
        }

        logger_.logInfo("启动定时器");
        // The thread count comes from Server_Common_TimeSchedulerTheadNum, with the argument as
        // fallback; the scheduler is started here, before any task in this method is registered on
        // it.
        TimeScheduler.instance().
                start(properties.getProperties("Server_Common_TimeSchedulerTheadNum",
                        timerThreadNum));

        logger_.logInfo("注册服务到注册中心");
        // Registration runs before init; if it fails, submitServerInfo ends the JVM with status 1
        // rather than returning.
        submitServerInfo();
        displayServerInfo();

        logger_.logInfo("初始化服务内容");
        try {
            this.init();
        } catch (Exception e) {
            logger_.logError("初始化服务内容失败 {}", e);
            logger_.logError(e);
            // Init failures are wrapped and rethrown instead of returning false, so the caller
            // sees an exception, not a false result.
            throw new RuntimeException(e);
        }

        logger_.logInfo("加载最新快照");
        // The snapshot is loaded after init and before startService, so restored state is in place
        // before the service begins.
        this.loadLatestSnapShot();
        logger_.logInfo("加载快照完毕");

        logger_.logInfo("开启服务");
        this.startService();

        logger_.logInfo("开启心跳");
        startHeartbeat();

        logger_.logInfo("提交到服务注册中心(本地缓存)");
        // Done only after the service and heartbeat are up, so AppRegister.getApp returns null
        // until start has nearly finished.
        AppRegister.getInstance().registerApp(this);


        logger_.logInfo("提交快照任务");
        submitSnapshotTask();

        return true;
    }

    private boolean validateEnv() {
        // A value in conf/server.properties wins; the SERVER_ID or SERVER_TYPE environment
        // variable is passed as the fallback for each key.
        this.svrId = properties.getProperties("Server_Core_SERVER_ID", System.
                getenv("SERVER_ID"));
        this.svrType = properties.getProperties("Server_Core_SERVER_TYPE", System.
                getenv("SERVER_TYPE"));

        // A value missing from both sources stays null and stops start before the scheduler or the
        // registry is touched.
        if (this.svrId == null || this.svrType == null) {
            logger_.logError("请确认配置文件或者环境变量中配置了相关参数：" +
                    "[Server_Core_SERVER_ID]" + " [Server_Core_SERVER_TYPE]");
            return false;
        }
        return true;
    }

    public abstract void showParameter();

    public abstract void showParameter(MMLChannel ch);

    public void createSnapshot(MMLChannel ch) {
        try {
            createSnapshot();
            ch.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "创建快照成功");
        } catch (Exception e) {
            ch.setResult(MMLRetCodeMgr.RET_CODE_FAILED, "创建快照异常" + e.toString());
            logger_.logError(e);
        }
        ch.openChannel();
        ch.closeChannel();
    }

    /**
     * 定时快照
     */
    public void scheduleSnapshot() {
        try {
            // Errors are logged and swallowed here, so they never reach the scheduled task that
            // calls this.
            createSnapshot();
        } catch (Exception e) {
            logger_.logError("执行定时快照异常 {} {}", new Date(), e);
            logger_.logError(e);
        }
    }

    public abstract void createSnapshot();

    public void submitServerInfo() {
        try {
            ServerMgr.getInstance().register(svrType, svrId,
                    ServerProperty.create("ip", getOwerIp()));
        } catch (Exception e) {
            logger_.logInfo("提交zk信息出现异常 svrType[{}] svrId[{}]", svrType, svrId);
            logger_.logError(e);
            System.exit(1);
        }
    }

    private String getOwerIp() throws Exception {
        return InetAddress.getLocalHost().getHostAddress();
    }

    public void submitServerAttribute(String key, String val) throws Exception {
        ServerMgr.getInstance().addServerProperty(svrType, svrId, key, val);
    }

    private void makeHeartbeat() throws Exception {

    }

    public
    void submitSnapshotTask() {
        logger_.logInfo("调度定时快照任务: {}", svrId);
        // The first snapshot runs after Server_Common_SnapDelay seconds (default 120), then again
        // every Server_Common_SnapFrequence seconds (default 300); the logged time covers the
        // whole scheduleSnapshot call.
        TimeScheduler.instance().registerScheduledTask(
                new Runnable() {
                    public void run() {
                        logger_.logInfo("创建服务快照: {}", svrId);

                        try {
                            long start = System.currentTimeMillis();

                            scheduleSnapshot();

                            long stop = System.currentTimeMillis();
                            logger_.logInfo("创建快照成功，耗时 {} ms", (stop - start));
                        } catch (Exception e) {
                            logger_.logError("创建快照异常 {} CAUSE BY {}", svrId, e);
                            logger_.logError(e);
                        }
                    }
                },
                properties.getProperties("Server_Common_SnapDelay", 120),
                properties.getProperties("Server_Common_SnapFrequence", 300),
                TimeUnit.SECONDS
        );
    }

    public
    void startHeartbeat() {
        logger_.logInfo("开始服务心跳: {}", svrId);
        // Runs makeHeartbeat after HeartBeatDelay seconds and then every HeartBeatFrequence
        // seconds, both defaulting to 15; unlike the other keys in this class these names have no
        // Server_ prefix.
        TimeScheduler.instance().registerScheduledTask(
                new Runnable() {
                    public void run() {

                        try {
                            makeHeartbeat();
                        } catch (Exception e) {
                            logger_.logError("发送心跳失败 {} CAUSE BY {}", svrId, e);
                            logger_.logError(e);
                        }

                    }
                },
                properties.getProperties("HeartBeatDelay", 15),
                properties.getProperties("HeartBeatFrequence", 15),
                TimeUnit.SECONDS
        );
    }

    public void displayServerInfo() {
        logger_.logInfo("SERVER ID:[{}], VERSION:[{}],RELEASE DATE:[{}]", svrId,
                getVersion(), getRelease());
    }

    /**
     * Pass-throughs to the loaded properties, with def handed on as the fallback value.
     */
    public int getProperties(String name, int def) {
        return properties.getProperties(name, def);
    }

    public String getProperties(String name, String def) {
        return properties.getProperties(name, def);
    }
}
