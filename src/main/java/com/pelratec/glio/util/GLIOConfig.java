/*
 * Sets up EGL: GLESVersion maps each OpenGL ES version to a float and to the attribute list for
 * context creation, and ConfigChooser builds an attribute spec for that version and picks a
 * framebuffer config. chooseConfig asks EGL for up to 32 matches and returns the first one with
 * exactly 8-bit red, green and blue, alpha of at least 8 and depth of at least 16. If none
 * qualifies, it falls back to the first match.
 */
package com.pelratec.glio.util;

import android.opengl.EGL14;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GLIOConfig {
	
	// GLES Version
	
	public enum GLESVersion {
		
		OpenGLES11 {
			@Override
			public float asVersionFloat() {
				return 1.1f;
			}
			@Override
			public int[] getContextAttributes() {
				// Returns null rather than a list; only 2.0 and 3.0 request a client version.
				return null;
			}
		},
		OpenGLES20 {
			@Override
			public float asVersionFloat() {
				return 2.0f;
			}
			@Override
			public int[] getContextAttributes() {
				// Key/value pairs terminated by EGL_NONE.
				return new int[] {
						EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE
				};
			}
        },
        OpenGLES30 {
			@Override
			public float asVersionFloat() {
				return 3.0f;
			}
			@Override
			public int[] getContextAttributes() {
				return new int[] {
						EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE
				};
			}
		};
        
        /** Version as simple float
		 *
		 * @return Version as simple float, e.g. 1.1 */
        public abstract float asVersionFloat ();
        
        /** Get context attributes for EGL context creation
		 *
		 * @return context attributes */
        public abstract int[] getContextAttributes ();
        
	}
	
	// Config chooser
	
	public static class ConfigChooser {
		
		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute) {
            // One-element out array; it starts at 0 and keeps that value if the query writes
            // nothing, since the call's boolean result is ignored.
            int[] value = new int[1];
            egl.eglGetConfigAttrib(display, config, attribute, value);
            return value[0];
        }
		
        private int[] getConfigSpec(GLESVersion glesVersion) {
            
        	List<Integer> attribs = new ArrayList<Integer>();
            
        	// Both 2.0 and 3.0 ask for the ES2 renderable bit. The spec is 11 ints for 1.1 (five
        	// pairs plus terminator) and 13 for the others (one more pair).
        	if (glesVersion != GLESVersion.OpenGLES11) {
                attribs.add(EGL14.EGL_RENDERABLE_TYPE);
                attribs.add(EGL14.EGL_OPENGL_ES2_BIT);
            }
            
            attribs.add(EGL14.EGL_RED_SIZE);     attribs.add(8);
            attribs.add(EGL14.EGL_GREEN_SIZE);   attribs.add(8);
            attribs.add(EGL14.EGL_BLUE_SIZE);    attribs.add(8);
            attribs.add(EGL14.EGL_ALPHA_SIZE);   attribs.add(8);
            attribs.add(EGL14.EGL_DEPTH_SIZE);   attribs.add(16);
            attribs.add(EGL14.EGL_NONE);
            
            int[] attribInts = new int[attribs.size()];
            
            for(int i = 0; i < attribs.size(); i++) {
                attribInts[i] = attribs.get(i);
            }
            
            return attribInts;
        }
        
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, GLESVersion glesVersion) {
            int[] num_config = new int[1];
            
            int numConfigs = 32;
            EGLConfig[] configs = new EGLConfig[numConfigs];
            
            int configSize = numConfigs;
            
            // A false return aborts with a RuntimeException; otherwise num_config holds how many
            // of the 32 slots were filled.
            if (!egl.eglChooseConfig(display, getConfigSpec(glesVersion), configs, configSize, num_config)) {
                throw new RuntimeException("eglChooseConfig");
            }
            final int n = num_config[0];
            
            for (int i = 0; i < n; i++) {
                EGLConfig config = configs[i];
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                
                // Colour channels must be exactly 8 bits, so a config with larger channels is
                // skipped even though EGL returned it as a match.
                if (d >= 16 && s >= 0 && r == 8 && g == 8 && b == 8 && a >= 8) {
                    return config;
                }
            }
            
            // Fallback when no candidate passes the check; if EGL returned no configs, this slot
            // is still null.
            return configs[0];
        }
        
	}

}
