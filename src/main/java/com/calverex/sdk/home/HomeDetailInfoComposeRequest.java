/*
 * Gathers a home's data from three sub-requests, merges it and hands it to a parser that reports
 * to a HomeChangeCallback. Builder wires one shared CountDownLatch into each known sub-request,
 * and build() assigns the sub-requests to the compose request by type. run() calls each
 * sub-request's run() in turn and waits on the latch up to the timeout. It then folds the
 * secondary relation data and the local device and product lists into the home data. A failed home
 * request is posted to the main thread; otherwise parsing starts, after an optional panel-info
 * load.
 */
package com.calverex.sdk.home;

import android.os.Handler;
import android.os.Looper;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingLocalDeviceListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HomeDetailInfoComposeRequest implements Runnable {
  public static final String TAG = "HomeDetailInfoComposeRequest";
  
  /**
   * Shared with the sub-requests through Builder.addTask. The caller sizes its count, and run()
   * waits for it to reach zero or time out.
   */
  public CountDownLatch latch;
  
  public final long homeId;
  
  public HomeDetailInfoRequest homeRequest;
  
  public final long timeoutMillis;
  
  /**
   * Bound to the main looper whichever thread builds the request, so failures are posted to the
   * main thread.
   */
  public final Handler handler;
  
  public HomeChangeCallback<HomeBean> callback;
  
  public SecondaryListRequest secondaryRequest;
  
  public HomeLocalDeviceInfoTask localDeviceRequest;
  
  public DeviceBizPropLoader detailParser;
  
  @Override
  public void run() {
    // Each sub-request runs in its own try block, so an exception in one is logged and the next
    // one still starts.
    try {
      this.homeRequest.run();
    } catch (Exception e) {
      L.e("HomeDetailInfoComposeRequest", e.getMessage(), e);
    } 
    try {
      this.secondaryRequest.run();
    } catch (Exception e) {
      L.e("HomeDetailInfoComposeRequest", e.getMessage(), e);
    } 
    try {
      this.localDeviceRequest.run();
    } catch (Exception e) {
      L.e("HomeDetailInfoComposeRequest", e.getMessage(), e);
    } 
    try {
      // The await result is only logged: on timeout, run() carries on with whatever the
      // sub-requests have produced so far.
      L.i("HomeDetailInfoComposeRequest", "await result: " + this.latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS) + ", continue running...");
      final ThingListDataBean homeData = this.homeRequest.get();
      final ThingSecondaryListDataBean secondaryData = (this.secondaryRequest != null) ? this.secondaryRequest.get() : null;
      ThingLocalDeviceListDataBean localDeviceData = (this.localDeviceRequest != null) ? this.localDeviceRequest.get() : null;
      // With no home data there is nothing to merge. The failure recorded by the home request,
      // which may be null, goes to onHomeFailure on the main thread.
      if (homeData == null) {
        if (this.callback != null) {
          HomeDetailInfoRequest.Failure failure = this.homeRequest.getFailure();
          this.handler.post(() -> onHomeFailure(failure));
        } 
        return;
      } 
      // Secondary and local data are optional: each merge step is skipped when its source is null,
      // and local product extras go to the secondary data only when both exist.
      if (secondaryData != null)
        homeData.setRelation(secondaryData.getRelation()); 
      if (localDeviceData != null) {
        homeData.addDevices(localDeviceData.getDeviceList());
        if (localDeviceData.getProductList() != null)
          homeData.addProducts(new ArrayList<>(localDeviceData.getProductList())); 
        if (secondaryData != null) {
          secondaryData.addProductRef(localDeviceData.getProductExtList());
          secondaryData.addProductConfig(localDeviceData.getProductStandardConfigs());
        } 
      } 
      // Without a detail parser nothing is parsed, and the callback is never called on success.
      if (this.detailParser != null) {
        IThingDevicePlugin iThingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (iThingDevicePlugin != null)
          iThingDevicePlugin.getThingSmartDeviceInstance().clearAllDeviceProductPanelInfo(); 
        // When auto-load is on and there are products, parsing waits for all product panel info
        // and runs in its success callback. A panel-info error goes straight to
        // callback.onFailure.
        if (PluginManager.service(IThingHomePlugin.class).getDataInstance().shouldAutoLoadPanelInfo() && 
          homeData.getProductBeen() != null && !homeData.getProductBeen().isEmpty()) {
          ProductPanelInfoCache productForReform = new ProductPanelInfoCache();
          IThingDataCallback<List<ProductPanelInfoBean>> resultCallback = new IThingDataCallback<List<ProductPanelInfoBean>>() {
            @Override
            public void onSuccess(List<ProductPanelInfoBean> result) {
              detailParser.saveSecondaryDataCompat(homeId, secondaryData);
              L.d("HomeDetailInfoComposeRequest", "parse data 1");
              detailParser.parseHomeDataAsync(homeData, secondaryData, callback);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
              callback.onFailure(errorCode, errorMessage);
            }
          };
          productForReform.getAllProductPanelInfo(this.homeId, homeData.getProductBeen(), resultCallback);
        } else {
          this.detailParser.saveSecondaryDataCompat(this.homeId, secondaryData);
          L.d("HomeDetailInfoComposeRequest", "parse data 1");
          this.detailParser.parseHomeDataAsync(homeData, secondaryData, this.callback);
        } 
      } 
      return;
    } catch (InterruptedException e) {
      L.e("HomeDetailInfoComposeRequest", e.getMessage(), e);
      return;
    } 
  }
  
  /**
   * Takes the latch and timeout from Builder.build; the sub-requests, callback and parser are set
   * afterwards.
   */
  public HomeDetailInfoComposeRequest(CountDownLatch latch, long homeId, long timeoutMillis) {
    this.latch = latch;
    this.homeId = homeId;
    this.timeoutMillis = timeoutMillis;
    if (Looper.myLooper() == Looper.getMainLooper()) {
      this.handler = new Handler();
    } else {
      this.handler = new Handler(Looper.getMainLooper());
    } 
  }
  
  private void setHomeRequest(HomeDetailInfoRequest homeRequest) {
    this.homeRequest = homeRequest;
  }
  
  private void setSecondaryRequest(SecondaryListRequest secondaryRequest) {
    this.secondaryRequest = secondaryRequest;
  }
  
  private void setLocalDeviceRequest(HomeLocalDeviceInfoTask localDeviceRequest) {
    this.localDeviceRequest = localDeviceRequest;
  }
  
  public void setCallback(HomeChangeCallback<HomeBean> callback) {
    this.callback = callback;
  }
  
  public void setDetailParser(DeviceBizPropLoader detailParser) {
    this.detailParser = detailParser;
  }
  
  /**
   * Falls back to the fixed code 1203431 and the message "get home failure" when the home request
   * recorded no failure.
   */
  private void onHomeFailure(HomeDetailInfoRequest.Failure failure) {
    String finalErrorCode;
    String finalErrorMsg;
    if (failure == null) {
      finalErrorCode = "1203431";
    } else {
      finalErrorCode = failure.errCode;
    } 
    if (failure == null) {
      finalErrorMsg = "get home failure";
    } else {
      finalErrorMsg = failure.errMsg;
    } 
    this.callback.onFailure(finalErrorCode, finalErrorMsg);
  }
  
  /**
   * Collects sub-requests and a timeout, which defaults to 30000 ms, then creates the compose
   * request.
   */
  public static class Builder {
    public static final long DEFAULT_TIMEOUT = 30000L;
    
    public long timeout = 30000L;
    
    public List<Runnable> tasks;
    
    public CountDownLatch latch;
    
    public Builder(CountDownLatch latch) {
      this.latch = latch;
      // A copy-on-write list, so build() can iterate while addTask() adds from another thread
      // without a ConcurrentModificationException.
      this.tasks = new CopyOnWriteArrayList<>();
    }
    
    public Builder addTask(Runnable request) {
      if (request == null)
        return this; 
      this.tasks.add(request);
      // Only the three known request types receive the latch; other Runnables are stored, but
      // build() ignores them.
      if (request instanceof HomeDetailInfoRequest)
        ((HomeDetailInfoRequest)request).setLatch(this.latch); 
      else if (request instanceof SecondaryListRequest)
        ((SecondaryListRequest)request).setLatch(this.latch); 
      else if (request instanceof HomeLocalDeviceInfoTask)
        ((HomeLocalDeviceInfoTask)request).setLatch(this.latch); 
      return this;
    }
    
    public Builder setTimeout(long timeoutMillis) {
      // Zero or negative timeouts fall back to the default, e.g. setTimeout(-5) gives 30000.
      this.timeout = (timeoutMillis <= 0L) ? 30000L : timeoutMillis;
      return this;
    }
    
    public HomeDetailInfoComposeRequest build(long homeId) {
      HomeDetailInfoComposeRequest composeRequest = new HomeDetailInfoComposeRequest(this.latch, homeId, this.timeout);
      // Tasks are assigned in insertion order, so if two tasks share a type the later one replaces
      // the earlier.
      for (Runnable task : this.tasks) {
        if (task instanceof HomeDetailInfoRequest) {
          composeRequest.setHomeRequest((HomeDetailInfoRequest)task);
          continue;
        } 
        if (task instanceof SecondaryListRequest) {
          composeRequest.setSecondaryRequest((SecondaryListRequest)task);
          continue;
        } 
        if (task instanceof HomeLocalDeviceInfoTask)
          composeRequest.setLocalDeviceRequest((HomeLocalDeviceInfoTask)task); 
      } 
      return composeRequest;
    }
  }
}
