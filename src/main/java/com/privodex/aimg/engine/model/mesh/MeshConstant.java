package com.privodex.aimg.engine.model.mesh;

/**
 * Description :
 * Mesh constant structure (a, b, c).
 *
 */

public class MeshConstant {
    public double a;
    public double b;
    public double c;
}
