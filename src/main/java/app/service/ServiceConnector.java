/*
 * Hands out one shared connector that resolves the battery and fan service by name and wraps its
 * binder as an IBatteryService, a proxy unless the service lives in this process.
 */
package app.service;

import android.os.ServiceManager;

import app.aidl.IBatteryService;

/**
 * The app's way to the device's battery and fan service, a system service published under
 * BATTERY_SERVICE. Each call looks the service up again, so a restarted service is found.
 */
public final class ServiceConnector {
    private static final String BATTERY_SERVICE = "ro_battery";

    private static ServiceConnector instance;

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized ServiceConnector getInstance() {
        if (instance == null) {
            instance = new ServiceConnector();
        }
        return instance;
    }

    /** Null while the service is not running. */
    public IBatteryService getBatteryService() {
        return IBatteryService.Stub.asInterface(ServiceManager.getService(BATTERY_SERVICE));
    }
}
