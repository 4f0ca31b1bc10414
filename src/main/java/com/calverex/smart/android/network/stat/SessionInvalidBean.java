package com.calverex.smart.android.network.stat;

/**
 * 会话失效数据上报
 *
 */
public class SessionInvalidBean {
    /**
     * 哪种途径，比如http
     */
    public String from;
    /**
     * 接口名字
     */
    public String api;
    /**
     * 域名
     */
    public String url;
    /**
     * 请求的sid
     */
    public String sid;
    /**
     * 错误码
     */
    public String code;

    /**
     * 扩展信息
     */
    public String ext;
}
