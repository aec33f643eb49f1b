package com.privodex.av.multitrack;

/**
 * Interface for multi-track which can non-destructive editing
 */

public class ObjectInterface {

    /**
     * 볼륨 크기를 조절하기 위한 인스턴스
     */
    public interface Volume {
        /**
         * 해당 객체의 볼륨 크기를 반환합니다.
         */
        public double getVolume();

        /**
         * 백그라운드 오디오 트랙의 볼륨 크기를 반환합니다.
         */
        public double getBackgroundVolume();
    }
}
