package com.calverex.smart.testing;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.network.ApiUrlProvider;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.standin.CloudStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK and a cloud stand-in, and points the SDK at it.
 */
public class CloudRule extends ExternalResource {

    public CloudStandIn cloud;

    @Override
    protected void before() throws Throwable {
        ThingSmartSdk.init(RuntimeEnvironment.getApplication());
        cloud = new CloudStandIn();
        // The provider is static, so it is replaced for each test to send requests to that test's
        // cloud.
        ThingSmartNetWork.mApiUrlProvider = new ApiUrlProvider(cloud.url());
    }

    @Override
    protected void after() {
        cloud.close();
    }
}
