/*
 * Chooses an EGL framebuffer configuration and supplies the context attribute list for each OpenGL
 * ES version. chooseConfig requests 8-bit RGBA with at least 16 depth bits. It then walks the
 * matches for one with exactly 8 bits per colour channel and falls back to the first match.
 * GLESVersion decides whether that request asks for ES 2 rendering and which client version the
 * context attributes name.
 */
package com.privodex.lib.gl.util;

import android.opengl.EGL14;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class JBGLConfig {

    public static class ConfigChooser {

        /**
         * Reads one attribute through a one-element output array, since the EGL10 binding returns
         * values that way.
         */
        private int getConfigAttrib(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attribute) {
            final int[] value = new int[1];
            egl.eglGetConfigAttrib(display, config, attribute, value);
            return value[0];
        }

        private int[] getConfigSpec(final GLESVersion glVersion) {
            final List<Integer> list = new ArrayList<Integer>();
            // Every version except 1.1, including 3.0, requests the ES 2 renderable bit; 1.1
            // leaves the renderable type unconstrained.
            if (glVersion != GLESVersion.OpenGLES11) {
                list.add(EGL10.EGL_RENDERABLE_TYPE);
                list.add(EGL14.EGL_OPENGL_ES2_BIT);
            }
            list.add(EGL10.EGL_RED_SIZE);
            list.add(8);
            list.add(EGL10.EGL_GREEN_SIZE);
            list.add(8);
            list.add(EGL10.EGL_BLUE_SIZE);
            list.add(8);
            list.add(EGL10.EGL_ALPHA_SIZE);
            list.add(8);
            list.add(EGL10.EGL_DEPTH_SIZE);
            list.add(16);
            // EGL attribute lists are key/value pairs ended by EGL_NONE, so this entry must stay
            // last.
            list.add(EGL10.EGL_NONE);
            final int[] configSpec = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                configSpec[i] = list.get(i);
            }
            return configSpec;
        }

        public EGLConfig chooseConfig(final EGL10 egl, final EGLDisplay display, final GLESVersion glVersion) {
            // At most 32 matching configs are fetched, and numConfig receives how many were
            // written.
            final EGLConfig[] configs = new EGLConfig[32];
            final int[] numConfig = new int[1];
            if (!egl.eglChooseConfig(display, this.getConfigSpec(glVersion), configs, configs.length, numConfig)) {
                throw new RuntimeException("eglChooseConfig");
            }
            else
            {
                int number = numConfig[0];

                for (int i = 0; i < number; i++)
                {
                    EGLConfig config = configs[i];

                    int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                    int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                    int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                    int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                    int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
                    int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

                    // The request only sets minimum sizes, so this pass picks the first config
                    // whose colour channels are exactly 8 bits; for example, a 10-bit-per-channel
                    // match listed ahead of it is skipped.
                    if (red == 8 && green == 8 && blue == 8 && alpha >= 8 && depth >= 16 && stencil >= 0)
                    {
                        return config;
                    }
                }
            }

            // Reached when no match passes the exact check; if eglChooseConfig wrote no configs,
            // this slot still holds its initial null.
            return configs[0];
        }
    }

    // MARK: - Enums

    public enum GLESVersion {

        OpenGLES11() {

            @Override
            public float asVersionFloat() {
                return 1.1f;
            }

            @Override
            public int[] getContextAttributes()
            {
                // Version 1.1 needs no client version attribute, so no list is returned.
                return null;
            }

        },

        OpenGLES20() {

            @Override
            public float asVersionFloat() {
                return 2.0f;
            }

            @Override
            public int[] getContextAttributes()
            {
                // Each call allocates a new list asking for an ES 2 client context, ended by
                // EGL_NONE.
                return new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
            }

        },

        OpenGLES30() {

            @Override
            public float asVersionFloat() {
                return 3.0f;
            }

            @Override
            public int[] getContextAttributes()
            {
                return new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE };
            }

        };

        public abstract float asVersionFloat();
        public abstract int[] getContextAttributes();

    }



}
