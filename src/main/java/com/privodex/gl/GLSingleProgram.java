/*
 * Base for one shader program on a GLContext. The constructor compiles vertexText and fragmentText
 * on the context synchronously, with an empty hook before and after compilation. process makes the
 * target buffer active and then runs three processing hooks in order, inline when already on the
 * default GL thread and through bindingSync otherwise. The default shaders emit a fixed position
 * and constant white, so subclasses override the text and hooks to do real work.
 */
package com.privodex.gl;

import android.opengl.GLES20;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtilShader;
import com.privodex.lang.OptionMap;

public class GLSingleProgram {
    
    /**
     * Places every vertex at (1,1,1,1).
     */
    public static final String VERTEX =
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "}\n";
    
    public static final String FRAGMENT =
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "}\n";
    
    GLContext mGLContext;
    /**
     * Zero means no program. destroy resets it, so a second destroy deletes nothing.
     */
    protected int mProgramId;
    
    // MARK: - 초기화
    public GLSingleProgram(GLContext glContext) {
        
        mGLContext = glContext;
        // The hooks run before the constructor returns, which is before any subclass field
        // initializers, so overridden hooks cannot rely on subclass fields.
        mGLContext.runSync(new Runnable() {
            @Override
            public void run() {
                initProgramFront();
                initProgram();
                initProgramBack();
            }
        });
        
    }
    
    public void destroy() {
        mGLContext.runSync(new Runnable() {
            @Override
            public void run() {
                if (mProgramId != 0) {
                    GLES20.glDeleteProgram(mProgramId);
                    mProgramId = 0;
                }
            }
        });
    }
    
    // MARK: - 프로그램 생성
    protected String vertexText() {
        return VERTEX;
    }
    
    protected String fragmentText() {
        return FRAGMENT;
    }
    
    public void initProgramFront() {
        // init
    }
    
    public void initProgram() {
        // Program built from whatever vertexText and fragmentText return, so overriding them
        // changes the compiled shaders.
        mProgramId = GLUtilShader.loadProgram(vertexText(), fragmentText());
    }
    
    public void initProgramBack() {
        // init
    }
    
    public void process(final OptionMap optionMap, final GLBuffer targetBuffer) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Activates the target buffer first, so all three hooks draw into it.
                targetBuffer.active();
                processOptionMapFront(optionMap, targetBuffer);
                processOptionMap(optionMap, targetBuffer);
                processOptionMapBack(optionMap, targetBuffer);
            }
        };

        // On the default GL thread, binds the context and runs inline instead of going through
        // bindingSync.
        if (GLContext.runIsDefaultThread()) {
            mGLContext.bind();
            r.run();
        } else {
            mGLContext.bindingSync(r);
        }
    }
    
    public void processOptionMapFront(OptionMap optionMap, GLBuffer targetBuffer) {
        // process
    }
    
    public void processOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        // process
    }
    
    public void processOptionMapBack(OptionMap optionMap, GLBuffer targetBuffer) {
        // process
    }
    
    /**
     * Must run where this context is current.
     */
    public void use() {
        GLES20.glUseProgram(mProgramId);
    }
    
}
