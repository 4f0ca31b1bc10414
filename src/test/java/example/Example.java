package example;

import android.app.Application;
import android.content.Intent;

import com.calverex.sdk.core.PluginManager;
import com.alibaba.fastjson.JSON;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.regions.IThingRegionsPlugin;
import com.calverex.security.prompt.SecurityPromptBean;
import com.calverex.security.prompt.SecurityPromptBusiness;
import com.calverex.smart.android.network.ApiUrlProvider;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.CloudStandIn;
import com.calverex.smart.standin.DeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.Heard;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.pribevik.volume_controller.ChannelName;
import com.pribevik.volume_controller.EventArgument;
import com.pribevik.volume_controller.MethodArgument;
import com.pribevik.volume_controller.MethodName;
import com.pribevik.volume_controller.VolumeControllerPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Starts the SDK and points it at the cloud stand-in, signs a user in and asks the cloud one job;
 * sends a data point to a device stand-in over an MQTT broker and prints its report; then plays
 * the Flutter host for the volume plug-in. Prints each answer.
 * Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * The rule starts a fresh broker before run() and stops it afterwards.
     */
    @Rule
    public final BrokerRule broker = new BrokerRule();

    /**
     * One shared Result that prints every outcome of a method call, including errors and unknown
     * methods.
     */
    private static final MethodChannel.Result PRINT = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
            System.out.println("  -> " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("  -> error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println("  -> not implemented");
        }
    };

    /**
     * Prints the method and its arguments (blank when null) before the plug-in's answer, which
     * PRINT prints when it arrives.
     */
    private static void call(DartMessenger dart, String method, Map<String, Object> arguments) {
        System.out.println(method + " " + (arguments == null ? "" : arguments));
        dart.invokeMethod(ChannelName.METHOD, new MethodCall(method, arguments), PRINT);
    }

    /**
     * A broker on 127.0.0.1 with one device stand-in on it: the device comes into the cache as the
     * home loader puts it, gets one data point, and its report comes back.
     */
    private void controlADevice() throws Exception {
        try (DeviceStandIn lamp = new DeviceStandIn(broker.url, "lamp1")) {
            IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
            // This entry has no productVer, unlike the parser test's device.
            devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                    "[{\"devId\":\"lamp1\",\"name\":\"Desk lamp\",\"productId\":\"pLamp\",\"dps\":{\"1\":false}}]",
                    DeviceRespBean.class));
            // One-slot array so the listener can hand the report back to the waiting code.
            String[] report = new String[1];
            IThingDevice device = devices.newDeviceInstance("lamp1");
            device.registerDevListener(new IDevListener() {
                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    report[0] = devId + " reports " + dpStr;
                }

                @Override
                public void onRemoved(String devId) {
                }

                @Override
                public void onStatusChanged(String devId, boolean online) {
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                }

                @Override
                public void onDevInfoUpdate(String devId) {
                }
            });
            System.out.println("publishDps lamp1 {\"1\":true}");
            // Success only means the data point was sent; the device's answer arrives later
            // through onDpUpdate.
            device.publishDps("{\"1\":true}", new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    System.out.println("  -> error " + code + ": " + error);
                }

                @Override
                public void onSuccess() {
                    System.out.println("  -> sent");
                }
            });
            // Blocks until onDpUpdate has stored a report, and fails after fifteen seconds without
            // one.
            Heard.until(() -> report[0] != null);
            // Printing the cached dps beside the report shows whether the device cache reflects
            // what the device sent.
            System.out.println("  -> " + report[0] + "; cached dps " + devices.getDevListCacheManager().getDev("lamp1").getDps());
            device.unRegisterDevListener();
        }
    }

    private static void askSecurityPrompt() {
        // Set by whichever callback runs, so the wait below ends on success or failure.
        boolean[] done = new boolean[1];
        System.out.println("security prompt");
        new SecurityPromptBusiness().getPromptMessage(new Business.ResultListener<SecurityPromptBean>() {
            @Override
            public void onFailure(BusinessResponse response, SecurityPromptBean bean, String api) {
                System.out.println("  -> failed " + response.getErrorCode() + ": " + response.getErrorMsg());
                done[0] = true;
            }

            @Override
            public void onSuccess(BusinessResponse response, SecurityPromptBean bean, String api) {
                System.out.println("  -> success=" + bean.success + " messages=" + bean.validateMsg);
                done[0] = true;
            }
        });
        // Blocks until done is set, so both prompt calls in run() finish in order.
        Heard.until(() -> done[0]);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThingSmartSdk.init(app);
        System.out.println("SDK started; regions plug-in: " + PluginManager.service(IThingRegionsPlugin.class));
        // Installed before the Matter activator is used to parse the setup code.
        AndroidKeyStoreStandIn.install();
        SetupPayload setup = PluginManager.service(IThingMatterDevicePlugin.class).getMatterDevActivatorInstance()
                .parseSetupCode("MT:-24J042C00KA0648G00");
        System.out.println("Matter setup code -> vendor " + setup.vendorId + ", product " + setup.productId
                + ", discriminator " + setup.discriminator.value + ", manual code " + setup.manualCode);

        try (CloudStandIn cloud = new CloudStandIn()) {
            // Must be set before sign-in and the prompt calls, which reach the cloud through this
            // provider.
            ThingSmartNetWork.mApiUrlProvider = new ApiUrlProvider(cloud.url());
            SignInStandIn.get().login("example-session", "1");
            // Makes the validate API answer with success, so the first prompt takes onSuccess.
            cloud.answer("m.life.solution.sdk.validate", Map.of("success", true, "validateMsg", List.of()));
            askSecurityPrompt();
            // Makes the same API fail, so the second prompt takes onFailure and prints the code
            // and message.
            cloud.fail("m.life.solution.sdk.validate", "SYSTEM_ERROR", "cloud busy");
            askSecurityPrompt();
            SignInStandIn.get().logout();
        }

        controlADevice();

        // A new messenger and binding act as the Flutter engine; attaching registers the plug-in's
        // handlers on it.
        DartMessenger dart = new DartMessenger();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, dart);
        VolumeControllerPlugin plugin = new VolumeControllerPlugin();
        plugin.onAttachedToEngine(binding);

        // Set half volume, read it, mute, check, unmute, then read again to show that the earlier
        // level came back.
        call(dart, MethodName.SET_VOLUME, Map.of(MethodArgument.VOLUME, 0.5, MethodArgument.SHOW_SYSTEM_UI, false));
        call(dart, MethodName.GET_VOLUME, null);
        call(dart, MethodName.SET_MUTE, Map.of(MethodArgument.IS_MUTE, true, MethodArgument.SHOW_SYSTEM_UI, false));
        call(dart, MethodName.IS_MUTED, null);
        call(dart, MethodName.SET_MUTE, Map.of(MethodArgument.IS_MUTE, false, MethodArgument.SHOW_SYSTEM_UI, false));
        call(dart, MethodName.GET_VOLUME, null);

        // The sink must be listening before the broadcast, or the event would have no receiver.
        dart.listen(ChannelName.EVENT, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("volume event -> " + event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("volume event error " + errorCode);
            }

            @Override
            public void endOfStream() {
            }
        });
        app.sendBroadcast(new Intent(EventArgument.VOLUME_CHANGED_ACTION));
        // Idling the main looper delivers the broadcast, so the volume event prints before the
        // plug-in detaches.
        ShadowLooper.idleMainLooper();
        plugin.onDetachedFromEngine(binding);
    }
}
