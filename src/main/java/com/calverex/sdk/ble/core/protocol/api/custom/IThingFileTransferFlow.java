package com.calverex.sdk.ble.core.protocol.api.custom;

import com.calverex.sdk.ble.core.bean.FileTransferInfo;
import com.calverex.sdk.ble.core.protocol.api.ActionProgressResponse;

/**
 * Transfers report progress through the response; stopping takes the same info object used to
 * start.
 */
public interface IThingFileTransferFlow {
    /**
     * 发送文件
     *
     * @param fileTransferInfo info
     * @param response         response
     */
    void sendFileTransfer(FileTransferInfo fileTransferInfo, ActionProgressResponse<Boolean> response);

    /**
     * 停止文件传输
     *
     * @param fileTransferInfo info
     */
    void stopFileTransfer(FileTransferInfo fileTransferInfo);
}
