package com.calverex.security.prompt;

/**
 * 安全提示风控   m.life.solution.sdk.validate
 */
public interface ISecurityPrompt {

}
