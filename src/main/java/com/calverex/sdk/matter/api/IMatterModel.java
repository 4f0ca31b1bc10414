package com.calverex.sdk.matter.api;

/**
 * The Matter cloud model the plug-in can hand out (newMatterModel gives none).
 */
public interface IMatterModel {
}
