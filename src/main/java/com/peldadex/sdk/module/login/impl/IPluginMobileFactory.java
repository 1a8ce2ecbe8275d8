/*
 * Builds a logging proxy around any object. The proxy implements the interfaces the object's class
 * declares, writes one debug line per call, then calls the same method on the object and returns
 * its result.
 */
package com.peldadex.sdk.module.login.impl;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a channel in a dynamic proxy over its interfaces that logs each call and hands it on. An
 * exception thrown by the channel comes out of the proxy unchanged.
 */
public class IPluginMobileFactory {

    private final Object target;

    public IPluginMobileFactory(Object target) {
        this.target = target;
    }

    public Object getInstanceProxy() {
        // getInterfaces() lists only the interfaces the concrete class itself declares, not those
        // of its superclasses, so the proxy can be cast only to those.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Log.d("MiGameSDK", target.getClass().getSimpleName() + " call " + method.getName());
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }
}
