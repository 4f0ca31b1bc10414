/*
 * Checks that SecurityPromptBusiness.getPromptMessage asks the validate API and hands its answer
 * to the callback. The call itself succeeds while the bean carries success false and the cloud's
 * messages. The request sends the core SDK version as sdkVersion and carries no sid query
 * parameter.
 */
package com.calverex.security.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecurityPromptBusinessTest {

    private static final String API = "m.life.solution.sdk.validate";

    @Rule
    public final CloudRule rule = new CloudRule();

    @Test
    public void promptMessageComesFromTheCloud() {
        rule.cloud.answer(API, Map.of("success", false, "validateMsg", List.of("SDK out of date")));
        Heard<SecurityPromptBean> heard = new Heard<>();
        new SecurityPromptBusiness().getPromptMessage(heard);
        // await's success is the outcome of the call; result.success is the cloud's own field, so
        // here the first is true and the second false.
        assertTrue(heard.await().success);
        assertFalse(heard.result.success);
        assertEquals(List.of("SDK out of date"), heard.result.validateMsg);
        assertEquals(ThingSmartNetWork.mDeviceCoreVersion,
                JSON.parseObject(rule.cloud.last(API).postData).getString("sdkVersion"));
        assertNull(rule.cloud.last(API).query.get("sid"));
    }
}
