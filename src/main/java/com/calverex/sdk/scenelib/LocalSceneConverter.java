/*
 * Turns scene response beans into LocalSceneBean objects by a fastjson round trip, which copies
 * fields whose property names match, then sets id, name and background from the source's
 * rule-prefixed getters. The list method applies this to each element, keeping order.
 */
package com.calverex.sdk.scenelib;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.scene.bean.LocalSceneResBean;
import com.calverex.smart.home.sdk.bean.scene.LocalSceneBean;

import java.util.ArrayList;
import java.util.List;

public class LocalSceneConverter {

    public static LocalSceneBean toLocalScene(LocalSceneResBean sceneResBean) {
        LocalSceneBean bean = JSON.parseObject(JSON.toJSONString(sceneResBean), LocalSceneBean.class);
        // These three are set explicitly from the rule-prefixed getters, overriding whatever the
        // JSON copy produced.
        bean.setBackground(sceneResBean.getRuleBackground());
        bean.setId(sceneResBean.getRuleId());
        bean.setName(sceneResBean.getRuleName());
        return bean;
    }

    public static List<LocalSceneBean> toLocalSceneList(ArrayList<LocalSceneResBean> localSceneBeanArrayList) {
        // An empty input gives an empty list, while a null input throws NullPointerException at
        // the loop.
        List<LocalSceneBean> beanList = new ArrayList<>();
        for (LocalSceneResBean bean : localSceneBeanArrayList) {
            beanList.add(toLocalScene(bean));
        }
        return beanList;
    }
}
