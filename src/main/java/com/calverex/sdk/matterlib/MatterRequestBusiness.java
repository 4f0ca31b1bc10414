/*
 * Wraps the cloud API calls used by Matter pairing and device management. Each method builds an
 * ApiParams from one of the API name constants and a version string, marks the session as
 * required, adds post fields, and hands the request to the Business base class: asyncRequest
 * parses one object and asyncArrayList parses a list, both reporting to the given ResultListener,
 * while syncRequest returns a BusinessResult directly to the caller. updateGwLocation sends
 * without any listener. No state is kept between calls.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.model.bean.DeviceACLInfo;
import com.calverex.sdk.matter.model.bean.MatterNodeId;
import com.calverex.sdk.matter.model.bean.ProductResult;
import com.calverex.sdk.matter.model.bean.VendorInfo;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.ThingCommonUtil;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.android.network.business.BusinessResult;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.MatterProductInfoBean;
import com.calverex.smart.sdk.bean.ProductCloudFileBean;
import com.calverex.smart.sdk.bean.ThingMatterPairInfoBean;
import com.calverex.smart.sdk.bean.ThingMatterProductInfoBean;
import com.calverex.smart.sdk.bean.ThirdMatterActiveBean;
import com.calverex.smart.sdk.bean.ThreadBleActiveBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MatterRequestBusiness extends Business {
    /**
     * Cloud API names; each is sent with the version string written into the method that uses it.
     */
    public static final String attestationPkiCheckApi = "m.thing.matter.device.attestation.pki.check";
    public static final String bleActiveApi = "m.thing.matter.ble.active";
    public static final String codeBatchGetApi = "smartlife.m.matter.code.batch.get";
    public static final String deviceAclReportApi = "smartlife.m.device.matter.acl.report";
    public static final String deviceAclSyncApi = "m.thing.device.matter.acl.sync";
    public static final String deviceMetaSaveApi = "smartlife.m.device.meta.save";
    public static final String deviceNodeBatchGetApi = "smartlife.m.matter.device.node.batch.get";
    public static final String derivationPasscodeGetApi = "smartlife.m.matter.derivation.passcode.get";
    public static final String dpConvertConfigBatchGetApi = "m.thing.matter.dp.convert.config.batch.get";
    public static final String gwLocationUpdateApi = "s.m.gw.location.update";
    public static final String multiFabricCheckApi = "m.thing.matter.multi.fabric.check";
    public static final String nocIssueApi = "m.thing.matter.noc.issue";
    public static final String nodeAllocApi = "smartlife.m.matter.node.alloc";
    public static final String paaCertGetApi = "m.thing.matter.paa.cert.get";
    public static final String productInfoGetApi = "m.thing.matter.product.info.get";
    public static final String smartlifeNocIssueApi = "smartlife.m.matter.noc.issue";
    public static final String thirdDeviceActiveApi = "m.thing.matter.third.device.active";
    public static final String thirdProductCreateResultApi = "m.thing.matter.third.product.create.result";
    public static final String thirdProductInfoGetApi = "m.thing.matter.third.product.info.get";
    public static final String threadStatusBindApi = "m.thing.matter.thread.status.bind";
    public static final String vendorInfoGetApi = "m.thing.matter.vendor.info.get";

    public void checkMultiFabric(String uuid, Business.ResultListener<String> result) {
        ThingApiParams thingApiParams = new ApiParams(multiFabricCheckApi, "1.0");
        // Every request in this class sets this flag, so each is sent with the user's session.
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("uuid", uuid);
        // The API receives an empty options string rather than no field at all.
        thingApiParams.putPostData("options", "");
        // asyncRequest parses the response body as a String before passing it to result.
        asyncRequest(thingApiParams, String.class, result);
    }

    public void getProductInfo(String vid, String pid, Business.ResultListener<ThingMatterProductInfoBean> result) {
        ThingApiParams thingApiParams = new ApiParams(productInfoGetApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("vid", vid);
        thingApiParams.putPostData("pid", pid);
        asyncRequest(thingApiParams, ThingMatterProductInfoBean.class, result);
    }

    public void issueNoc(String devId, String pubKey, Business.ResultListener<FabricInfo> result) {
        // Uses the smartlife NOC API keyed by device id, not the gid-based API used by
        // issueNocWithOptions.
        ThingApiParams thingApiParams = new ApiParams(smartlifeNocIssueApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("devId", devId);
        thingApiParams.putPostData("pubKey", pubKey);
        asyncRequest(thingApiParams, FabricInfo.class, result);
    }

    public void getDeviceAclList(String devId, Business.ResultListener<ArrayList<DeviceACLInfo>> result) {
        ThingApiParams thingApiParams = new ApiParams(deviceAclSyncApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("devId", devId);
        // asyncArrayList parses the response as a list of DeviceACLInfo rather than a single
        // object.
        asyncArrayList(thingApiParams, DeviceACLInfo.class, result);
    }

    public void saveDeviceMeta(String devId, String metas, Business.ResultListener<Boolean> result) {
        ThingApiParams thingApiParams = new ApiParams(deviceMetaSaveApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("devId", devId);
        // metas goes out as a string the caller has already serialised.
        thingApiParams.putPostData("metas", metas);
        asyncRequest(thingApiParams, Boolean.class, result);
    }

    public void getThirdProductCreateResult(String productId, String options, Business.ResultListener<ProductResult> result) {
        // This API is called at version 2.0, unlike most here.
        ThingApiParams thingApiParams = new ApiParams(thirdProductCreateResultApi, "2.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("productId", productId);
        thingApiParams.putPostData("options", options);
        asyncRequest(thingApiParams, ProductResult.class, result);
    }

    public void getThirdProductInfo(String vid, String pid, String moduleKey, String options, Business.ResultListener<MatterProductInfoBean> result) {
        // Version 3.0 of this API; the moduleKey and options strings are passed through unchanged.
        ThingApiParams thingApiParams = new ApiParams(thirdProductInfoGetApi, "3.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("vid", vid);
        thingApiParams.putPostData("pid", pid);
        thingApiParams.putPostData("moduleKey", moduleKey);
        thingApiParams.putPostData("options", options);
        asyncRequest(thingApiParams, MatterProductInfoBean.class, result);
    }

    public void getDpConvertConfigs(String productInfos, Business.ResultListener<ArrayList<ProductCloudFileBean>> result) {
        ThingApiParams thingApiParams = new ApiParams(dpConvertConfigBatchGetApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("productInfos", productInfos);
        asyncArrayList(thingApiParams, ProductCloudFileBean.class, result);
    }

    public void bindThreadStatus(String devId, String nodeId, String matterNodeId, String parentId, Business.ResultListener<Boolean> result) {
        ThingApiParams thingApiParams = new ApiParams(threadStatusBindApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("devId", devId);
        thingApiParams.putPostData("nodeId", nodeId);
        thingApiParams.putPostData("matterNodeId", matterNodeId);
        thingApiParams.putPostData("parentId", parentId);
        // A fixed sv of 1.0 and empty options are always sent alongside the ids.
        thingApiParams.putPostData("sv", "1.0");
        thingApiParams.putPostData("options", "");
        asyncRequest(thingApiParams, Boolean.class, result);
    }

    public void getVendorInfo(List<Integer> vendorIds, Business.ResultListener<ArrayList<VendorInfo>> result) {
        ThingApiParams thingApiParams = new ApiParams(vendorInfoGetApi, "1.0");
        thingApiParams.setSessionRequire(true);
        // The id list is handed to putPostData as a collection, not joined into a string.
        thingApiParams.putPostData("vendorIds", vendorIds);
        asyncArrayList(thingApiParams, VendorInfo.class, result);
    }

    public void getCodeBatch(String codes, Business.ResultListener<ArrayList<ThingMatterPairInfoBean>> result) {
        ThingApiParams thingApiParams = new ApiParams(codeBatchGetApi, "1.0");
        thingApiParams.setSessionRequire(true);
        // codes is a single string that the caller has already formatted.
        thingApiParams.putPostData("codes", codes);
        asyncArrayList(thingApiParams, ThingMatterPairInfoBean.class, result);
    }

    public void issueNocDefault(long gid, String pubKey, Business.ResultListener<FabricInfo> result) {
        // Type 2 means the options field is sent empty, so the 0 node id and needCat=true passed
        // here never reach the request.
        issueNocWithOptions(gid, 0L, 2, pubKey, true, result);
    }

    /**
     * Requests a NOC for home gid; the type decides whether matterNodeId and needCat are sent at
     * all.
     */
    public void issueNocWithOptions(long gid, long matterNodeId, int type, String pubKey, boolean needCat, Business.ResultListener<FabricInfo> result) {
        ThingApiParams thingApiParams = new ApiParams(nocIssueApi, "1.0");
        thingApiParams.setSessionRequire(true);
        // The gid is set on the request itself and also posted as a string field.
        thingApiParams.setGid(gid);
        thingApiParams.putPostData("gid", String.valueOf(gid));
        thingApiParams.putPostData("pubKey", pubKey);
        thingApiParams.putPostData("type", type);
        // Only type 1 sends options, built by string concatenation: matterNodeId 5 and needCat
        // true give {"matterNodeId":5, "needCat":true}. Any other type sends an empty string.
        if (type == 1) {
            thingApiParams.putPostData("options", "{\"matterNodeId\":" + matterNodeId + ", \"needCat\":" + needCat + "}");
        } else {
            thingApiParams.putPostData("options", "");
        }
        asyncRequest(thingApiParams, FabricInfo.class, result);
    }

    /**
     * Asks the cloud to allocate a Matter node id; counter, encryptedStr, elementId and options
     * are forwarded exactly as given.
     */
    public void allocNodeId(long gid, String uuid, String counter, String encryptedStr, int type, String elementId, String options, Business.ResultListener<MatterNodeId> result) {
        ThingApiParams thingApiParams = new ApiParams(nodeAllocApi, "1.0");
        thingApiParams.setSessionRequire(true);
        // A gid of 0 leaves the request's gid unset, while the other fields are always posted.
        if (gid != 0) {
            thingApiParams.setGid(gid);
        }
        thingApiParams.putPostData("uuid", uuid);
        thingApiParams.putPostData("counter", counter);
        thingApiParams.putPostData("encryptedStr", encryptedStr);
        thingApiParams.putPostData("type", type);
        thingApiParams.putPostData("elementId", elementId);
        thingApiParams.putPostData("options", options);
        asyncRequest(thingApiParams, MatterNodeId.class, result);
    }

    public void activateThirdDevice(long gid, int protocolType, String name, String softVersion, int source, String productId, String vendorId, String matterPid, int discriminator, long nodeId, String options, Business.ResultListener<ThirdMatterActiveBean> result) {
        ThingApiParams thingApiParams = new ApiParams(thirdDeviceActiveApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.setGid(gid);
        // Here gid is posted as a number, whereas issueNocWithOptions posts it as a string.
        thingApiParams.putPostData("gid", gid);
        // The time zone id is read from ThingCommonUtil at the moment of the call.
        thingApiParams.putPostData("timeZoneId", ThingCommonUtil.getTimeZoneId());
        thingApiParams.putPostData("productId", productId);
        // A null or empty name is sent as an empty string so the field is never left out;
        // softVersion below is handled the same way.
        if (!TextUtils.isEmpty(name)) {
            thingApiParams.putPostData("name", name);
        } else {
            thingApiParams.putPostData("name", "");
        }
        if (!TextUtils.isEmpty(softVersion)) {
            thingApiParams.putPostData("softVersion", softVersion);
        } else {
            thingApiParams.putPostData("softVersion", "");
        }
        thingApiParams.putPostData("source", Integer.valueOf(source));
        // vendorId and matterPid stay strings, while discriminator and nodeId below are posted as
        // boxed numbers.
        thingApiParams.putPostData("vendorId", vendorId);
        thingApiParams.putPostData("protocolType", Integer.valueOf(protocolType));
        thingApiParams.putPostData("matterPid", matterPid);
        thingApiParams.putPostData("discriminator", Integer.valueOf(discriminator));
        thingApiParams.putPostData("nodeId", Long.valueOf(nodeId));
        thingApiParams.putPostData("options", options);
        asyncRequest(thingApiParams, ThirdMatterActiveBean.class, result);
    }

    public void getDerivedPasscode(String devId, boolean forceRefresh, Business.ResultListener<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> result) {
        ThingApiParams thingApiParams = new ApiParams(derivationPasscodeGetApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("devId", devId);
        // forceRefresh is posted as a boolean value, not as a string.
        thingApiParams.putPostData("forceRefresh", Boolean.valueOf(forceRefresh));
        asyncRequest(thingApiParams, IThingMatterMultipleFabricDevice.MultipleFabricPasscode.class, result);
    }

    public void getDeviceNodes(Set<String> devIds, Business.ResultListener<ArrayList<DeviceNodeBean>> result) {
        ThingApiParams thingApiParams = new ApiParams(deviceNodeBatchGetApi, "1.0");
        thingApiParams.setSessionRequire(true);
        // The set of ids is posted as a collection, and the reply is parsed as a list of
        // DeviceNodeBean.
        thingApiParams.putPostData("devIds", devIds);
        asyncArrayList(thingApiParams, DeviceNodeBean.class, result);
    }

    public void reportDeviceAcl(String devId, List<Long> subjects, boolean ack, Business.ResultListener<Boolean> result) {
        ThingApiParams thingApiParams = new ApiParams(deviceAclReportApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("devId", devId);
        thingApiParams.putPostData("subjects", subjects);
        // ack is encoded as 1 or 0 rather than a boolean.
        thingApiParams.putPostData("ack", ack ? 1 : 0);
        asyncRequest(thingApiParams, Boolean.class, result);
    }

    /**
     * No listener is passed, so the caller gets no result or error. Latitude and longitude are
     * read from ThingBaseSdk when the call is made.
     */
    public void updateGwLocation(String gwId) {
        ThingApiParams thingApiParams = new ApiParams(gwLocationUpdateApi, "2.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("gwId", gwId);
        thingApiParams.putPostData("lat", ThingBaseSdk.getLatitude());
        thingApiParams.putPostData("lon", ThingBaseSdk.getLongitude());
        asyncRequest(thingApiParams);
    }

    /**
     * Unlike the listener methods, this returns the BusinessResult from syncRequest directly, with
     * its data parsed as a String.
     */
    public BusinessResult<String> getPaaCert(String subjectKeyId, String options) {
        ThingApiParams thingApiParams = new ApiParams(paaCertGetApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("subjectKeyId", subjectKeyId);
        thingApiParams.putPostData("options", options);
        return syncRequest(thingApiParams, String.class);
    }

    /**
     * Posts the authority key id, issuer and serial number of both the PAI and the DAC certificate
     * in one request; the answer comes back as a String inside the BusinessResult.
     */
    public BusinessResult<String> checkPkiAttestation(String paiAuthorityKeyIdentifier, String paiIssuer, String paiSerialNumber, String dacAuthorityKeyIdentifier, String dacIssuer, String dacSerialNumber) {
        ThingApiParams thingApiParams = new ApiParams(attestationPkiCheckApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("paiAuthorityKeyIdentifier", paiAuthorityKeyIdentifier);
        thingApiParams.putPostData("paiIssuer", paiIssuer);
        thingApiParams.putPostData("paiSerialNumber", paiSerialNumber);
        thingApiParams.putPostData("dacAuthorityKeyIdentifier", dacAuthorityKeyIdentifier);
        thingApiParams.putPostData("dacIssuer", dacIssuer);
        thingApiParams.putPostData("dacSerialNumber", dacSerialNumber);
        return syncRequest(thingApiParams, String.class);
    }

    public void activateBle(String uuid, String productId, String gid, String sv, Business.ResultListener<ThreadBleActiveBean> result) {
        ThingApiParams thingApiParams = new ApiParams(bleActiveApi, "1.0");
        thingApiParams.setSessionRequire(true);
        thingApiParams.putPostData("uuid", uuid);
        thingApiParams.putPostData("productId", productId);
        thingApiParams.putPostData("sv", sv);
        // Fixed protocol values pv 1.0 and cloudPv 2.2 go with every BLE activation, and gid is
        // posted as the string the caller gave.
        thingApiParams.putPostData("pv", "1.0");
        thingApiParams.putPostData("cloudPv", "2.2");
        thingApiParams.putPostData("timeZone", ThingCommonUtil.getTimeZoneByZZ());
        thingApiParams.putPostData("gid", gid);
        // options is always the JSON text {"threadWithBLE":true}, built with fastjson.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("threadWithBLE", (Object) Boolean.TRUE);
        thingApiParams.putPostData("options", jsonObj.toJSONString());
        asyncRequest(thingApiParams, ThreadBleActiveBean.class, result);
    }
}
