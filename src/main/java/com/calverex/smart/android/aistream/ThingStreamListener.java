package com.calverex.smart.android.aistream;

import com.calverex.smart.android.aistream.data.StreamAudio;
import com.calverex.smart.android.aistream.data.StreamEvent;
import com.calverex.smart.android.aistream.data.StreamFile;
import com.calverex.smart.android.aistream.data.StreamImage;
import com.calverex.smart.android.aistream.data.StreamText;
import com.calverex.smart.android.aistream.data.StreamVideo;

/**
 * Stream 监听器接口
 */
public interface ThingStreamListener {

    /**
     * 连接成功回调
     */
    void onConnected(String sessionId);

    /**
     * 连接断开回调
     */
    void onDisconnected(int errorCode);

    /**
     * 会话关闭回调
     */
    void onSessionClosed(String sessionId, int errorCode);

    /**
     * 接收文件数据回调
     */
    void onFileReceived(StreamFile file);

    /**
     * 接收文本数据回调
     */
    void onTextReceived(StreamText text);

    /**
     * 接收视频数据回调
     */
    void onVideoReceived(StreamVideo video);

    /**
     * 接收音频数据回调
     */
    void onAudioReceived(StreamAudio audio);

    /**
     * 接收图片数据回调
     */
    void onImageReceived(StreamImage image);

    /**
     * 接收事件数据回调
     */
    void onEventReceived(StreamEvent event);
}
