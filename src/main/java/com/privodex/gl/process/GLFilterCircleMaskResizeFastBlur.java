/*
 * Specializes the circular mask so the area outside the circle is a resized fast blur of the
 * frame. The constructor creates the GLFilterResizeFastBlur that the parent wraps and keeps a
 * typed reference to it. Each setter stores its value locally and forwards it to that filter, so
 * both stay in step.
 */
package com.privodex.gl.process;

public class GLFilterCircleMaskResizeFastBlur extends GLFilterCircleMask {
    /**
     * Same object as targetProcess, cast once in the constructor so blur settings can be
     * forwarded.
     */
    private GLFilterResizeFastBlur blurFilter;

    ////////////////////////////////////////////////////////////////
    // 주요 변수
    ////////////////////////////////////////////////////////////////

    private float blurRatio;
    private boolean gray;
    private int blurTimes;
    private float resizeStandardLength;

    ////////////////////////////////////////////////////////////////
    // 생성
    ////////////////////////////////////////////////////////////////

    public GLFilterCircleMaskResizeFastBlur() {
        super(new GLFilterResizeFastBlur());

        blurFilter = (GLFilterResizeFastBlur) targetProcess;
    }

    ////////////////////////////////////////////////////////////////
    // Getter
    ////////////////////////////////////////////////////////////////

    public float getBlurRatio() {
        // Getters return the value last passed through this class's setters, or the Java default
        // of 0 or false before any call; they do not read back from the blur filter.
        return blurRatio;
    }

    public int getBlurTimes() {
        return blurTimes;
    }

    public float getResizeStandardLength() {
        return resizeStandardLength;
    }

    public boolean isGray() {
        return gray;
    }

    ////////////////////////////////////////////////////////////////
    // Setter
    ////////////////////////////////////////////////////////////////

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
        blurFilter.setBlurRatio(blurRatio);
    }

    public void setBlurTimes(int blurTimes) {
        this.blurTimes = blurTimes;
        blurFilter.setBlurTimes(blurTimes);
    }

    public void setGray(boolean gray) {
        this.gray = gray;
        blurFilter.setGray(gray);
    }

    public void setResizeStandardLength(float resizeStandardLength) {
        this.resizeStandardLength = resizeStandardLength;
        blurFilter.setResizeStandardLength(resizeStandardLength);
    }
}
