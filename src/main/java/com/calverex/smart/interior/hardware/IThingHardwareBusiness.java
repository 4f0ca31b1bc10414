package com.calverex.smart.interior.hardware;

import com.calverex.smart.interior.hardware.builder.ThingQueryInfoBuilder;

/**
 * LAN request helpers.
 */
public interface IThingHardwareBusiness {
    /**
     * Gives the manager that creates LAN queries, one per builder.
     */
    FrameTypeQueryManager getFrameTypeQueryManager();

    /** Makes LAN queries of a frame type. */
    interface FrameTypeQueryManager {
        /**
         * Each call makes one query from the builder; the builder's resultCallback hears its reply
         * or error.
         */
        HardwareQuery newHardwareQueryInstance(ThingQueryInfoBuilder builder);
    }

    /** One LAN query; query() sends it and the builder's callback hears the reply. */
    interface HardwareQuery {
        void query();
    }
}
