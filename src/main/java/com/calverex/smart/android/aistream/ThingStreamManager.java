package com.calverex.smart.android.aistream;

import com.calverex.smart.android.aistream.data.StreamAudio;
import com.calverex.smart.android.aistream.data.StreamFile;
import com.calverex.smart.android.aistream.data.StreamImage;
import com.calverex.smart.android.aistream.data.StreamText;
import com.calverex.smart.android.aistream.data.StreamVideo;
import com.calverex.smart.android.aistream.data.UserDataAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Stream Manager JNI 接口
 * 提供流管理功能（连接、会话、数据传输）
 */
public class ThingStreamManager {
    /**
     * Created in the static initialiser after the native library loads, so no native method can be
     * called before loading.
     */
    private static final ThingStreamManager instance;

    static {
        // Throws UnsatisfiedLinkError at class initialisation if the library is missing, and
        // getInstance is then unusable.
        System.loadLibrary("network-android");
        instance = new ThingStreamManager();
    }

    public static ThingStreamManager getInstance() {
        return instance;
    }

    // ==================== 会话管理 ====================

    /**
     * 创建会话回调
     */
    public interface SessionCompletion {
        /**
         * 会话创建成功
         * @param connectionId 连接ID
         * connectionId 用1个connectionId标识同一个连接
         * @param state 会话状态
         * @param timestamp 时间戳
         * @param inSizes 输入大小数组
         * @param outSizes 输出大小数组
         */
        void onResult(String connectionId, int state, long timestamp, int[] inSizes, int[] outSizes);

        /**
         * 会话创建失败
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }

    /**
     * 创建会话
     *
     * @param sessionId 会话ID
     * @param code 代码
     * @param language 语言
     * @param state 状态
     * @param timestamp 时间戳
     * @param inSizes 输入大小数组
     * @param outSizes 输出大小数组
     * @param sign 签名
     * @param outUserDataAttributes 输出的用户数据属性列表
     * @param completion 完成回调
     */
    public native void createSession(String sessionId, String code, String language,
                                      int state, long timestamp,
                                      int[] inSizes, int[] outSizes,
                                      String sign,
                                      List<UserDataAttribute> outUserDataAttributes,
                                      SessionCompletion completion);

    /**
     * 关闭会话
     *
     * @param sessionId 会话ID
     * @param reason 关闭原因
     * @param errorCode 错误码
     * @param completion 完成回调
     */
    public native void closeSession(String sessionId, String reason, int errorCode,
                                     Completion completion);

    /**
     * 获取会话连接信息
     *
     * @param sessionId 会话ID
     * @return ThingStreamConnectInfo 连接信息对象
     */
    public native ThingStreamConnectInfo getConnectInfo(String sessionId);

    // ==================== 连接管理 ====================

    /**
     * 完成回调
     */
    public interface Completion {
        /**
         * 完成回调
         * @param errorCode 错误码
         */
        void onResult(int errorCode);
    }

    /**
     * 连接到服务器/建联
     *
     * @param connectInfo 连接信息
     * @param app_listener 监听器
     * @param completion 完成回调
     */
    public native int connect(ThingStreamConnectInfo connectInfo, ThingStreamListener app_listener, Completion completion);

    /**
     * 重新连接到服务器
     *
     * @param connectInfo 连接信息
     * @param completion 完成回调
     */
    public native int reconnect(ThingStreamConnectInfo connectInfo, Completion completion);

    /**
     * 断开连接
     *
     * @param reason 断开原因
     */
    public native int disconnect(String reason);

    /**
     * 检查是否已连接
     */
    public native boolean isConnected(String sessionId);

    /**
     * 获取连接ID
     * connectionId 用1个connectionId标识同一个连接
     */
    public native String getConnectionId(String sessionId);

    /**
     * 获取当前连接状态
     *
     * @return 连接状态值 (ConnectState)
     */
    public native int getState(String sessionId);


    /**
     * 设置连接信息提供者
     */
    public native void setConnectionInfoProvider(String sessionId, ConnectionInfoProvider provider);

    /**
     * 设置时间戳提供者
     */
    public native void setTimestampProvider(String sessionId, TimestampProvider provider);

    // ==================== 监听器管理 ====================

    /**
     * 添加监听器
     */
    public native int addListener(String connectionId, ThingStreamListener listener);

    /**
     * 移除监听器
     */
    public native void removeListener(String clientId, ThingStreamListener listener);

    // ==================== 事件发送 ====================

    /**
     * 发送事件 - 开始
     * event_type: 0
     */
    public int sendEventStart(String sessionId, String eventId, String payloadId,
                              List<UserDataAttribute> userDataAttributes,
                              Completion completion) {
        // Wrappers fix the event type; only ONE_SHOT carries a data payload, the others send null.
        return sendEvent(sessionId,Constants.EventType.START, eventId, payloadId, null, userDataAttributes, completion);
    }

