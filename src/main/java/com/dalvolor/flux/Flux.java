package com.dalvolor.flux;

import com.dalvolor.flux.dispatcher.Dispatcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Makes a screen's store and action creator from the type arguments it gives its base class,
 * e.g. LoginActivity extends TempletWithTopMsgActivity<LoginStore, LoginActionCreator>.
 */
public final class Flux {

    private Flux() {
    }

    /**
     * The type argument nearest to screen's own class that is a kind of base, built with its
     * (possibly protected) constructor taking a Dispatcher.
     */
    public static <T> T create(Class<?> screen, Class<T> base, Dispatcher dispatcher) {
        for (Class<?> c = screen; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class && base.isAssignableFrom((Class<?>) arg)) {
                    try {
                        Constructor<?> constructor = ((Class<?>) arg).getDeclaredConstructor(Dispatcher.class);
                        constructor.setAccessible(true);
                        return base.cast(constructor.newInstance(dispatcher));
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot create " + arg, e);
                    }
                }
            }
        }
        throw new IllegalStateException(screen.getName() + " names no " + base.getSimpleName() + " type");
    }
}
