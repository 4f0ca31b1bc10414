/*
 * Reads Matter attributes from a device by sending read commands through the inherited command
 * pipeline. The basic-info query splits the standard attribute list into batches and sends them
 * one at a time. Every returned attribute is collected into a shared array; when the batches run
 * out, the array is converted into a basic-info bean for the stored callback.
 * queryMatterAttributes sends one small read and passes back the raw attributes array as a JSON
 * string.
 */
package com.calverex.sdk.matterlib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.presenter.ThingSmartMatterDevice;
import com.calverex.sdk.matter.presenter.pipeline.MatterCommandUtils;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterOperation;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;

import java.util.List;

public class MatterAttributeOperation extends ThingSmartMatterDevice implements IThingMatterOperation {
    public static final String TAG = "ThingMatterOperation";
    /**
     * Collects attributes from all batches of one basic-info query; it is cleared at the start of
     * each query.
     */
    public final JSONArray attributes = new JSONArray();
    /**
     * Position of the next batch to send; the chain ends when it reaches the batch count.
     */
    public int pipelineIndex = 0;
    /**
     * Kept from the start of a basic-info query until its single report, then set to null so a
     * repeat call to processResult reports nothing.
     */
    public IThingDataCallback<ThingMatterAttributeBasicInfo> callback;

    public MatterAttributeOperation(String devId) {
        super(devId);
    }

    @Override
    public void queryAttributeBasicInfo(IThingDataCallback<ThingMatterAttributeBasicInfo> callback) {
        this.callback = callback;
        MatterCommandUtils commandUtils = MatterCommandUtils.INSTANCE;
        // Groups the basic-info attribute list with group size 5, and each group becomes one read
        // command.
        List<JSONArray> cmds = commandUtils.groupJSONArray(commandUtils.getBasicInfoData(), 5);

        // Reset before the first send so attributes from an earlier query are not merged into this
        // one.
        pipelineIndex = 0;
        attributes.clear();
        publishNextCommandInPipeline(cmds);


    }

    public final void processResult() {
        ThingMatterAttributeBasicInfo attributeBasicInfo = MatterCommandUtils.INSTANCE.warpBaseAttributes(attributes);
        if (callback != null) {
            // A null conversion result is reported as a read failure rather than passed on.
            if (attributeBasicInfo == null) {
                L.w(TAG, "The read basic info fail.");
                callback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "The read basic info fail.");
                callback = null;
            } else {
                L.d(TAG, "attributeBasicInfo: " + attributeBasicInfo.toString());
                callback.onSuccess(attributeBasicInfo);
                callback = null;
            }
        }
    }

    // Sends the read commands one after another; the result is reported once all have been tried
    public final void publishNextCommandInPipeline(List<JSONArray> cmds) {
        // With three batches the index goes 0, 1, 2, 3; the fourth call finds 3 >= 3 and reports.
        if (pipelineIndex >= cmds.size()) {
            processResult();
            return;
        }
        JSONArray data = cmds.get(pipelineIndex);
        // Advanced before sending so the reply handler's recursive call picks the following batch.
        pipelineIndex++;
        publishCommandInPipeline("matter_command",
                MatterCommandUtils.INSTANCE.createReadCommand(data), new IThingDataCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            L.d(TAG, "base_attributes result: " + result);
                            JSONObject jsonObject = JSON.parseObject(result);
                            JSONObject data = jsonObject.getJSONObject("data");
                            L.d(TAG, "base_attributes: " + data);
                            JSONArray attr = data.getJSONArray("attributes");
                            attributes.addAll(attr);

                        } finally {
                            // Runs even when a reply cannot be parsed, so a bad batch is skipped
                            // without stopping the chain; the exception is still thrown after the
                            // next step has begun.
                            publishNextCommandInPipeline(cmds);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // Failed batches are skipped as well, so only attributes from successful
                        // ones reach processResult.
                        publishNextCommandInPipeline(cmds);
                    }
                });
    }

    @Override
    public void recordPublishDpEvent(DPEventSrcEnum eventSrc, String dps) {

    }

    @Override
    public void queryMatterAttributes(JSONArray data, IThingDataCallback<String> callback) {
        // Accepts 1 to 4 entries; for example, 5 entries fail with ILLEGAL_ARGUMENT and an empty
        // message.
        if (data.isEmpty() || data.size() >= 5) {
            if (callback != null) {
                callback.onError(MatterErrorCode.ERROR_CODE_ILLEGAL_ARGUMENT, "");
            }
            return;
        }

        publishCommandInPipeline("matter_command",
                MatterCommandUtils.INSTANCE.createReadCommand(data), new IThingDataCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            L.d(TAG, "queryMatterAttributes result: " + result);
                            JSONObject jsonObject = JSON.parseObject(result);
                            JSONObject data = jsonObject.getJSONObject("data");
                            L.d(TAG, "queryMatterAttributes: " + data);
                            JSONArray attr = data.getJSONArray("attributes");
                            if (callback != null) {
                                callback.onSuccess(attr.toJSONString());
                            }
                        } catch (Throwable e) {
                            // Any parse failure, such as a reply without a data object, is
                            // reported as READ_ATTRIBUTE_FAILED.
                            L.w(TAG, "queryMatterAttributes result: " + e);
                            if (callback != null) {
                                callback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "pair error");
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }


}
