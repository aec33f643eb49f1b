/*
 * Describes the OpenGL ES versions a context can target and picks an EGL framebuffer configuration
 * for one of them. GLESVersion supplies context-creation attributes and a numeric version.
 * ConfigChooser requests 8-bit RGBA with a 16-bit depth buffer, receives up to 32 candidates and
 * returns the first with exactly 8-bit color channels. The chooser holds no state between calls.
 */
package com.privodex.gl.model;

import android.opengl.EGL14;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLConfig
{
    public static enum GLESVersion
    {
        OpenGLES11
        {
            public int[] getContextAttributes()
            {
                // Yields null instead of an attribute array, so callers of getContextAttributes
                // must accept null for this version.
                return null;
            }

            public float asVersionFloat()
            {
                return 1.1f;
            }
        },
        OpenGLES20
        {
            public int[] getContextAttributes()
            {
                return new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
            }

            public float asVersionFloat()
            {
                return 2.f;
            }
        },
        OpenGLES30
        {
            public int[] getContextAttributes()
            {
                return new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE };
            }

            public float asVersionFloat()
            {
                return 3.f;
            }
        };

        public abstract int[] getContextAttributes();
        public abstract float asVersionFloat();
    }

    public static class ConfigChooser
    {
        /**
         * The boolean from eglGetConfigAttrib is not checked, so on failure the result is the
         * fresh array's 0.
         */
        private int getConfigAttrib(EGL10 egl,
                                    EGLDisplay eglDisplay,
                                    EGLConfig config, int attribute)
        {
            int[] value = new int[1];
            egl.eglGetConfigAttrib(eglDisplay, config, attribute, value);

            return value[0];
        }

        /**
         * Flattens key-value pairs into the EGL_NONE-terminated int array EGL expects. Every
         * version except 1.1 adds EGL_OPENGL_ES2_BIT, so 3.0 requests also filter on that bit.
         */
        private int[] getConfigSpec(GLESVersion version)
        {
            List<Integer> builder = new ArrayList<Integer>();
            if (version != GLConfig.GLESVersion.OpenGLES11)
            {
                builder.add(EGL14.EGL_RENDERABLE_TYPE);
                builder.add(EGL14.EGL_OPENGL_ES2_BIT);
            }
            builder.add(EGL14.EGL_RED_SIZE);
            builder.add(8);
            builder.add(EGL14.EGL_GREEN_SIZE);
            builder.add(8);
            builder.add(EGL14.EGL_BLUE_SIZE);
            builder.add(8);
            builder.add(EGL14.EGL_ALPHA_SIZE);
            builder.add(8);
            builder.add(EGL14.EGL_DEPTH_SIZE);
            builder.add(16);
            builder.add(EGL14.EGL_NONE);

            int i = 0;
            int[] config_spec = new int[builder.size()];
            for (Integer val : builder)
                config_spec[i++] = val.intValue();

            return config_spec;
        }

        public EGLConfig chooseConfig(EGL10 egl,
                                      EGLDisplay displayConnection,
                                      GLESVersion version)
        {
            // EGL writes at most 32 configs, and num_configs receives how many it wrote.
            EGLConfig[] configs = new EGLConfig[32];
            int[] num_configs = new int[1];

            // Get the matching configs and their count.
            if (!egl.eglChooseConfig(displayConnection, this.getConfigSpec(version),
                    configs, configs.length, num_configs))
            {
                // Only a false return is raised as an error; a success with zero matches
                // continues.
                throw new RuntimeException("eglChooseConfig");
            }

            // Now, find the best matching config.
            final int ideal_red_bits = 8;
            final int ideal_green_bits = 8;
            final int ideal_blue_bits = 8;
            final int ideal_alpha_bits = 8;
            final int ideal_depth_bits = 16;
            final int ideal_stencil_bits = 0;
            // Takes the first config, in EGL's order, with exactly 8 red, green and blue bits and
            // at least 8 alpha and 16 depth bits. A stencil minimum of 0 lets any stencil size
            // pass. For example 8/8/8/8 color with 24 depth bits is accepted, while 10-bit color
            // is skipped.
            int num_configs_i = num_configs[0];

            for(int i = 0; i < num_configs_i; i++)
            {
                EGLConfig config = configs[i];
                int red_bits = getConfigAttrib(egl, displayConnection, config, EGL14.EGL_RED_SIZE);
                int green_bits = getConfigAttrib(egl, displayConnection, config, EGL14.EGL_GREEN_SIZE);
                int blue_bits = getConfigAttrib(egl, displayConnection, config, EGL14.EGL_BLUE_SIZE);
                int alpha_bits = getConfigAttrib(egl, displayConnection, config, EGL14.EGL_ALPHA_SIZE);
                int depth_bits = getConfigAttrib(egl, displayConnection, config, EGL14.EGL_DEPTH_SIZE);
                int stencil_bits = getConfigAttrib(egl, displayConnection, config, EGL14.EGL_STENCIL_SIZE);
                boolean is_acceptable = ((red_bits == ideal_red_bits)
                        && (green_bits == ideal_green_bits)
                        && (blue_bits == ideal_blue_bits)
                        && (alpha_bits >= ideal_alpha_bits)
                        && (depth_bits >= ideal_depth_bits)
                        && (stencil_bits >= ideal_stencil_bits));

                if (is_acceptable) {
                    return config;
                }
            }

            // With no qualifying config this returns the first one EGL wrote; if EGL wrote none,
            // this element is null.
            return configs[0];
        }
    }
}
