// Stand-in for the NIM SDK's NIMClient (used by Qiyu): services whose calls do nothing here.
package com.qiyukf.nimlib.sdk;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NIMClient {

    public static <T> T getService(Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                }));
    }
}
