/*
 * Serves as the handler of a dynamic proxy for any interface: listen() wraps a recorder, and each
 * interface call appends "name[args]" to calls and the raw arguments to args at the same index,
 * then returns null. Object's equals, hashCode and toString answer by proxy identity instead of
 * being recorded, so they never show up in calls.
 */
package com.qualerex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A listener of any callback interface that records each call as "name[args]".
 */
public final class Recorder implements InvocationHandler {
    public final ArrayList<String> calls = new ArrayList<>();
    public final ArrayList<Object[]> args = new ArrayList<>();

    public static <T> T listen(Class<T> type, Recorder recorder) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, recorder));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] arguments) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    // Identity equality lets a list find the very proxy that was registered, for
                    // example when unregistering it.
                    return proxy == arguments[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "Recorder@" + System.identityHashCode(proxy);
            }
        }
        // The proxy passes null for a call with no arguments; it is recorded as "name[]".
        calls.add(method.getName() + Arrays.toString(arguments == null ? new Object[0] : arguments));
        // Kept parallel to calls, so calls.indexOf(x) also indexes this list; an entry is null for
        // a call without arguments.
        args.add(arguments);
        return null;
    }
}
