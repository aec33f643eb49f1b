/*
 * Holds a transform made of a translation, a base scale, a user scale, an axis-angle rotation in
 * radians and a canvas size, and turns it into RenderScript 4x4 or 3x3 matrices. Each part can be
 * read from a "key='(…)'" string, a ParsableMap or an OptionMap, and written back in the same
 * string form by toParsableString. The matrix builders read the public fields at call time and
 * multiply translate × (scale × rotate), where the rotation is wrapped in a scale to and from a
 * frame size that is either passed in or derived from baseScale × canvasSize. combine merges two
 * transforms part by part. getNaturalTransform3D returns a copy whose baseScale relates a video's
 * natural size to the HD-quality frame for the transform's aspect ratio.
 */
package com.privodex.lang.transform;

import android.renderscript.Matrix3f;
import android.renderscript.Matrix4f;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

import java.util.Locale;

public class Transform3D implements ParsableInitMap, ParsableInitString, ParsableToString, Cloneable {

    /******************************************************************************
     *
     * Translate Class
     *
     ******************************************************************************/

    public static class Translate implements ParsableInitString, ParsableToString, Cloneable {
        /**
         * Offset along each axis; only x and y reach the 3x3 matrix, while z is used by the 4x4
         * one.
         */
        public double x = 0;
        public double y = 0;
        public double z = 0;

        public Translate(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Expects the "(x,y,z)" form written by toParsableString; parsing errors propagate out of
         * the constructor.
         */
        public Translate(String parsableString) {
            initParsable(parsableString);
        }

        public Translate(Translate translate) {
            this.x = translate.x;
            this.y = translate.y;
            this.z = translate.z;
        }

        static Translate identity() {
            return new Translate(0.0, 0.0, 0.0);
        }

        @Override
        public Translate clone() throws CloneNotSupportedException {
            return new Translate(this);
        }

        @Override
        public void initParsable(String parsableString) {
            // Parentheses are stripped before splitting, so "(10.5,-2,0)" gives x=10.5, y=-2, z=0.
            // Fewer than three parts throws ArrayIndexOutOfBoundsException, and non-numeric text
            // throws NumberFormatException.
            String[] templates = parsableString.replace("(", "").replace(")", "").split(",");
            x = Double.parseDouble(templates[0]);
            y = Double.parseDouble(templates[1]);
            z = Double.parseDouble(templates[2]);
        }

        @Override
        public String toParsableString() {
            // Locale.US keeps '.' as the decimal mark so the comma split in initParsable still
            // works. %f writes six decimals, so 1.5 becomes "(1.500000,…)" and finer precision is
            // lost on a round trip.
            return String.format(Locale.US, "(%f,%f,%f)", x, y, z);
        }

        @Override
        public String toString() {
            return "Translate{" +
                    "x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    '}';
        }
    }

    /******************************************************************************
     *
     * Size Class
     *
     ******************************************************************************/

    public static class Size implements ParsableInitString, ParsableToString, Cloneable {
        /**
         * Used as the canvas size; the matrix builders multiply it by baseScale to get the frame
         * the rotation is wrapped in.
         */
        public double width = 0;
        public double height = 0;

