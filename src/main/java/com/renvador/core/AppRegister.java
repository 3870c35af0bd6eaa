/*
 * Holds the running AppStarter and its server id in a process-wide singleton created on first use;
 * AppStarter.start registers itself here near the end of startup, after the service and heartbeat
 * are running.
 */
package com.renvador.core;

public class AppRegister {
    private static volatile AppRegister instance_ = null;

    public static AppRegister getInstance() {
        if (instance_ == null) {
            synchronized (AppRegister.class) {
                if (instance_ == null) {
                    instance_ = new AppRegister();
                }
            }
        }

        return instance_;
    }

    protected AppRegister() {

    }

    public AppStarter getApp() {
        return app;
    }

    public void registerApp(AppStarter app) {
        this.app = app;
        // The id is copied once at registration, so a later setSvrId changes only this register
        // and not the app's own svrId field.
        this.svrId = app.svrId;
    }

    public String getSvrId() {
        return svrId;
    }

    public void setSvrId(String svrId) {
        this.svrId = svrId;
    }

    private AppStarter app = null;
    private String svrId;
}
