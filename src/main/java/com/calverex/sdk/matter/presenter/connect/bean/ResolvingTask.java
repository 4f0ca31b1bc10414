/*
 * Wraps one pending mDNS resolution as a Runnable: run() asks the shared NsdResolver to resolve
 * the stored operational name as a Matter TCP service and reports through the stored callback,
 * while tasks compare equal by name alone.
 */
package com.calverex.sdk.matter.presenter.connect.bean;

import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matterlib.MdnsServiceCallback;

import java.util.Objects;

/**
 * 正在 resolve 中的任务
 */
public class ResolvingTask implements Runnable {
    /**
     * This is the only key of equals and hashCode, so two tasks for the same name but different
     * callbacks count as duplicates in a set. Changing it after insertion breaks hash lookups.
     */
    public String operationalName;
    private final MdnsServiceCallback resolveCallback;

    // 构造函数，初始化唯一标识和解析回调
    public ResolvingTask(String operationalName, MdnsServiceCallback resolveCallback) {
        this.operationalName = operationalName;
        this.resolveCallback = resolveCallback;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ResolvingTask that = (ResolvingTask) obj;
        return Objects.equals(operationalName, that.operationalName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(operationalName);
    }

    @Override
    public void run() {
        NsdResolver.getInstance().resolve(operationalName, "_matter._tcp.",
                0L,
                0L, resolveCallback);
    }

    @Override
    public String toString() {
        return "ResolvingTask{" +
                "operationalName='" + operationalName + '\'' +
                '}';
    }
}
