package com.privodex.av.multitrack;

import android.opengl.Matrix;

import com.privodex.av.multitrack.data.Data;

/**
 * MultiTrack을 구성하는 전체 정보를 파일 형태로 반환하기 위한 base object
 * @see Data.Appendable XML 구성 element에 정보를 append하기 위한 interface
 */
public class ObjectBase implements Data.Appendable {
    // Default functions

    ///////////
    // Append

    @Override
    public void appendBasicTo(Data data) {
        /* for override */
    }

    @Override
    public void appendBeginTo(Data data) {
        /* for override */
    }

    @Override
    public void appendEndTo(Data data) {
        /* for override */
    }

    @Override
    public boolean appendExtraEnabled() {
        return false;
    }

    @Override
    public void appendExtraTo(Data data) {
        /* for override */
    }

    @Override
    public void appendTo(Data data) {

        // Order: begin tag, body indented one level, end tag. Each shift is undone by a matching
        // negative shift, so the next element starts back at the caller's indent.
        appendBeginTo(data);

        data.appendTabCountShift(1);

        appendBasicTo(data);

        // The extra block is written only when a subclass enables it. It sits inside the body with
        // one more indent level.
        if(appendExtraEnabled()) {
            data.appendString("\n");
            data.appendTabString("<!-- EXTRA -->");
            data.appendTabString("<extra>");
            data.appendTabCountShift(1);
            appendExtraTo(data);
            data.appendTabCountShift(-1);
            data.appendTabString("</extra>");
        }

        data.appendTabCountShift(-1);

        appendEndTo(data);
    }

    ///////////
    // Util

    public static class Util {

        /**
         * 기본 transform matrix를 반환합니다.
         */
        public static float[] getIdentityMatrix() {
            // A flat array of 16 floats in the 4x4 layout used by android.opengl.Matrix, starting
            // at offset 0.
            float[] identityMatrix = new float[16];
            Matrix.setIdentityM(identityMatrix, 0);
            return identityMatrix;
        }
    }
}
