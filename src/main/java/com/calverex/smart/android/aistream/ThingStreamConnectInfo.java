/*
 * Connection parameters passed to the native connect and reconnect calls and returned by
 * getConnectInfo: client identity, credential and key-derivation inputs, hosts with TCP and UDP
 * ports, expiry, extra values, business code, and a response error code.
 */
package com.calverex.smart.android.aistream;

import java.util.List;
import java.util.Map;

public class ThingStreamConnectInfo {
    /**
     * Defaults to APP (2).
     */
    public int clientType = Constants.ClientType.APP;

    // 客户端 ID
    public String clientId;

    // 签名相关
    public String username;
    public String credential;
    public String derivedAlgorithm;
    public String derivedIv;

    public String localKey;

    public List<String> hosts;

    public int tcpport;

    public int udpPort;

    // 到期时间
    public int expire;

    public Map<String, String> extValues;

    public int bizCode;

    // ==================== 响应字段 ====================

    /**
     * 错误码
     */
    public int errorCode;

    /**
     * Prints only client type, username, hosts, ports, expiry, business code and extra values;
     * clientId, credential, the derivation fields, localKey and errorCode are omitted.
     */
    @Override
    public String toString() {
        return "ThingStreamConnectInfo{" +
                "clientType=" + clientType +
                ", username='" + username + '\'' +
                ", hosts=" + hosts +
                ", tcpport=" + tcpport +
                ", udpPort=" + udpPort +
                ", expire=" + expire +
                ", bizCode=" + bizCode +
                ", extValues=" + extValues +
                '}';
    }
}
