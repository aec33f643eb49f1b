package com.privodex.lang;

/**
 * <pre>
 *  다른객체에서 자기자신을 enumartion해주기 위한 인터페이스
 * </pre>
 */
public interface Enumerable <T> {

    /**
     * 구현해야하는 메소드
     * @param object 전달받은 객체
     */
    public void enumerateObject(T object);

}