    /**
     * 发送事件 - 结束
     * event_type = 2
     */
    public int sendEventEnd(String sessionId, String eventId, String payloadId,
                            List<UserDataAttribute> userDataAttributes,
                            Completion completion) {
        return sendEvent(sessionId,Constants.EventType.END, eventId, payloadId, null, userDataAttributes, completion);
    }

    /**
     * 发送事件 - 中断
     * event_type = 4
     */
    public int sendEventChatBreak(String sessionId,String eventId, String payloadId,
                                  List<UserDataAttribute> userDataAttributes,
                                  Completion completion) {
        return sendEvent(sessionId,Constants.EventType.CHAT_BREAK, eventId, payloadId, null, userDataAttributes, completion);
    }

    /**
     * 发送事件 - 单次
     * event_type = 3
     */
    public int sendEventOneShot(String sessionId,String eventId, String payloadId, byte[] oneShotEventData,
                                List<UserDataAttribute> userDataAttributes,
                                Completion completion) {
        return sendEvent(sessionId,Constants.EventType.ONE_SHOT, eventId, payloadId, oneShotEventData, userDataAttributes, completion);
    }

    /**
     * 发送事件 - 载荷结束
     * event_type = 1, 需要添加 user data attribute 1002 上报 data id
     */
    public int sendEventPayloadsEnd(String sessionId,String eventId, String payloadId, int dataId,
                                    List<UserDataAttribute> userDataAttributes,
                                    Completion completion) {
        // Appends to the caller's list in place, so reusing that list across calls accumulates
        // repeated 1002 entries.
        List<UserDataAttribute> attributes = userDataAttributes;
        if (attributes == null) {
            attributes = new ArrayList<>();
        }
        // 添加载荷结束事件的 data id
        attributes.add(new UserDataAttribute(Constants.UserDataAttributeType.PAYLOADS_END_DATA_ID, Constants.PayloadType.UINT16, String.valueOf(dataId)));
        return sendEvent(sessionId,Constants.EventType.PAYLOADS_END, eventId, payloadId, null, attributes, completion);
    }

    /**
     * 发送事件（原始JNI方法）
     *
     * @param sessionId 会话ID
     * @param eventType 事件类型
     * @param eventId   事件ID
     * @param payloadId 载荷ID
     * @param data      事件数据
     * @param userDataAttributes 用户数据属性列表
     * @param completion 完成回调
     *
     */
    public native int sendEvent(String sessionId,int eventType, String eventId, String payloadId, byte[] data,
                                List<UserDataAttribute> userDataAttributes,
                                Completion completion);

    // ==================== 数据发送 ====================

    /**
     * 发送文本数据
     * @param sessionId 会话ID
     * @param streamText 文本数据
     * @param completion 完成回调
     */
    public native int sendTextData(String sessionId, StreamText streamText, Completion completion);

    /**
     * 发送音频数据
     * @param sessionId 会话ID
     * @param streamAudio 音频数据
     * @param completion 完成回调
     */
    public native int sendAudioData(String sessionId, StreamAudio streamAudio, Completion completion);

    /**
     * 发送视频数据
     * @param sessionId 会话ID
     * @param streamVideo 视频数据
     * @param completion 完成回调
     */
    public native int sendVideoData(String sessionId, StreamVideo streamVideo, Completion completion);

    /**
     * 发送图片数据
     * @param sessionId 会话ID
     * @param streamImage 图片数据
     * @param completion 完成回调
     */
    public native int sendImageData(String sessionId, StreamImage streamImage, Completion completion);

    /**
     * 发送文件数据
     * @param sessionId 会话ID
     * @param streamFile 文件数据
     * @param completion 完成回调
     */
    public native int sendFileData(String sessionId, StreamFile streamFile, Completion completion);

    // ==================== System ====================

    /**
     * 启用/禁用调试日志
     *
     * @param enabled true 启用调试日志，false 禁用
     */
    public native void enableDebugLog(boolean enabled);

    /**
     * 清理所有流资源
     */
    public native void clearAllStream();

    /**
     * 从 PCM 音频数据中计算频谱能量
     * @param data PCM 字节数据
     * @param sampleRate 采样率
     * @param bits 位深
     * @param channels 声道数
     * @param offset 样本偏移
     * @param bars 输出数组大小
     * @param gain 灵敏度增益
     * @return 频谱能量数组 [bars]
     */
    public native double[] getFrequencyMagnitudesNative(
            byte[] data, int sampleRate, int bits, int channels,
            int offset, int bars, int gain);

}
