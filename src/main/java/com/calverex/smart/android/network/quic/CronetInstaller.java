package com.calverex.smart.android.network.quic;

import android.content.Context;

import com.calverex.smart.android.common.utils.L;

import java.lang.reflect.Method;

/**
 * Reaches the Play Services Cronet installer only through reflection, so this class loads and runs
 * even when that library is absent.
 */
public class CronetInstaller {

    private static final String TAG = "CronetInstaller";

    private static final String CLASS_NAME =
            "com.google.android.gms.net.CronetProviderInstaller";

    /** Name of the "installProvider" method. */
    private static final String INSTALL_METHOD_NAME = "installProvider";

    /** Name of the "isInstalled" method. */
    private static final String IS_INSTALLED_METHOD_NAME = "isInstalled";

    /**
     * Installs the Cronet provider packaged within Play Services, invoked via reflection.
     *
     * @param context The context to use for the provider installation.
     */
    public static void installProvider(Context context) {
        // Any failure, including a missing class or method, is logged and swallowed; the caller
        // gets no signal beyond isInstalled().
        try {
            Class<?> cronetProviderInstallerClass = Class.forName(CLASS_NAME);
            Method mInstallProviderMethod =
                    cronetProviderInstallerClass.getDeclaredMethod(
                            INSTALL_METHOD_NAME, Context.class);
            mInstallProviderMethod.setAccessible(true);
            mInstallProviderMethod.invoke(null, context);
            L.i(TAG, "Cronet provider installed successfully.");
        } catch (Throwable t) {
            L.w(TAG, "Failed to install Cronet provider.", t);
        }
    }


    /**
     * True only means the installer class is on the classpath, not that the provider is installed
     * or enabled.
     */
    public static boolean isAvailable() {
        try {
            Class.forName(CLASS_NAME);
            return true;
        }catch (Throwable e) {
            return false;
        }
    }

    /**
     * Determines whether the Cronet provider packaged within Play Services has been installed
     * successfully.
     *
     * @return True if the provider has been installed, otherwise false.
     */
    public static boolean isInstalled() {
        // Returns false both when the provider is not installed and when the reflective call
        // itself fails.
        try {
            Class<?> cronetProviderInstallerClass = Class.forName(CLASS_NAME);
            Method mIsInstalledMethod =
                    cronetProviderInstallerClass.getDeclaredMethod(IS_INSTALLED_METHOD_NAME);
            mIsInstalledMethod.setAccessible(true);
            return (boolean) mIsInstalledMethod.invoke(null);
        } catch (Throwable t) {
            L.w(TAG, "Failed to check if Cronet provider is installed.", t);
            return false;
        }
    }
}
