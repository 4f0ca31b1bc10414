package com.calverex.sdk.aistream.bean;

import java.util.List;

/**
 * The agent token the cloud gives for an AI session, with the session's business settings.
 */
public class ThingAgentTokenInfo {

    /**
     * Plain public fields: null, and bizCode 0, until filled; readers must check each.
     */
    public String agentToken;

    public BizConfig bizConfig;

    /**
     * The business code and the names of the data channels the session sends and receives on.
     */
    public static class BizConfig {

        public int bizCode;

        public List<String> sendData;

        public List<String> revData;
    }
}
