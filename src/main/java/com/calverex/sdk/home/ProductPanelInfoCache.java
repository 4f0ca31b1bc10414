/*
 * Loads product panel info for the products of a home and stores each entry in the device plugin's
 * cache. Product ids are grouped into batches of at most 20. A single short batch is fetched once
 * and its server answer returned, while several batches are requested without waiting for each
 * other, counted as they answer, and then rebuilt from the plugin's cache. Each fetch goes through
 * HomeDetailApi and writes every returned bean into the device manager before its own callback
 * runs, which is what lets the batched path read results back from the cache.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductPanelInfoCache {
    public static final String TAG = "ProductPanelInfoCacheModel";
    public HomeDetailApi business = new HomeDetailApi();

    /**
     * Fetches one request's worth of ids; on failure the response's error code and message go to
     * the callback and nothing is cached.
     */
    public final void queryPanelInfoList(long homeId, List<String> pIds, final IThingDataCallback<List<ProductPanelInfoBean>> dataCallback) {
        business.fetchProductPanelInfo(homeId, pIds, new Business.ResultListener<ArrayList<ProductPanelInfoBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<ProductPanelInfoBean> result, String bizId) {
                if (dataCallback != null) {
                    dataCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<ProductPanelInfoBean> result, String bizId) {
                IThingDeviceListManager mDeviceOp = PluginManager.service(IThingDevicePlugin.class)
                        .getThingSmartDeviceInstance();
                if (result != null && result.size() > 0) {
                    for (ProductPanelInfoBean bean : result) {
                        // Caches each bean in the device manager, with a null first argument,
                        // before the callback runs, so getCachedPanelInfos can find it by product
                        // id.
                        mDeviceOp.putDeviceProductPanelInfoBean(null, bean);
                    }
                }
                // An empty result is still answered, so a waiting home detail load goes on.
                if (dataCallback != null) {
                    dataCallback.onSuccess(result != null ? result : new ArrayList<>());
                }
            }
        });
    }

    /**
     * With a null or empty product list, or one whose ids are all empty, the callback is never
     * called.
     */
    public void getAllProductPanelInfo(long homeId, List<ProductBean> productBeans, final IThingDataCallback<List<ProductPanelInfoBean>> dataCallback) {
        if (productBeans != null && productBeans.size() > 0) {
            // 批量查询产品面板信息，每个批次限定20个产品

            int maxCount = 20; // 批次中最多可包含的product个数
            int batchIndex = 1; // 批次编号
            L.d(TAG, "getAllProductPanelInfo:" + productBeans.size());
            // tempPIdList gathers every non-empty id for the single-request path, while pIds fills
            // the current batch.
            List<String> tempPIdList = new ArrayList<>();
            List<String> pIds = new ArrayList<>(20);

            SparseArrayCompat<List<String>> productPanelInfoMap = new SparseArrayCompat<>();

            for (ProductBean product : productBeans) {
                if (!TextUtils.isEmpty(product.getId())) {
                    tempPIdList.add(product.getId());
                    pIds.add(product.getId());
                    // 只有达到20个productId，才会构建一个batch进行查询
                    if (pIds.size() >= maxCount) {
                        L.d(TAG, "batch Sufficient, Dump to SparseArrayCompat. pIds.size(): ." + pIds.size());
                        // The full batch is wrapped read-only and pIds then points at a fresh
                        // list, so the stored batch is not changed by later adds. With 45 ids this
                        // yields batches 1 and 2 of 20 each, leaving 5 in pIds with batchIndex at
                        // 3.
                        productPanelInfoMap.put(batchIndex, Collections.unmodifiableList(pIds));
                        pIds = new ArrayList<>(20);
                        batchIndex++;
                    }
                }
            }

            // batchIndex still at 1 means fewer than 20 ids exist, so one request covers them all
            // and its server answer goes to the caller directly, not through the cache. Exactly 20
            // ids leave batchIndex at 2 and pIds empty, so they take the batched path with one
            // batch.
            if (batchIndex == 1 && !pIds.isEmpty()) {
                // 不足一个完整批次时直接一次查询全部产品
                L.d(TAG, "a batch to get ProductPanelInfoBatch ");
                queryPanelInfoList(homeId, tempPIdList, new IThingDataCallback<List<ProductPanelInfoBean>>() {
                    @Override
                    public void onSuccess(List<ProductPanelInfoBean> productPanelInfoBeans) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(productPanelInfoBeans);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        if (dataCallback != null) {
                            dataCallback.onError(errorCode, errorMessage);
                        }
                    }
                });
            } else {
                // Continuing the 45-id example, the remaining 5 ids become batch 3.
                if (!pIds.isEmpty()) {
                    // 最后一个少于${maxCount}的批次
                    productPanelInfoMap.put(batchIndex, Collections.unmodifiableList(pIds));
                }
                if (!productPanelInfoMap.isEmpty()) {
                    L.d(TAG, productPanelInfoMap.size() + " batch to get ProductPanelInfoBatch ");

                    getPanelInfoEachByBatch(homeId, productPanelInfoMap, new IThingDataCallback<List<ProductPanelInfoBean>>() {
                        @Override
                        public void onSuccess(List<ProductPanelInfoBean> productPanelInfoBeans) {
                            if (dataCallback != null) {
                                dataCallback.onSuccess(productPanelInfoBeans);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            if (dataCallback != null) {
                                dataCallback.onError(errorCode, errorMessage);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends one request per batch without waiting for the others; the callback runs once, when the
     * last answer arrives. With a null or empty map it only logs and never answers.
     */
    public final void getPanelInfoEachByBatch(long homeId, final SparseArrayCompat<List<String>> productPanelInfoMap, final IThingDataCallback<List<ProductPanelInfoBean>> callback) {
        if (productPanelInfoMap != null && !productPanelInfoMap.isEmpty()) {
            // counts[0]: 成功的批次数, counts[1]: 失败的批次数
            final int counts[] = {0, 0};
            final int batchCount = productPanelInfoMap.size();
            for (int i = 0; i < batchCount; i++) {
                int key = productPanelInfoMap.keyAt(i);
                List<String> pIds = productPanelInfoMap.get(key);
                L.d(TAG, "keyBatch: " + key + ", pIds: " + pIds.size());

                queryPanelInfoList(homeId, pIds, new IThingDataCallback<List<ProductPanelInfoBean>>() {
                    @Override
                    public void onSuccess(List<ProductPanelInfoBean> productPanelInfoBeans) {
                        counts[0]++;
                        // The answer that brings the total to batchCount, whichever batch it is,
                        // triggers the cache read.
                        if (counts[0] + counts[1] == batchCount) {
                            L.d(TAG, "getProductPanelInfoBeanEachByBatch last succeed");
                            getCachedPanelInfos(productPanelInfoMap, callback);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        counts[1]++;
                        if ((counts[0] + counts[1]) == batchCount) {
                            // If any batch succeeded, the outcome counts as success even though
                            // some failed; for example, 3 batches answering success, fail, fail
                            // end at counts {1, 2} and still read the cache.
                            if (counts[0] > 0) {
                                L.d(TAG, "getProductPanelInfoBeanEachByBatch last failed, but Succeeded before");
                                getCachedPanelInfos(productPanelInfoMap, callback);
                            } else if (counts[1] == batchCount) {
                                L.e(TAG, "getProductPanelInfoBeanEachByBatch all batch failed!!! ");
                                if (callback != null) {
                                    callback.onError(errorCode, errorMessage);
                                }
                            }
                        }
                    }
                });
            }

        } else {
            L.e(TAG, "geProductPanelInfoBeanEachByBatch: productListBatch is empty, no batch!");
        }
    }

    /**
     * Builds the answer from the device manager's cache rather than from the batch responses: ids
     * are flattened in key order, each is looked up, and ids with no cached entry, such as those
     * of a failed batch not cached before, are skipped.
     */
    public final void getCachedPanelInfos(SparseArrayCompat<List<String>> productPanelInfoMap, IThingDataCallback<List<ProductPanelInfoBean>> callback) {
        List<ProductPanelInfoBean> productPanels = new ArrayList<>();
        int keyLength = productPanelInfoMap.size();
        List<String> productIdList = new ArrayList<>();
        for (int i = 0; i < keyLength; i++) {
            int key = productPanelInfoMap.keyAt(i);
            List<String> pIds = productPanelInfoMap.get(key);
            if (pIds != null) {
                productIdList.addAll(pIds);
            }
        }

        IThingDeviceListManager mDeviceOp = PluginManager.service(IThingDevicePlugin.class)
                .getThingSmartDeviceInstance();
        for (String pId : productIdList) {
            ProductPanelInfoBean infoBean = mDeviceOp.getDeviceProductPanelInfoBean(pId);
            if (infoBean != null) {
                productPanels.add(infoBean);
            }
        }

        // Always reports success, with an empty list when nothing was cached.
        if (callback != null) {
            callback.onSuccess(productPanels);
        }
    }
}
