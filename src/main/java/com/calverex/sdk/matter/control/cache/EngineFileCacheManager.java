/*
 * Caches per-product engine JSON files by keeping two mappings, product id to file key and file
 * key to local file path, both in memory and in the key-value store from MatterKvStore. checkFile
 * and checkDpFile mark products as being checked and send their details in batches of 20 to
 * ProductApiImpl.getProductCloudFiles. The callback decides for each returned file whether to
 * download it, and a finished download calls putFilePath, which records both mappings and the
 * version and adds the product to the done set. Readers call getFileKey and then
 * getFilePathByFileKey. The two CopyOnWriteArraySet fields are shared between callers and network
 * callbacks so a product is not requested twice.
 */
package com.calverex.sdk.matter.control.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matterlib.MatterKvStore;
import com.calverex.sdk.matterlib.ProductApiImpl;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.api.IDownloader;
import com.calverex.smart.android.network.util.OkHttpDownloader;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ProductCloudFileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public enum EngineFileCacheManager {
    INSTANCE;

    /**
     * Appended to a product id to form the store key for its last downloaded version, e.g. "p1"
     * gives "p1pid_ver"; these keys share one store with file keys and product ids.
     */
    private static final String PID_VERSION_TAG = "pid_ver";
    private static final String CACHE_DIRECTORY = "dp_engine";
    private static String TAG = "dp_engine";
    private MMKVManager mFileManager;
    /**
     * File key to absolute path of the downloaded file, mirroring the store entries written by
     * putFilePath.
     */
    private Map<String, String> mFilePathMap = new HashMap<>();
    /**
     * Product id to file key; onSuccess also reads it to skip products that already have a key and
     * need no upgrade.
     */
    private Map<String, String> mFileKeyMap = new HashMap<>();
    /**
     * 记录是否已经请求过Dp Engine 对应的文件
     */
    private Set<String> mProductIdSet = new CopyOnWriteArraySet<>();
    /**
     * 记录正在检查ProductId是否需要加载Dp Engine 文件的集合
     */
    private Set<String> mProductIdCheckSet = new CopyOnWriteArraySet<>();

    EngineFileCacheManager() {
        // All persistence in this class goes through this one store, fetched once when the enum
        // constant is created.
        mFileManager = MatterKvStore.getManager();
    }

    public void checkFile(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            // A product already downloaded or still in flight is not requested again.
            if (mProductIdSet.contains(productId)
                    || mProductIdCheckSet.contains(productId)) {
                L.i(TAG, "checkFile The current device has been downloaded or checking");
                return;
            }
            // getFileKey also reads the store, so a key saved in an earlier run suppresses the
            // request as well; only products with no key at all reach checkDpFile from here.
            String fileKey = getFileKey(productId);
            if (TextUtils.isEmpty(fileKey)) {
                Set<String> productIds = new CopyOnWriteArraySet<>();
                productIds.add(productId);
                checkDpFile(productIds);
            }
        }
    }

    public void clearCache() {
        if (mFileManager != null) {
            // Empties the whole store, including version and file-key entries; downloaded files on
            // disk are not removed here.
            mFileManager.clear();
        }
        if (mFilePathMap != null) {
            mFilePathMap.clear();
        }
        if (mFileKeyMap != null) {
            mFileKeyMap.clear();
        }
        if (mProductIdSet != null) {
            mProductIdSet.clear();
        }
        if (mProductIdCheckSet != null) {
            mProductIdCheckSet.clear();
        }
    }

    /**
     * 获取对应ProductId的 DpFileCode
     *
     * @return DpFileCode
     */
    public String getFileKey(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }

        String fileKey = mFileKeyMap.get(productId);
        if (TextUtils.isEmpty(fileKey)) {
            // A store hit is returned but not copied back into mFileKeyMap.
            fileKey = mFileManager.getString(productId, null);
        }
        return fileKey;
    }

    /**
     * 获取DpFileCode 对应的文件地址
     *
     * @return 文件路径
     */
    public String getFilePathByFileKey(String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            return null;
        }

        String filePath = mFilePathMap.get(fileKey);
        if (TextUtils.isEmpty(filePath)) {
            filePath = mFileManager.getString(fileKey, null);
        }
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // A stored path is returned only while it names an existing regular file; if the file was
        // removed the result is null although the key stays cached.
        if (isFileExist(filePath)) {
            return filePath;
        }
        return null;
    }

    public void putFilePath(String productId, String fileKey, String filePath, String latestVersion) {
        // Each of the three pairs is written only when both of its values are non-empty, so
        // partial input still stores what it can.
        if (!TextUtils.isEmpty(fileKey)
                && !TextUtils.isEmpty(filePath)) {
            mFilePathMap.put(fileKey, filePath);
            mFileManager.putString(fileKey, filePath);
        }
        if (!TextUtils.isEmpty(productId)
                && !TextUtils.isEmpty(fileKey)) {
            mFileKeyMap.put(productId, fileKey);
            mFileManager.putString(productId, fileKey);
            // Once added, checkFile and checkDpFile skip this product until clearCache or
            // clearCheckRecordCache empties the set.
            mProductIdSet.add(productId);
        }
        if (!TextUtils.isEmpty(productId)
                && !TextUtils.isEmpty(latestVersion)) {
            mFileManager.putString(productId + PID_VERSION_TAG, latestVersion);
        }
    }

    /**
     * 批量检查，外部要检查的设备集合，我们移除掉已经在请求最新文件信息或已经下载过的设备后，将请求文件信息的设备集合
     * 转换成 {@link JSONArray} 类型后分批次去请求
     */
    public synchronized void checkDpFile(Set<String> productIds) {
        L.d(TAG, "pid size: " + productIds.size());
        if (productIds.size() == 0) {
            return;
        }
        // The same engine version is sent in every entry of every batch.
        String sdkVersion = ThingMatterController.INSTANCE.getDpEngineVersion();
        JSONArray productIdInfoAll = new JSONArray();
        for (String productId : productIds) {
            if (mProductIdSet.contains(productId)
                    || mProductIdCheckSet.contains(productId)) {
                L.i(TAG, "The json file of the current device has been downloaded or checking");
                continue;
            }
            // Marked as in flight before any request is sent, so a later call skips it;
            // synchronized keeps batch building from interleaving between callers.
            mProductIdCheckSet.add(productId);
            // Null when nothing has been downloaded yet for this product; it is sent as null.
            String version = mFileManager.getString(productId + PID_VERSION_TAG, null);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productId", productId);
            jsonObject.put("engineVersion", sdkVersion);
            jsonObject.put("version", version);
            productIdInfoAll.add(jsonObject);
        }
        int totalSize = productIdInfoAll.size();
        if (totalSize > 0) {
            int i = 0;
            // Batches of at most 20 entries: with 45 entries the inner loop copies indices 0 to
            // 19, 20 to 39, then 40 to 44, giving three requests.
            while (i < totalSize) {
                JSONArray productIdInfo = new JSONArray();
                int j = i;
                while (j < Math.min(i + 20, totalSize)) {
                    productIdInfo.add(productIdInfoAll.getJSONObject(j));
                    j++;
                }
                L.d(TAG, "checkDpFileInfo: " + productIdInfo.toJSONString());
                checkDpFileInfo(productIdInfo.toJSONString());
                i += 20;
            }
        }
    }

    /**
     * 传入的 productId json信息非空时，从网络请求对应的文件信息
     */
    private void checkDpFileInfo(String productIdInfo) {
        if (TextUtils.isEmpty(productIdInfo)) {
            L.i(TAG, "productIdInfo is empty");
            return;
        }
        ProductApiImpl productApi = new ProductApiImpl();
        productApi.getProductCloudFiles(productIdInfo, new IThingDataCallback<ArrayList<ProductCloudFileBean>>() {
            @Override
            public void onSuccess(ArrayList<ProductCloudFileBean> result) {
                // The products of this batch stay in mProductIdCheckSet, so they are not requested
                // again in this process.
                if (result == null || result.isEmpty()) {
                    return;
                }
                L.i(TAG, String.format("result=%s", JSON.toJSONString(result)));

                for (ProductCloudFileBean productCloudFileBean : result) {
                    if (productCloudFileBean == null
                            || TextUtils.isEmpty(productCloudFileBean.getUrl())
                            || TextUtils.isEmpty(productCloudFileBean.getName())) {
                        continue;
                    }
                    String fileName = productCloudFileBean.getName();
                    // The file key is the name up to its last underscore, e.g. "p1_3" gives "p1".
                    String pidProductId = fileName.substring(0, fileName.lastIndexOf("_"));
                    String url = productCloudFileBean.getUrl();
                    String productId = productCloudFileBean.getProductId();
                    String latestVersion = productCloudFileBean.getLatestVersion();
                    String oldVersion = mFileManager.getString(productId + PID_VERSION_TAG, null);
                    /**
                     * {@link ProductCloudFileBean#isNeedUpgrade()} 判断当前是否需要做升级处理
                     */
                    if (!productCloudFileBean.isNeedUpgrade()
                            && mFileKeyMap.get(productId) != null) {
                        L.d(TAG, "No need to update DP files");
                        /**
                         * 如果我们本地缓存有对应 productId 的 DpCode,且 {@link ProductCloudFileBean#isNeedUpgrade()} ==false，
                         * 说明该设备不需要更新对应的 Dp json文件，继续检查下一个产品。
                         */
                        continue;
                    }
                    L.d(TAG, String.format("latestVersion=%s, cacheDpFileVersion =%s ", latestVersion, oldVersion));
                    /**
                     * 版本不一致时需要下载新文件
                     */
                    if (!TextUtils.equals(latestVersion, oldVersion)) {
                        L.d(TAG, "start download dp file\uff0curl\uff1a " + url);
                        startDownloadFile(productId, pidProductId, url, getCacheDirectory(), productCloudFileBean.getSize(), latestVersion);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                L.d(TAG, String.format("errorCode=%s;errorMsg=%s", errorCode, errorMsg));
                // Clears the whole checking set, not only this batch, so every in-flight product
                // can be requested again.
                mProductIdCheckSet.clear();
            }
        });
    }

    /**
     * 开始下载，下载需要的dp_engine json文件
     */
    private void startDownloadFile(String productId, String fileKey, String url, String filePath, long needDownloadFileSize, String latestVersion) {
        // A new downloader per file; the listener captures this file's product id, key and
        // version.
        OkHttpDownloader mDownloader = new OkHttpDownloader(ThingSmartSdk.getApplication());
        mDownloader.setListener(new IDownloader.OnDownloaderListener() {
            @Override
            public void onDownloadError(int i, String s) {
                L.e(TAG, "OkHttpDownloader Download FirmwareFile Error,code:" + i + ",msg:" + s);
                // Only this product leaves the checking set, so a later check can retry it.
                mProductIdCheckSet.remove(productId);
            }

            @Override
            public void onDownloadFinish(String s) {
                // An empty path records nothing and the product stays in the checking set.
                if (!TextUtils.isEmpty(s)) {
                    L.i(TAG, "filePath=" + s + " fileName= " + fileKey + " latestVersion=" + latestVersion);
                    // INSTANCE is the enum's only constant, so this writes into the same maps and
                    // store.
                    INSTANCE.putFilePath(productId, fileKey, s, latestVersion);
                }
            }


            @Override
            public void onDownloadProgress(int i) {
                L.d(TAG, "OkHttpDownloader DownloadProgress:" + i);
            }
        });
        mDownloader.download(url, filePath, needDownloadFileSize);
    }

    /**
     * 清除 正在检查以及已经检查过的 ProductId 集合
     */
    private void clearCheckRecordCache() {
        L.d(TAG, "clearCheckRecordCache.");
        // Unlike clearCache it keeps the maps and store, so cached files still resolve while every
        // product can be checked again.
        if (mProductIdCheckSet != null) {
            mProductIdCheckSet.clear();
        }
        if (mProductIdSet != null) {
            mProductIdSet.clear();
        }
    }

    /**
     * 将缓存资源文件路径拼接好并返回
     *
     * @return 缓存文件路径
     */
    private static String getCacheDirectory() {
        String cacheDirectory = getThingCacheDirectory();
        if (TextUtils.isEmpty(cacheDirectory)) {
            // Fallback path has no trailing separator, while the normal result ends with one, e.g.
            // a files directory "/data/x/files" gives "/data/x/files/dp_engine/".
            return "/sdcard/" + CACHE_DIRECTORY;
        }
        return cacheDirectory + File.separator + CACHE_DIRECTORY + File.separator;
    }

    /**
     * 获取存储位置，默认存储到内部位置
     */
    private static String getThingCacheDirectory() {
        // Once saved, the stored directory is reused on later calls instead of querying the
        // application again.
        String cacheInternalFileDir = PreferencesUtil.getString("thing_cache_internal_directory");
        if (!TextUtils.isEmpty(cacheInternalFileDir)) {
            return cacheInternalFileDir;
        }
        cacheInternalFileDir = ThingSmartSdk.getApplication().getFilesDir().getAbsolutePath();
        if (!TextUtils.isEmpty(cacheInternalFileDir)) {
            PreferencesUtil.set("thing_cache_internal_directory", cacheInternalFileDir);
            return cacheInternalFileDir;
        }
        return "";
    }

    private boolean isFileExist(String resId) {
        if (TextUtils.isEmpty(resId)) {
            return false;
        }
        File file = new File(resId);
        // Directories and missing paths both give false.
        return file.exists() && file.isFile();
    }

}
