package com.privodex.lang;

/**
 * Implementations receive follow-up work to run once their own task finishes.
 */
public interface CompleteRunnable {

    /** 작업 완료후, 연결된 runnable들을 실행하도록 해주는 메소드입니다. */
    public void run(Runnable runnable);

}
