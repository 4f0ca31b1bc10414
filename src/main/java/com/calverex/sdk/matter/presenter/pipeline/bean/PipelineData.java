package com.calverex.sdk.matter.presenter.pipeline.bean;

import java.util.List;

/**
 * A command reply that came through the LAN or MQTT pipeline: {"data": {"attributes": [...]}}, each
 * attribute with its ids, an error code when it failed, and its value.
 */
public class PipelineData {
    public CommandData data;

    public static class CommandData {
        public List<Attribute> attributes;

        public static class Attribute {
            public long attributeId;
            public long clusterId;
            public Integer code;
            public Object payload;
        }
    }
}
