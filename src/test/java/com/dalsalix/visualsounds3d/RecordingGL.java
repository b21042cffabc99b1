package com.dalsalix.visualsounds3d;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** A GL10 stand-in: there is no GL context here, so it records each call's name and arguments. */
final class RecordingGL {
    final List<String> names = new ArrayList<>();
    final List<Object[]> arguments = new ArrayList<>();

    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                names.add(method.getName());
                arguments.add(args);
                return method.getReturnType() == int.class ? 0 : null;
            });

    int count(String name) {
        int count = 0;
        for (String each : names) if (each.equals(name)) count++;
        return count;
    }

    void clear() {
        names.clear();
        arguments.clear();
    }
}
