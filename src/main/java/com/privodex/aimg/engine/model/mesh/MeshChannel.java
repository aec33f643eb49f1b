/*
 * Holds a strength and red, green and blue weights as public doubles, built by a static factory.
 */
package com.privodex.aimg.engine.model.mesh;

/**
 * Description :
 * Chroma channel structure.
 *
 */

public class MeshChannel {
    public double strength;
    public double red;
    public double green;
    public double blue;

    /**
     * The factory copies its four arguments in order; a plain new MeshChannel leaves all four at
     * 0.0.
     */
    public static MeshChannel createMeshChannel(double _strength, double _red, double _green, double _blue) {
        MeshChannel channel = new MeshChannel();

        channel.strength = _strength;
        channel.red      = _red;
        channel.green    = _green;
        channel.blue     = _blue;

        return channel;
    }
}