        public Size(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public Size(String parsableString) {
            initParsable(parsableString);
        }

        public Size(Size size) {
            this.width = size.width;
            this.height = size.height;
        }

        /**
         * Width and height of 1 make baseScale × canvasSize equal to baseScale itself when no
         * canvas size was ever set.
         */
        static Size identity() {
            return new Size(1.0, 1.0);
        }

        @Override
        public Size clone() throws CloneNotSupportedException {
            return new Size(this);
        }

        @Override
        public void initParsable(String parsableString) {
            // Only the first two comma-separated values are read, so any extra values are ignored.
            String[] templates = parsableString.replace("(", "").replace(")", "").split(",");
            width = Double.parseDouble(templates[0]);
            height = Double.parseDouble(templates[1]);
        }

        @Override
        public String toParsableString() {
            return String.format(Locale.US, "(%f,%f)", width, height);
        }

        @Override
        public String toString() {
            return "Size{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /******************************************************************************
     *
     * Scale Class
     *
     ******************************************************************************/

    public static class Scale implements ParsableInitString, ParsableToString, Cloneable {
        /**
         * Per-axis factors; the matrix builders multiply them by the matching baseScale factors.
         */
        public double sx = 0;
        public double sy = 0;
        public double sz = 0;

        public Scale(double sx, double sy, double sz) {
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        public Scale(String parsableString) {
            initParsable(parsableString);
        }

        /**
         * Field-by-field copy; clone relies on it for the deep copy of Transform3D.
         */
        public Scale(Scale transoform3D) {
            this.sx = transoform3D.sx;
            this.sy = transoform3D.sy;
            this.sz = transoform3D.sz;
        }

        /**
         * All factors are 1, so the scale has no effect on the matrices.
         */
        static Scale identity() {
            return new Scale(1.0, 1.0, 1.0);
        }

        @Override
        public Scale clone() throws CloneNotSupportedException {
            return new Scale(this);
        }

        @Override
        public void initParsable(String parsableString) {
            // Same "(a,b,c)" form as Translate, read in the order sx, sy, sz.
            String[] templates = parsableString.replace("(", "").replace(")", "").split(",");
            sx = Double.parseDouble(templates[0]);
            sy = Double.parseDouble(templates[1]);
            sz = Double.parseDouble(templates[2]);
        }

        @Override
        public String toParsableString() {
            return String.format(Locale.US, "(%f,%f,%f)", sx, sy, sz);
        }

        @Override
        public String toString() {
            return "Scale{" +
                    "sx=" + sx +
                    ", sy=" + sy +
                    ", sz=" + sz +
                    '}';
        }
    }

    /******************************************************************************
     *
     * Angle Class
     *
     ******************************************************************************/

    public static class Angle implements ParsableInitString, ParsableToString, Cloneable {
        /**
         * a is the rotation in radians, as getDegree and angleToDegree treat it; x, y and z give
         * the axis passed to the matrix rotate call.
         */
        public double a = 0;
        public double x = 0;
        public double y = 0;
        public double z = 0;

        public Angle(double a, double x, double y, double z) {
            this.a = a;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Angle(String parsableString) {
            initParsable(parsableString);
        }

        public Angle(Angle angle) {
            this.a          = angle.a;
            this.x          = angle.x;
            this.y          = angle.y;
            this.z          = angle.z;
        }

        static Angle identity() {
            // Zero radians about the z axis; the axis must be non-zero for the rotation call to be
            // well defined.
            return new Angle(0.0, 0.0, 0.0, 1.0);
        }

        @Override
        public Angle clone() throws CloneNotSupportedException {
            return new Angle(this);
        }

        @Override
        public void initParsable(String parsableString) {
            // The angle comes first, then the axis, so "(1.570796,0,0,1)" is a quarter turn about
            // z.
            String[] templates = parsableString.replace("(", "").replace(")", "").split(",");
            a = Double.parseDouble(templates[0]);
            x = Double.parseDouble(templates[1]);
            y = Double.parseDouble(templates[2]);
            z = Double.parseDouble(templates[3]);
        }

        @Override
        public String toParsableString() {
            // Writes the same a,x,y,z order that initParsable reads.
            return String.format(Locale.US, "(%f,%f,%f,%f)", a, x, y, z);
        }

        @Override
        public String toString() {
            return "Angle{" +
                    "a=" + a +
                    ", x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    '}';
        }
    }

    /******************************************************************************
     *
     * Transform3D Class
     *
     ******************************************************************************/

    public Translate    translate   = null;
    /**
     * Multiplied into scale in the matrices, and multiplied by canvasSize to give the default
     * rotation frame.
     */
    public Scale        baseScale   = null;
    /**
     * User scale; combined with baseScale axis by axis before use.
     */
    public Scale        scale       = null;
    /**
     * Rotation in radians about an axis.
     */
    public Angle        angle       = null;
    /**
     * Defaults to 1×1, so without a real canvas size the derived rotation frame equals baseScale.
     */
    public Size         canvasSize  = null;

    // default constructor
    public Transform3D() {
        // Every part starts as a non-null identity, so the parsing constructors can leave absent
        // keys unset and still produce a usable transform.
        translate   = Translate.identity();
        baseScale   = Scale.identity();
        scale       = Scale.identity();
        angle       = Angle.identity();
        canvasSize    = Size.identity();
    }

    public Transform3D(ParsableMap parsableMap) {
        // this() must run first so that keys missing from the map keep their identity value
        // instead of null.
        this();
        initParsable(parsableMap);
    }

    public Transform3D(Translate translate,
                       Scale scale,
                       Angle angle) {

        // The given objects are stored themselves, not copied, so later changes to them show
        // through this transform.
        this.translate              = translate;
        // This form has no base-scale argument, so it uses the identity.
        this.baseScale             = Scale.identity();
        this.scale                  = scale;
        this.angle                  = angle;
        this.canvasSize             = Size.identity();
    }

    public Transform3D(Translate translate,
                       Scale baseScale,
                       Scale scale,
                       Angle angle) {

        // As above, the arguments are kept by reference.
        this.translate = translate;
        this.baseScale = baseScale;
        this.scale = scale;
        this.angle = angle;
        this.canvasSize = Size.identity();
    }

    public Transform3D(String parsableString) {
        // Defaults come first; any key missing from the string leaves that part at identity.
        this();
        initParsable(parsableString);
    }

    public Transform3D(OptionMap optionMap) {
        // Each key is optional, and a key present with a null value is skipped. A non-String value
        // fails the cast with ClassCastException.
        this();
        // translate
        if (optionMap.containsKey("translate")) {
            String translateString = (String) optionMap.get("translate");

            if (translateString != null) {
                translate = new Translate(translateString);
            }
        }

        // base-scale
        if (optionMap.containsKey("base-scale")) {
            String baseScaleString = (String) optionMap.get("base-scale");

            if (baseScaleString != null) {
                baseScale = new Scale(baseScaleString);
            }
        }

        // scale
        if (optionMap.containsKey("scale")) {
            String sizeString = (String) optionMap.get("scale");

            if (sizeString != null) {
                scale = new Scale(sizeString);
            }
        }

        // angle
        if (optionMap.containsKey("angle")) {
            String angleString = (String) optionMap.get("angle");

            if (angleString != null) {
                angle = new Angle(angleString);
            }
        }

        // canvas-size
        if (optionMap.containsKey("canvas-size")) {
            String canvasSizeString = (String) optionMap.get("canvas-size");

            if (canvasSizeString != null) {
                canvasSize = new Size(canvasSizeString);
            }
        }
    }

    /**
     * Same as the default constructor; all parts are at identity.
     */
    public static Transform3D identity() {
        return new Transform3D();
    }

    public Transform3D(Transform3D transform3D) {
        // Each part is cloned through its copy constructor, so the new transform shares no objects
        // with the source.
        try {
            this.translate      = transform3D.translate.clone();
            this.baseScale     = transform3D.baseScale.clone();
            this.scale          = transform3D.scale.clone();
            this.angle          = transform3D.angle.clone();
            this.canvasSize     = transform3D.canvasSize.clone();

        } catch (Exception e) {

            // If a source part is null, the exception is caught here, and that field and the
            // fields after it stay null.
            e.printStackTrace();
        }
    }

    @Override
    public Transform3D clone() {
        // Deep copy through the copy constructor.
        return new Transform3D(this);
    }

    public Transform3D combine(Transform3D transform3D) {
        // Starts from identity, so any part not computed below, such as the angle for differing
        // axes, keeps its identity value.
        Transform3D result = new Transform3D();

        // 이동값 및 비율값은 전개되는 상수 값임으로 단순 승,합만으로 결과 도출
        result.translate.x  = translate.x + transform3D.translate.x;
        // For example, translations (10,0,0) and (5,2,0) sum to (15,2,0), and scales 2 and 0.5
        // multiply to 1.
        result.translate.y  = translate.y + transform3D.translate.y;
        result.translate.z  = translate.z + transform3D.translate.z;

        result.baseScale.sx = baseScale.sx * transform3D.baseScale.sx;
        result.baseScale.sy = baseScale.sy * transform3D.baseScale.sy;
        result.baseScale.sz = baseScale.sz * transform3D.baseScale.sz;

        result.scale.sx     = scale.sx * transform3D.scale.sx;
        result.scale.sy     = scale.sy * transform3D.scale.sy;
        result.scale.sz     = scale.sz * transform3D.scale.sz;

        // 같은 안축에 있는 경우만 계산한다.
        if (angle.x == transform3D.angle.x &&
            angle.y == transform3D.angle.y &&
            angle.z == transform3D.angle.z) {

            // Angles add only for an identical axis: 0.3 and 0.2 about (0,0,1) give 0.5. If the
            // axes differ, the result is the identity rotation.
            result.angle.a          = angle.a + transform3D.angle.a;
            result.angle.x          = angle.x;
            result.angle.y          = angle.y;
            result.angle.z          = angle.z;
        }

        // The canvas size comes from this transform only; the argument's canvas size is ignored.
        result.canvasSize.width     = canvasSize.width;
        result.canvasSize.height    = canvasSize.height;

        return result;
    }

    /**
     * Radians to degrees: π gives 180.
     */
    public double angleToDegree(double angle) {
        return angle * (180.0/Math.PI);
    }

    /**
     * Degrees to radians: 90 gives about 1.5708.
     */
    public double degreeToAngle(double degree) {
        return degree * (Math.PI/180.0);
    }

    // radian to degree
    public double getDegree() {
        // For example, angle.a = π/2 gives 90.
        return (angle.a * 180.0) / Math.PI;
    }

    // view degree
    public double getViewDegree() {
        // Subtracts the degree value from 360: π/2 rad gives 90° and returns 270. An angle of 0
        // returns 360, not 0.
        return -((angle.a * 180.0) / Math.PI - 360.0);
    }

    // degree to radian
    public void setDegree(double degree) {
        // Stores radians, which is what the matrix builders and getDegree expect.
        angle.a = (degree * Math.PI) / 180.0;
    }

    @Override
    public void initParsable(String parsableString) {
        // No leading space, because translate is the first key written by toParsableString.
        String translateString = getParsableTarget(parsableString, "translate='", "'");
        if (translateString.length() > 0) {
            translate = new Translate(translateString);
        }

        // The leading space matches how the key appears after translate in toParsableString, so a
        // string that begins with base-scale is not found.
        String baseScaleString = getParsableTarget(parsableString, " base-scale='", "'");
        if (baseScaleString.length() > 0) {
            baseScale = new Scale(baseScaleString);
        }

        // The leading space stops "scale='" from matching inside "base-scale='", which appears
        // earlier in the string.
        String scaleString = getParsableTarget(parsableString, " scale='", "'");
        if (scaleString.length() > 0) {
            scale = new Scale(scaleString);
        }

        // An empty result means the key is absent, and the field keeps its current value.
        String angleString = getParsableTarget(parsableString, "angle='", "'");
        if (angleString.length() > 0) {
            angle = new Angle(angleString);
        }

        // Read last, but position in the string does not matter because each key is searched from
        // the start.
        String canvasSizeString = getParsableTarget(parsableString, "canvas-size='", "'");
        if (canvasSizeString.length() > 0) {
            canvasSize = new Size(canvasSizeString);
        }
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {
        // Values are parsed directly; a key mapped to null reaches String.replace and throws
        // NullPointerException.
        if (parsableMap.containsKey("translate")) {
            translate = new Translate((String) parsableMap.get("translate"));
        }

        if (parsableMap.containsKey("base-scale")) {
            baseScale = new Scale((String) parsableMap.get("base-scale"));
        }

        if (parsableMap.containsKey("scale")) {
            scale = new Scale((String) parsableMap.get("scale"));
        }

        if (parsableMap.containsKey("angle")) {
            angle = new Angle((String) parsableMap.get("angle"));
        }

        if (parsableMap.containsKey("canvas-size")) {
            canvasSize = new Size((String) parsableMap.get("canvas-size"));
        }
    }

    /**
     * Returns the text between the first startKey and the next endKey. For "translate='(1,2,3)' …"
     * with "translate='", start is 11, and the closing quote after ')' ends the substring
     * "(1,2,3)". If startKey is absent it returns "".
     */
    private String getParsableTarget(String string, String startKey, String endKey) {
        if (string.contains(startKey)) {
            int start = string.indexOf(startKey) + startKey.length();
            // The search for endKey starts one character past the value start. If no endKey is
            // found, end is -1 and substring throws.
            int end = string.indexOf(endKey, start + 1);
            return string.substring(start, end);
        }

        return "";
    }

    @Override
    public String toParsableString() {

        // Produces the key='value' form that initParsable(String) reads back, with each part in
        // its own parenthesized format.
        return String.format("translate='%s' base-scale='%s' scale='%s' angle='%s' canvas-size='%s'",
                translate.toParsableString(),
                baseScale.toParsableString(),
                scale.toParsableString(),
                angle.toParsableString(),
                canvasSize.toParsableString());
    }

    public void debugLog() {
        // Logs each part in parsable form, one per line.
        Log.logInfo("Translate: " + translate.toParsableString() + "\n" +
                            "BaseScale: " + baseScale.toParsableString() + "\n" +
                            "Scale: " + scale.toParsableString() + "\n" +
                            "Angle: " + angle.toParsableString() + "\n" +
                            "CanvasSize: " + canvasSize.toParsableString());
    }

    @Override
    public String toString() {
        return "Transform3D{" + "\n" +
                "\ttranslate=" + translate + ", \n" +
                "\tbaseScale=" + baseScale + ", \n" +
                "\tscale=" + scale + ", \n" +
                "\tangle=" + angle + ", \n" +
                "\tcanvasSize=" + canvasSize + "\n" +
                '}';
    }

    public float[] getMatrix() {
        // The default matrix is the 4x4 one, with the frame derived from baseScale × canvasSize.
        return getMatrix4f();
    }

    public float[] getMatrix3f() {
        // Same as getMatrix4f, but with a 3x3 matrix that carries no z translation.
        return getRenderScriptMatrix3f().getArray();
    }
    public float[] getMatrix3f(AGSizeF natualVideoSize) {
        return getRenderScriptMatrix3f(natualVideoSize).getArray();
    }

    public float[] getMatrix4f() {
        return getRenderScriptMatrix4f().getArray();
    }
    public float[] getMatrix4f(AGSizeF natualVideoSize) {
        return getRenderScriptMatrix4f(natualVideoSize).getArray();
    }

    // RenderScript 에서 사용하기 위한 Matrix
    public Matrix4f getRenderScriptMatrix4f() {

        // For example, baseScale sx=1.5 and a canvas width of 1280 give a frame width of 1920.
        // With the default 1×1 canvas, the frame equals baseScale.
        Size baseScaleActualSize = Size.identity();
        baseScaleActualSize.width = (baseScale.sx * canvasSize.width);
        baseScaleActualSize.height = (baseScale.sy * canvasSize.height);

        return getRenderScriptMatrix4f(new AGSizeF((float)baseScaleActualSize.width, (float)baseScaleActualSize.height));
    }
    /**
     * Builds translate × (scale × rotate). Because Matrix4f.scale and rotate multiply onto the
     * right, column vectors are rotated first, then scaled, then translated.
     */
    public Matrix4f getRenderScriptMatrix4f(AGSizeF naturalVideoSize) {

        Matrix4f resultTransoform = new Matrix4f();
        resultTransoform.loadIdentity();

        Matrix4f scaleTransform = new Matrix4f();
        scaleTransform.loadIdentity();
        // User scale and base scale are multiplied per axis, so 2 × 0.5 gives 1.
        scaleTransform.scale((float) (scale.sx * baseScale.sx),
                (float) (scale.sy * baseScale.sy),
                (float) (scale.sz * baseScale.sz));

        double angleInDegrees = angleToDegree(angle.a);
        Matrix4f rotateTransform = new Matrix4f();
        rotateTransform.loadIdentity();
        // Wraps the rotation as diag(1/w,1/h,1) × R × diag(w,h,1), so normalized coordinates are
        // stretched to the frame, rotated, and shrunk back. On a 1920×1080 frame, a quarter turn
        // then keeps its right angle on screen. A zero width or height yields infinite entries.
        rotateTransform.scale((float)(1.0 / naturalVideoSize.width), (float)(1.0 / naturalVideoSize.height), 1.0f);
        rotateTransform.rotate((float)angleInDegrees, (float)angle.x, (float)angle.y, (float)angle.z);
        rotateTransform.scale(naturalVideoSize.width, naturalVideoSize.height, 1.0f);

        Matrix4f translateTransform = new Matrix4f();
        translateTransform.loadIdentity();
        // Only the translation matrix carries the offset, so it is applied after scale and
        // rotation.
        translateTransform.translate((float)translate.x, (float)translate.y, (float)translate.z);

        Matrix4f scaleWithRotateTransform = new Matrix4f();
        scaleWithRotateTransform.loadMultiply(scaleTransform, rotateTransform);
        // The order of multiplication matters; swapping the operands would scale and rotate the
        // translation too.
        resultTransoform.loadMultiply(translateTransform, scaleWithRotateTransform);

        return resultTransoform;
    }

    // RenderScript 에서 사용하기 위한 Matrix
    public Matrix3f getRenderScriptMatrix3f() {

        // Same derived frame as the 4x4 version: baseScale times canvasSize.
        Size baseScaleActualSize = Size.identity();
        baseScaleActualSize.width = (baseScale.sx * canvasSize.width);
        baseScaleActualSize.height = (baseScale.sy * canvasSize.height);

        return getRenderScriptMatrix3f(new AGSizeF((float)baseScaleActualSize.width, (float)baseScaleActualSize.height));
    }
    public Matrix3f getRenderScriptMatrix3f(AGSizeF naturalVideoSize) {

        Matrix3f resultTransoform = new Matrix3f();
        resultTransoform.loadIdentity();

        Matrix3f scaleTransform = new Matrix3f();
        scaleTransform.loadIdentity();
        // Combined scale, as in the 4x4 builder.
        scaleTransform.scale((float) (scale.sx * baseScale.sx), (float) (scale.sy * baseScale.sy), (float) (scale.sz * baseScale.sz));

        double angleInDegrees = angleToDegree(angle.a);
        Matrix3f rotateTransform = new Matrix3f();
        rotateTransform.loadIdentity();
        // Same wrapping of the rotation in the frame size as the 4x4 builder, computed in float.
        rotateTransform.scale(1.0f / naturalVideoSize.width, 1.0f / naturalVideoSize.height, 1.0f);
        rotateTransform.rotate((float)angleInDegrees, (float)angle.x, (float)angle.y, (float)angle.z);
        rotateTransform.scale(naturalVideoSize.width, naturalVideoSize.height, 1.0f);

        Matrix3f translateTransform = new Matrix3f();
        translateTransform.loadIdentity();
        // A 3x3 translate takes only x and y, so translate.z has no effect here.
        translateTransform.translate((float)translate.x, (float)translate.y);

        Matrix3f scaleWithRotateTransform = new Matrix3f();
        scaleWithRotateTransform.loadMultiply(scaleTransform, rotateTransform);
        resultTransoform.loadMultiply(translateTransform, scaleWithRotateTransform);

        return resultTransoform;
    }

    public AGSizeF getScaleSize() {
        // Returns the user scale only, without baseScale and without sz.
        return new AGSizeF((float)scale.sx, (float)scale.sy);
    }

    /**
     * Fills the caller's array in place: 16 or more entries receive the 4x4 matrix in the first 16
     * slots. Nine to fifteen entries receive the 3x3 matrix, and a smaller array is left
     * unchanged.
     */
    public void mapPoints(float[] matrix) {
        final int COL_COUNT_4x4     = 4;
        final int ROW_COUNT_4x4     = 4;
        final int LENGTH_OF_MATRIX_4x4    = COL_COUNT_4x4 * ROW_COUNT_4x4;

        final int COL_COUNT_3x3     = 3;
        final int ROW_COUNT_3x3     = 3;
        final int LENGTH_OF_MATRIX_3x3    = COL_COUNT_3x3 * ROW_COUNT_3x3;

        // The 4x4 check comes first, so a 16-entry array never gets the 3x3 form.
        if (matrix.length >= LENGTH_OF_MATRIX_4x4) { // 4 x 4

            float[] matrixToCopy = getMatrix4f();
            for (int i = 0; i < LENGTH_OF_MATRIX_4x4; i++) {
                matrix[i] = matrixToCopy[i];
            }

        } else if (matrix.length >= LENGTH_OF_MATRIX_3x3) { // 3 x 3

            float[] matrixToCopy = getMatrix3f();
            for (int i = 0; i < LENGTH_OF_MATRIX_3x3; i++) {
                matrix[i] = matrixToCopy[i];
            }
        }
    }

    /**
     * Returns a deep copy, leaving this transform unchanged. Its baseScale x/y relates the natural
     * video size to the HD frame, and its canvasSize is transformSize, so the derived rotation
     * frame becomes baseScale × transformSize.
     */
    public Transform3D getNaturalTransform3D(AGSize transformSize, AGSizeF naturalVideoSize) {

        // 기존 Transform 값을 복사
        Transform3D naturalTransform3D = new Transform3D(this);

        // 계산
        AGSizeF naturalSize = calculateNaturalBaseScale(transformSize, naturalVideoSize);

        // 연산 기준 frame 크기 값 저장
        naturalTransform3D.baseScale.sx    = naturalSize.width;
        // Only sx and sy are replaced; sz keeps the copied value.
        naturalTransform3D.baseScale.sy    = naturalSize.height;

        // Setting the canvas size makes the no-argument matrix builders use this frame.
        naturalTransform3D.canvasSize      = new Size(transformSize.width, transformSize.height);

        return naturalTransform3D;
    }

    /** 
     * Natural Size 에서 현재의 Size 로 축소/확대 하기 위한 percent 값 계산
     */
    private AGSizeF calculateNaturalBaseScale(AGSize transformSize, AGSizeF naturalVideoSize) {
        // HD 품질 기준의 frame 크기
        final AGSize PERFORMING_VIDEO_SIZE = GlobalFeature.getQualityVideoSize(new AGRatio(transformSize.width, transformSize.height), GlobalFeature.Quality.HD);

        // 계산
        float naturalSizeX = naturalVideoSize.width / (float) PERFORMING_VIDEO_SIZE.width ;
        // Divides the natural size by the HD frame returned for the transform's aspect ratio. If
        // that frame were 1280×720, a 1920×1080 video would give (1.5, 1.5).
        float naturalSizeY = naturalVideoSize.height / (float) PERFORMING_VIDEO_SIZE.height;

        return new AGSizeF(naturalSizeX, naturalSizeY);
    }

    public void matrixDebugLog() {
        // Logs the default 4x4 matrix.
        matrixDebugLog(getMatrix());
    }

    /**
     * Reads indexes 0 to 15, so the array needs at least 16 entries; a 9-entry 3x3 array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void matrixDebugLog(float[] matrix) {
        String string1 = String.format("(%f, %f, %f, %f)", matrix[0], matrix[1], matrix[2], matrix[3]);
        String string2 = String.format("(%f, %f, %f, %f)", matrix[4], matrix[5], matrix[6], matrix[7]);
        String string3 = String.format("(%f, %f, %f, %f)", matrix[8], matrix[9], matrix[10], matrix[11]);
        String string4 = String.format("(%f, %f, %f, %f)", matrix[12], matrix[13], matrix[14], matrix[15]);

        // Logs the array length first, then four groups of four consecutive entries.
        Log.logInfo("====== DBUG MATRIX ==== SIZE: " + matrix.length);
        Log.logInfo(string1 + "\n" + string2 + "\n" + string3 + "\n" + string4);
    }

}
