/*
 * Binds native socket descriptors to a chosen Android Network and offers static lookups of
 * networks. One shared instance keeps a network provider and an optional callback set through
 * init. bindNetwork asks the provider for a Network by handle, wraps the raw int descriptor in a
 * FileDescriptor by writing its private descriptor field, calls bindSocket, and reports the
 * outcome to the callback. init must run before bindNetwork, or every bind fails at once. The log
 * provider is a static field shared by all callers; when it is null, messages go to
 * android.util.Log.
 */
package com.calverex.smart.android.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.util.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

public class ThingNetworkBinder {
    private static final String TAG = "_ThingNetwork_bind_";
    private static  ILogProvider logProvider;
    private INetworkProvider networkBindProvider;
    private NetWorkCallback netWorkCallback;

    /**
     * 查找一个可用的 ethernet 网络或者 24Ghz Wifi 网络。
     * 该网络不包括进程绑定的默认网络,
     * 如果上述条件都不满足则返回 null
     *
     * @param context App 的上下文对象
     * @return 一个可用的 Network 对象
     */
    public static Network findEthernetOr24GhzFrequency(Context context){
        // Below API 29 no network is checked and null is returned at once.
        if(Build.VERSION.SDK_INT < 29) return null;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();

        for(Network network : networks){
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

            // Only networks that report both internet capability and validation are considered;
            // null capabilities, as for a network that has gone away, are skipped.
            boolean networkConnected = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            if(networkConnected){
                boolean is24GhzWifi = false;
                boolean isEthernet = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                // Wi-Fi is examined only when the network is not ethernet, so an ethernet network
                // matches without a frequency read.
                if(!isEthernet && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                    TransportInfo transportInfo = networkCapabilities.getTransportInfo();
                    if(transportInfo instanceof WifiInfo){
                        int wifiFre = ((WifiInfo)transportInfo).getFrequency();
                        // The frequency is in MHz and both bounds are exclusive: 2437 qualifies,
                        // while 2400, 2500 and 5180 do not.
                        is24GhzWifi = wifiFre > 2400 && wifiFre < 2500;
                    }
                }

                if(isEthernet || is24GhzWifi){
                    // If the match is the process-bound network, it is skipped and later
                    // networks are checked.
                    Network juMpTargetNetwork = connectivityManager.getBoundNetworkForProcess();
                    if(juMpTargetNetwork != null && juMpTargetNetwork.equals(network)){
                        continue;
                    }
                    // The first match in getAllNetworks order is returned, not the best one.
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * 使用 networkHandle 查找对应的 Network
     *
     * @param context App 的上下文对象
     * @param networkHandle networkHandle
     * @return Network 对象
     */
    public static Network findNetworkByHandle(Context context, long networkHandle)
    {
        logError("start find network by handle "+networkHandle);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();

        for(Network network : networks){
            // Every candidate is logged at error level, whether it matches or not.
            logError("find networkHandle " + network.getNetworkHandle() + ": " + network.toString());
            if(network.getNetworkHandle() == networkHandle){
                return network;
            }
        }

        return null;
    }

    /**
     * Lazy holder: the instance is created when getInstance first touches Holder.
     */
    public static class Holder{
        static ThingNetworkBinder instance = new ThingNetworkBinder();

        private Holder(){}
    }

    public static ThingNetworkBinder getInstance(){
        return Holder.instance;
    }


    private static void logError(
            String txt
    ){
        if(logProvider != null){
            logProvider.e(TAG,txt);
        }
        else{
            Log.e(TAG,txt);
        }
    }

    private static void logInfo(
            String txt
    ){
        if(logProvider != null){
            logProvider.i(TAG,txt);
        }
        else{
            Log.i(TAG,txt);
        }
    }

    private ThingNetworkBinder(){}

    /**
     * 设置网络提供者和日志提供者，已存在网络提供者时会被替换。
     * @param inetworkBindProvider 网络提供者
     * @param logProvider 日志提供者
     */
    public void init(INetworkProvider inetworkBindProvider, ILogProvider logProvider){
        // The replacement still goes ahead; an existing provider only produces a log line.
        if(networkBindProvider != null){
            logError("BindProvider already exist");
        }
        networkBindProvider = inetworkBindProvider;
        // Static, so this replaces the logger for every caller and for the static lookup methods.
        // Any callback set earlier is kept.
        ThingNetworkBinder.logProvider = logProvider;
    }

    /**
     * 设置网络提供者，绑定的结果交给 callback。
     */
    public void init(INetworkProvider inetworkBindProvider, NetWorkCallback callback){
        // Passing null here clears any log provider set earlier, so logging falls back to
        // android.util.Log.
        init(inetworkBindProvider, (ILogProvider) null);
        netWorkCallback = callback;
    }

    /**
     * 通过反射设置描述符并绑定网络，异常情况下跳过不 bind。
     * @param networkHandle 网络的 networkHandle。
     * @param descriptor socket 的描述符。
     */
    public void bindNetwork(long networkHandle, int descriptor) {
        if(networkBindProvider == null){
            logInfo("No network provider exist");
            failed(descriptor, "No network provider exist");
            return;
        }
        Network network = networkBindProvider.getNetworkByHandle(networkHandle);
        if(network == null){
            logInfo("Can't provide available network");
            failed(descriptor, "Can't provide available network");
            return;
        }

        FileDescriptor fileDescriptor = new FileDescriptor();
        try{
            Class<FileDescriptor> clazz = FileDescriptor.class;
            // bindSocket takes only a FileDescriptor, so the int descriptor is written into the
            // private field of a fresh one. If that field is missing or cannot be made accessible
            // on this runtime, the catch below reports failure and the socket stays unbound.
            Field field = clazz.getDeclaredField("descriptor");
            field.setAccessible(true);
            field.setInt(fileDescriptor,descriptor);
            network.bindSocket(fileDescriptor);
            logInfo("Bind " + descriptor + " success.");
            if(netWorkCallback != null){
                // The descriptor itself is passed as the session id.
                netWorkCallback.networkPassed(descriptor);
            }
        }catch (Exception e){
            // Failures reach the caller only through a NetWorkCallback given to init.
            e.printStackTrace();
            failed(descriptor, String.valueOf(e));
        }
    }

    /**
     * Every failure is reported with error code -1 and a message; without a callback nothing
     * happens.
     */
    private void failed(int descriptor, String msg){
        if(netWorkCallback != null){
            netWorkCallback.networkFailure(descriptor, -1, msg);
        }
    }

    /**
     * Hears whether a socket was bound to the network.
     */
    public interface NetWorkCallback{
        /**
         * sessionId receives the socket descriptor that was passed to bindNetwork.
         */
        void networkPassed(int sessionId);

        void networkFailure(int sessionId, int errorCode, String errorMsg);
    }

    public interface  INetworkProvider{
        /**
         * A null result means no network for the handle, and bindNetwork then reports failure.
         */
        Network getNetworkByHandle(long networkHandle);
    }

    public interface ILogProvider{
        void  i(String tag, String msg);

        void  e(String tag, String msg);
    }
}
