package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test host's stand-in for the device's EGL (Robolectric loads javax.* from the plain class path and has
 * no EGL library; the GPU is not rebuilt). It takes the place of android-all's class on the test class
 * path: every call succeeds and hands out empty display, config, context and surface objects, so the
 * app's GL set-up runs; nothing is rendered.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL11.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (method.getName().equals("eglChooseConfig") && args[2] != null) {
                    EGLConfig[] configs = (EGLConfig[]) args[2];
                    for (int i = 0; i < configs.length; i++) configs[i] = new EGLConfig() { };
                }
                if (args != null && args.length > 0 && args[args.length - 1] instanceof int[] && ((int[]) args[args.length - 1]).length > 0) {
                    // A config's attributes: 8 bits a colour channel, and a device's 4096 px pbuffer limit.
                    ((int[]) args[args.length - 1])[0] = !method.getName().equals("eglGetConfigAttrib") ? 1
                            : args[2].equals(EGL10.EGL_MAX_PBUFFER_WIDTH) || args[2].equals(EGL10.EGL_MAX_PBUFFER_HEIGHT) ? 4096 : 8;
                }
                if (type == boolean.class) return true;
                if (type == int.class) return EGL10.EGL_SUCCESS;
                if (type == String.class) return "";
                if (type == EGLDisplay.class) return new EGLDisplay() { };
                if (type == EGLSurface.class) return new EGLSurface() { };
                if (type == EGLContext.class) return new EGLContext() {
                    @Override
                    public GL getGL() {
                        return null;
                    }
                };
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                if (method.getName().equals("equals")) return proxy == args[0];
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
