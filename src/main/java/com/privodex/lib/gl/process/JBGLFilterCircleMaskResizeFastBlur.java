/*
 * Circle mask whose target is a resize-based fast blur, so the frame stays sharp inside the circle
 * and blurred outside it. Each setter records the value and forwards it to the blur filter. The
 * getters only return the recorded copies, which hold 0, 0 and false until set here, whatever the
 * blur filter's own values are.
 */
package com.privodex.lib.gl.process;

public class JBGLFilterCircleMaskResizeFastBlur extends JBGLFilterCircleMask {

    private JBGLFilterResizeFastBlur blurFilter;

    private float resizeStandardLength;
    private float blurRatio;
    private int blurTimes;
    private boolean gray;

    public JBGLFilterCircleMaskResizeFastBlur() {
        super(new JBGLFilterResizeFastBlur());
        // Keeps a typed reference to the same blur instance the base class owns, so the setters
        // can reach its blur-specific methods.
        blurFilter = (JBGLFilterResizeFastBlur) targetProcess;
    }

    // Getter

    public float getBlurRatio() {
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

    // Setter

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
