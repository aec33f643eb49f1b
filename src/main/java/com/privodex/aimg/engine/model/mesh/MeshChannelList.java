/*
 * Holds up to eleven MeshChannel slots, ch0 to ch10, plus a count.
 */
package com.privodex.aimg.engine.model.mesh;

/**
 * Description :
 * Chroma channel list structure.
 *
 */

public class MeshChannelList {
    public MeshChannel ch0;
    public MeshChannel ch1;
    public MeshChannel ch2;
    public MeshChannel ch3;
    public MeshChannel ch4;
    public MeshChannel ch5;
    public MeshChannel ch6;
    public MeshChannel ch7;
    public MeshChannel ch8;
    public MeshChannel ch9;
    public MeshChannel ch10;

    /**
     * length is set separately from the slots and is not derived from how many of them are
     * non-null; createMeshChromaOption sets it to 6.
     */
    public int length;
}
