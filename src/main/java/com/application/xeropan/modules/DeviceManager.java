package com.application.xeropan.modules;

import android.os.Build;

import org.androidannotations.annotations.EBean;

/**
 * Facts about the device the app runs on.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DeviceManager {

    /**
     * The model, prefixed with the manufacturer unless the model already starts with it: "samsung"
     * and "SM-G973F" give "samsung SM-G973F", while "Google" and "Google Pixel" give "Google Pixel".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
