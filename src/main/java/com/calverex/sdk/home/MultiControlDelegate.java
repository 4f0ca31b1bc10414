/*
 * Process-wide access point for device multi-control operations. It is a lazily created singleton
 * that forwards every IThingDeviceMultiControl call, with its arguments and callback unchanged, to
 * one DeviceMultiControlImpl created at construction.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.device.api.IThingDeviceMultiControl;
import com.calverex.smart.android.device.bean.DeviceDpInfoBean;
import com.calverex.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.calverex.smart.android.device.bean.MultiControlBean;
import com.calverex.smart.android.device.bean.MultiControlDevInfoBean;
import com.calverex.smart.android.device.bean.MultiControlLinkBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.ArrayList;

public class MultiControlDelegate implements IThingDeviceMultiControl {
  public DeviceMultiControlImpl service;
  
  /**
   * Volatile, so a thread that reads instance outside the lock sees a fully constructed object.
   */
  public static volatile MultiControlDelegate instance;
  
  /**
   * Double-checked locking: the outer check skips the lock once the instance exists, and the inner
   * check stops two threads that both saw null from each creating one. The nested synchronized on
   * the same class is re-entrant and adds nothing.
   */
  public static MultiControlDelegate getInstance() {
    if (instance == null)
      synchronized (MultiControlDelegate.class) {
        if (instance == null)
          synchronized (MultiControlDelegate.class) {
            instance = new MultiControlDelegate();
          }  
      }  
    return instance;
  }
  
  /**
   * Public, so a direct new makes a separate delegate with its own DeviceMultiControlImpl, apart
   * from the singleton.
   */
  public MultiControlDelegate() {
    this.service = new DeviceMultiControlImpl();
  }
  
  /**
   * Calls destroy() on the held service without replacing it, so the delegate keeps forwarding to
   * that same object.
   */
  public void resetService() {
    this.service.destroy();
  }
  
  /**
   * Each override below is a one-line pass-through, and results and errors reach the caller only
   * through the given callback.
   */
  @Override
  public void disableMultiControl(long homeId, IThingResultCallback<Boolean> callback) {
    this.service.disableMultiControl(homeId, callback);
  }
  
  @Override
  public void enableMultiControl(long homeId, IThingResultCallback<Boolean> callback) {
    this.service.enableMultiControl(homeId, callback);
  }
  
  @Override
  public void getDeviceDpInfoList(String devId, IThingDataCallback<ArrayList<DeviceDpInfoBean>> callback) {
    this.service.getDeviceDpInfoList(devId, callback);
  }
  
  @Override
  public void getDeviceDpLinkRelation(String devId, IThingDataCallback<DeviceMultiControlRelationBean> callback) {
    this.service.getDeviceDpLinkRelation(devId, callback);
  }
  
  @Override
  public void getMultiControlDeviceList(long homeId, IThingDataCallback<ArrayList<MultiControlDevInfoBean>> callback) {
    this.service.getMultiControlDeviceList(homeId, callback);
  }
  
  @Override
  public void queryLinkInfoByDp(String devId, String dpId, IThingDataCallback<MultiControlLinkBean> callback) {
    this.service.queryLinkInfoByDp(devId, dpId, callback);
  }
  
  @Override
  public void saveDeviceMultiControl(long homeId, MultiControlBean multiControlBean, IThingResultCallback<MultiControlBean> callback) {
    this.service.saveDeviceMultiControl(homeId, multiControlBean, callback);
  }
  
  @Override
  public void saveDeviceMultiControl(long homeId, String multiControls, IThingResultCallback<MultiControlBean> callback) {
    this.service.saveDeviceMultiControl(homeId, multiControls, callback);
  }
}
