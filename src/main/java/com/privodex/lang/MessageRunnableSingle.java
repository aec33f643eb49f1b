package com.privodex.lang;

/**
 * <pre>
 * 작업 완료 후 원하는 메세지 String과 객체를 전달받는 인터페이스
 * </pre>
 */
public interface MessageRunnableSingle<T> extends TemplateRunnableDouble<String, T> {

    /**
     * The first argument of TemplateRunnableDouble is fixed to the message String.
     */
    @Override
    public void run(String message, T returnObject);

}
