/*
 * Response body of the prompt check: a success flag and a list of validation messages.
 */
package com.calverex.security.prompt;

import java.util.List;

public class SecurityPromptBean {
    public boolean success;
    public List<String> validateMsg;
}
