// Stand-in for the NIM SDK's Observer (used by Qiyu).
package com.qiyukf.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
