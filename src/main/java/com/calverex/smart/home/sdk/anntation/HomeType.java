package com.calverex.smart.home.sdk.anntation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 家庭类型注解
 */
@Target({ElementType.PARAMETER,ElementType.FIELD,ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface HomeType {

    /**
     * 普通家庭
     */
    int NORMAL = 0;

    /**
     * 空间
     */
    int SPACE = 1;

    /**
     * 企业
     */
    int SMB = 2;
}
