package com.calverex.sdk.matterlib;

import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ProductCloudFileBean;

import java.util.ArrayList;

/**
 * Product requests of the DP engine: the cloud files (DP conversion configs) of a batch of products.
 */
public class ProductApiImpl {
    private final MatterModel model = new MatterModel();

    /** productInfos: a JSON array of the products and the file versions cached for them. */
    public void getProductCloudFiles(String productInfos, IThingDataCallback<ArrayList<ProductCloudFileBean>> callback) {
        // The callback is passed on unchanged; this class adds no checks or threading of its own.
        model.getProductCloudFiles(productInfos, callback);
    }
}
