/*
 * Wraps a Runnable together with a tag and a description, which stay null under the one-argument
 * constructor. run only forwards to the wrapped runnable.
 */
package com.privodex.lang;

/**
 * <pre>
 * Runnable 에 Tag 와 Description을 함께 전달받는 클래스
 * </pre>
 */
public class InformedRunnable implements Runnable {

    public String tag = null;
    public String description = null;

    public Runnable runnable;

    public InformedRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public InformedRunnable(Runnable runnable, String tag, String description) {
        this.tag = tag;
        this.description = description;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
