package com.calverex.smart.interior.config;

/**
 * Watches the cloud for the device an activation token brings online.
 */
public interface ICheckDevAcitveStatusByToken {
    /** Whether the device being watched is a Matter one. */
    void activeMatterDev(boolean matter);

    /**
     * startSearch and stopSearch pair up; onDestroy ends the checker itself.
     */
    void startSearch();

    void stopSearch();

    void onDestroy();
}
