/*
 * Holds one collage layout's definition, built from an XML element, copied from another layout, or
 * left mostly empty by the default constructor. The XML constructor reads shared attributes and
 * fills in defaults chosen by type. It then switches on LayoutType to parse the geometry that type
 * needs through the private string parsers: point lists, polygons, pivots, angles, an SVG shape
 * path, rounding groups, or magazine elements and attachments. The copy constructor rebuilds the
 * same per-type data in new lists with new point, polygon and pivot objects. Both constructors
 * write the static SVGSmartPath.flattenPrecision before building any path, so the value left there
 * comes from the layout constructed last. Static helpers turn a shadow slider degree into a
 * radius, an offset and a strength, and load pattern bitmaps by resource name.
 */
package com.privodex.Moldiv.layout.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.util.BitmapResourceManager;
import com.larvalabs.svgandroid.SVGSmartParser;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Mutable model whose setters store the references they are given, so a list passed to a setter or
 * returned from a getter is shared with the caller rather than duplicated.
 */
public class Layout {
    private String name;
    private int number;
    private LayoutCategory category;
    private LayoutType type;
    /**
     * Aspect ratio; the XML constructor starts it at 1 and Magazine layouts then replace it with
     * magazineRatio.
     */
    private float ratio;
    private float roundness;
    private String flurryName;
    /**
     * Current border and shadow settings; the XML constructor sets these and the default* values
     * below to zero, since the XML carries none of them.
     */
    private float borderSpacing;
    private float borderMargin;
    private float shadowStrength;
    private int numberOfSlots;
    private float defaultRoundness;
    private float defaultBorderSpacing;
    private float defaultBorderMargin;
    private float defaultShadowStrength;
    /**
     * Starting at Color means the first setBackgroundType call can never trigger the native Image
     * clean-up.
     */
    private LayoutBGType backgroundType = LayoutBGType.Color;
    /**
     * Holds either text (the XML constructor stores the decimal text of Color.WHITE) or a Bitmap;
     * a Bitmap stored here is recycled by setBackgroundInfo once it is replaced.
     */
    private Object backgroundInfo;
    /**
     * Stays -1 until setBackgroundNumber is called; neither the XML nor the copy constructor
     * supplies it.
     */
    private int backgroundNumber;
    private String backgroundDetail;
    private boolean isThumbnailReversed;
    /**
     * 0 means unset; the constructors then put 0.55 into the shared SVGSmartPath.flattenPrecision
     * instead of this value.
     */
    private float pathFlattenPrecision;
    private OutsideClippingType outsideClipType;
    /**
     * Built only when outsideClipping is round or shape and an outsidePath attribute is present,
     * so it can be null even when clipping is on.
     */
    private SVGSmartPath outsideClippingPath;
    private int numberOfVariations;
    /**
     * Points parsed from "x,y/x,y" text; Shape layouts without the attribute get the two points
     * (0.5, 0.5) and (0.5, 0.15).
     */
    private ArrayList<PointF> centerException;
    //  Polygon Layout & Curve & Stack Layout 전용 멤버 변수
    private ArrayList<PointF> points;
    /**
     * Filled for Polygon, Stack and Curve layouts from "/"-separated attributes and left null for
     * the other types; the same holds for pivots.
     */
    private ArrayList<Polygon> polygons;
    private ArrayList<Pivot> pivots;
    //  Polygon Layout 전용 멤버 변수
    private ArrayList<Float> angles;
    //  Shape layout 전용 멤버 변수
    private SVGSmartPath shapePath;
    /**
     * Stored as left, top, right, bottom after conversion from the x, y, width, height text of the
     * rect attribute.
     */
    private RectF shapeRect;
    private ShapeArrangeType shapeArrangeType;
    /**
     * When parsed as true from XML, numberOfSlots is forced to 1 and overrides the Shape default
     * of 2.
     */
    private boolean isSingleSlot;
    //  Curve layout 전용 멤버 변수
    private ArrayList<ArrayList<Integer>> roundingPoint;

    /**
     * The second term of the ratio attribute divided by the first, or 1 when it is absent; it is
     * also copied into ratio.
     */
    private float magazineRatio;
    /**
     * Kept in document order, with missing slot numbers and depth tags filled in during parsing.
     */
    private ArrayList<MagazineElement> magazineElements;
    private ArrayList<MagazineAttachment> magazineAttachments;

    public static final float MAX_MARGIN = 0.15f;
    public static final float MAX_SPACING = 0.1f;

    /**
     * Leaves category, type, ratio and the border values at Java defaults (null and 0). The copy
     * constructor switches on the source's type, so a type must be set before such a layout is
     * copied.
     */
    public Layout() {
        this.name = null;
        this.number = -1;
        this.backgroundType = LayoutBGType.Color;
        this.backgroundInfo = null;
        this.backgroundNumber = -1;
        // Masking with 0xFFFFFF keeps the low 24 bits of Color.WHITE, so this formats as
        // "#FFFFFF"; the same value is used by the other constructors.
        this.backgroundDetail = String.format("#%06X", 0xFFFFFF & Color.WHITE);
        this.isThumbnailReversed = false;
        this.pathFlattenPrecision = 0;
        this.outsideClipType = null;
        this.outsideClippingPath = null;
        this.numberOfVariations = 0;
        this.centerException = null;
        this.points = null;
        this.polygons = null;
        this.pivots = null;
        this.angles = null;
        this.shapePath = null;
        this.shapeRect = null;
        this.shapeArrangeType = ShapeArrangeType.Center;
        this.isSingleSlot = false;
        this.roundingPoint = null;
        this.magazineRatio = 1.f;
        this.magazineElements = null;
        this.magazineAttachments = null;
    }

    /**
     * Copies every layout setting and rebuilds the type-specific geometry with new objects.
     * backgroundNumber and backgroundDetail are reset to their initial values instead of being
     * copied from the source.
     */
    public Layout(Layout layout) {
        this.name = null;
        this.number = -1;
        this.backgroundType = LayoutBGType.Color;
        this.backgroundInfo = null;
        this.backgroundNumber = -1;
        this.backgroundDetail = String.format("#%06X", 0xFFFFFF & Color.WHITE);
        this.outsideClippingPath = null;
        this.centerException = null;
        this.points = null;
        this.polygons = null;
        this.pivots = null;
        this.angles = null;
        this.shapePath = null;
        this.shapeRect = null;
        this.shapeArrangeType = ShapeArrangeType.Center;
        this.roundingPoint = null;
        this.magazineRatio = 1.f;
        this.magazineElements = null;
        this.magazineAttachments = null;

        // Written before any SVGSmartPath below is constructed, so the copied outside and shape
        // paths are built while the source's precision is in force; a source value of 0 selects
        // 0.55.
        this.pathFlattenPrecision = layout.getPathFlattenPrecision();
        if (layout.getPathFlattenPrecision() != 0)
            SVGSmartPath.flattenPrecision = layout.getPathFlattenPrecision();
        else
            SVGSmartPath.flattenPrecision = 0.55f;

        this.setCategory(layout.getCategory());
        this.setNumber(layout.getNumber());
        this.setName(layout.getName());
        this.setType(layout.getType());
        this.setNumberOfSlots(layout.getNumberOfSlots());
        this.setOutsideClipType(layout.getOutsideClipType());
        // The outside path is rebuilt only when clipping is on; with None it stays null.
        if (this.outsideClipType != OutsideClippingType.None) {
            this.setOutsideClippingPath(new SVGSmartPath(layout.getOutsideClippingPath()));
        }
        this.setThumbnailReversed(layout.isThumbnailReversed());
        this.setBackgroundType(layout.getBackgroundType());
        // backgroundInfo is still null at this point, so the setter recycles nothing, and the
        // source's object, whether text or Bitmap, is now held by both layouts.
        this.setBackgroundInfo(layout.getBackgroundInfo());
        this.setRatio(layout.getRatio());
        this.setRoundness(layout.getRoundness());
        this.setBorderSpacing(layout.getBorderSpacing());
        this.setBorderMargin(layout.getBorderMargin());
        this.setShadowStrength(layout.getShadowStrength());
        this.setDefaultRoundness(layout.getDefaultRoundness());
        this.setDefaultBorderSpacing(layout.getDefaultBorderSpacing());
        this.setDefaultBorderMargin(layout.getDefaultBorderMargin());
        this.setDefaultShadowStrength(layout.getDefaultShadowStrength());

        // Each point is copied, so moving a centre point in one layout leaves the other unchanged.
        if (layout.getCenterException() != null){
            ArrayList<PointF> _centerException = new ArrayList<>();
            for (PointF centerPoint: layout.getCenterException()){
                _centerException.add(new PointF(centerPoint.x, centerPoint.y));
            }
            this.setCenterException(_centerException);
        }

        this.setNumberOfVariations(layout.getNumberOfVariations());

        this.flurryName = layout.getFlurryName();

        // Switches on the type just copied, and each branch rebuilds only the fields the XML
        // constructor fills for that type. Polygon, Stack and Curve iterate the source's points
        // and polygons directly, so those must be non-null, while pivots, angles and rounding
        // groups are checked for null first.
        switch (type) {
            case Polygon:
                ArrayList<PointF> _points = new ArrayList<PointF>();
                for (PointF point: layout.getPoints()) {
                    _points.add(new PointF(point.x, point.y));
                }
                this.setPoints(_points);

                ArrayList<Polygon> _polygons = new ArrayList<Polygon>();
                for (Polygon polygon: layout.getPolygons()) {
                    _polygons.add(new Polygon(polygon));
                }
                this.setPolygons(_polygons);

                if (layout.getPivots() != null) {
                    ArrayList<Pivot> _pivots = new ArrayList<Pivot>();
                    for (Pivot pivot: layout.getPivots()) {
                        _pivots.add(new Pivot(pivot));
                    }
                    this.setPivots(_pivots);
                }

                if (layout.getAngles() != null) {
                    ArrayList<Float> _angles = new ArrayList<Float>();
                    for (Float angle: layout.getAngles())
                        _angles.add(angle.floatValue());
                    this.setAngles(_angles);
                }

                break;
            case Shape:
                // The shape path and rect go through copy constructors, so a Shape source must
                // have both.
                this.setShapePath(new SVGSmartPath(layout.getShapePath()));
                this.setShapeRect(new RectF(layout.getShapeRect()));
                this.setShapeArrangeType(layout.getShapeArrangeType());
                this.setIsSingleSlot(layout.getIsSingleSlot());
                break;
            case Stack:
                ArrayList<PointF> stackPoints = new ArrayList<PointF>();
                for (PointF point: layout.getPoints()) {
                    stackPoints.add(new PointF(point.x, point.y));
                }
                this.setPoints(stackPoints);

                ArrayList<Polygon> stackPolygons = new ArrayList<Polygon>();
                for (Polygon polygon: layout.getPolygons()) {
                    stackPolygons.add(new Polygon(polygon));
                }
                this.setPolygons(stackPolygons);

                if (layout.getPivots() != null) {
                    ArrayList<Pivot> stackPivots = new ArrayList<Pivot>();
                    for (Pivot pivot: layout.getPivots()) {
                        stackPivots.add(new Pivot(pivot));
                    }
                    this.setPivots(stackPivots);
                }
                break;
            case Curve:
                ArrayList<PointF> curvePoints = new ArrayList<PointF>();
                for (PointF point: layout.getPoints()) {
                    curvePoints.add(new PointF(point.x, point.y));
                }
                this.setPoints(curvePoints);

                ArrayList<Polygon> curvePolygons = new ArrayList<Polygon>();
                for (Polygon polygon: layout.getPolygons()) {
                    curvePolygons.add(new Polygon(polygon));
                }
                this.setPolygons(curvePolygons);

                if (layout.getPivots() != null) {
                    ArrayList<Pivot> curvePivots = new ArrayList<Pivot>();
                    for (Pivot pivot: layout.getPivots()) {
                        curvePivots.add(new Pivot(pivot));
                    }
                    this.setPivots(curvePivots);
                }

                if (layout.getRoundingPoint() != null) {
                    ArrayList<ArrayList<Integer>> curveRoundingPoints = new ArrayList<ArrayList<Integer>>();
                    // Each inner group goes into a new list, so editing the groups of one layout
                    // leaves the other's unchanged.
                    for (ArrayList<Integer> roungdingPoint: layout.getRoundingPoint()) {
                        ArrayList<Integer> _roungdingPoint = new ArrayList<Integer>();
                        for (Integer point: roungdingPoint) {
                            _roungdingPoint.add(point);
                        }
                        curveRoundingPoints.add(_roungdingPoint);
                    }
                    this.setRoundingPoint(curveRoundingPoints);
                }
                break;
            case Magazine:
                // Sets magazineRatio and overwrites the ratio copied above with it, matching what
                // the XML constructor does.
                this.setRatio(magazineRatio = layout.getMagazineRatio());

                magazineElements = new ArrayList<MagazineElement>();
                for (MagazineElement element: layout.getMagazineElements())
                    magazineElements.add(new MagazineElement(element));

                magazineAttachments = new ArrayList<MagazineAttachment>();
                for (MagazineAttachment attach: layout.getMagazineAttachments())
                    magazineAttachments.add(new MagazineAttachment(attach));

                break;
            default:
                break;
        }
    }

    // xml 레이아웃 정보 파싱
    public Layout(Node node) {
        // Reads one layout element. DOM getAttribute returns an empty string for a missing
        // attribute, which is why each optional value is compared with "" before it is parsed. A
        // value that is present but malformed makes the parsers throw NumberFormatException or
        // ArrayIndexOutOfBoundsException.
        this.name = null;
        this.number = -1;
        this.backgroundType = LayoutBGType.Color;
        this.backgroundInfo = null;
        this.backgroundNumber = -1;
        this.backgroundDetail = String.format("#%06X", 0xFFFFFF & Color.WHITE);
        this.isThumbnailReversed = false;
        this.pathFlattenPrecision = 0;
        this.outsideClipType = null;
        this.outsideClippingPath = null;
        this.numberOfVariations = 0;
        this.centerException = null;
        this.points = null;
        this.polygons = null;
        this.pivots = null;
        this.angles = null;
        this.shapePath = null;
        this.shapeRect = null;
        this.shapeArrangeType = ShapeArrangeType.Center;
        this.isSingleSlot = false;
        this.roundingPoint = null;
        this.magazineRatio = 1.f;
        this.magazineElements = null;
        this.magazineAttachments = null;

        // The cast requires the node to be an Element.
        Element element = (Element) node;
        String numberOfSlots;
        String centerException;
        String outsideClip;
        String thumbnailReverse;
        String numberOfVariations;
        //  서로 다른 레이아웃에서 공통적으로 사용하는 필드

        String pathFlattenPrecision;
        if ((pathFlattenPrecision = element.getAttribute("pathFlattenPrecision")).equalsIgnoreCase("") == false)
            this.setPathFlattenPrecision(Float.valueOf(pathFlattenPrecision));

        // Set before any path in this element is parsed or flattened; because the field is static,
        // the value stays in force after this constructor returns.
        if (this.getPathFlattenPrecision() != 0)
            SVGSmartPath.flattenPrecision = this.getPathFlattenPrecision();
        else
            SVGSmartPath.flattenPrecision = 0.55f;

        // The parent element decides the category: a parent named BasicLayout, in any case, gives
        // Basic, and every other parent gives Premium.
        this.setCategory((node.getParentNode().getNodeName().equalsIgnoreCase("BasicLayout"))?
                Layout.LayoutCategory.Basic:Layout.LayoutCategory.Premium);

        // num is required; when it is missing the attribute is empty and Integer.valueOf throws.
        String numStr = element.getAttribute("num");
        this.setNumber(Integer.valueOf(numStr));

        String typeStr = element.getAttribute("type");
        // The name joins the raw type text and the number, for example type="curve" num="7" gives
        // "curve-7"; the Shape branch below matches against names built this way.
        this.setName(typeStr + "-" + numStr);
        this.setType(stringToLayoutType(typeStr));
        if ((numberOfSlots = element.getAttribute("numberOfSlots")).equalsIgnoreCase("") == false)
            this.setNumberOfSlots(Integer.parseInt(numberOfSlots));
        else {
            // Without numberOfSlots, Shape defaults to 2 and Collage and Stitch to 9, while every
            // other type keeps 0.
            if (type == Layout.LayoutType.Shape)
                this.setNumberOfSlots(2);
            else if (type == Layout.LayoutType.Collage)
                this.setNumberOfSlots(9);
            else if (type == Layout.LayoutType.Stitch) {
                this.setNumberOfSlots(9);
            }
        }

        // With no attribute, only Shape layouts get default centre points; the other types keep
        // null.
        if ((centerException = element.getAttribute("centerException")).equalsIgnoreCase("") == false)
            this.setCenterException(stringToCenterException(centerException));
        else {
            if (type == Layout.LayoutType.Shape) {
                this.centerException = new ArrayList<>();
                this.centerException.add(new PointF(0.5f, 0.5f));
                this.centerException.add(new PointF(0.5f, 0.15f));
            }
        }

        // "round" and "shape" are matched ignoring case; any other non-empty text, or a missing
        // attribute, gives None.
        if ((outsideClip = element.getAttribute("outsideClipping")).equalsIgnoreCase("") == false) {
            if (outsideClip.equalsIgnoreCase("round"))
                this.outsideClipType = OutsideClippingType.Round;
            else if (outsideClip.equalsIgnoreCase("shape"))
                this.outsideClipType = OutsideClippingType.Shape;
            else
                this.outsideClipType = OutsideClippingType.None;

            if (outsideClipType != OutsideClippingType.None) {
                String outsidePath;
                // Relative points are removed before flattening; the shape path below goes through
                // the same two steps.
                if ((outsidePath = element.getAttribute("outsidePath")).equalsIgnoreCase("") == false) {
                    outsideClippingPath = SVGSmartParser.parsePathToSmartPath(outsidePath);
                    outsideClippingPath.removeRelativePoint();

                    outsideClippingPath.flatten(false);
                }
            }
        }
        else
            this.outsideClipType = OutsideClippingType.None;

        // Boolean.valueOf is true only for "true" in any case, so text such as "yes" or "1" gives
        // false.
        if ((thumbnailReverse = element.getAttribute("thumbnailReverse")).equalsIgnoreCase("") == false)
            this.setThumbnailReversed(Boolean.valueOf(thumbnailReverse).booleanValue());
        else
            this.setThumbnailReversed(false);

        // Every parsed layout starts with a white colour background and zero roundness, spacing,
        // margin and shadow; the ratio starts at 1.
        this.setBackgroundType(LayoutBGType.Color);
        // Color.WHITE is the int -1, so the stored text is "-1".
        this.setBackgroundInfo(Integer.toString(Color.WHITE));
        this.setRatio(1.f);
        this.setRoundness(0.f);
        this.setBorderSpacing(0.f);
        this.setBorderMargin(0.f);
        this.setShadowStrength(0.f);

        this.setDefaultRoundness(0.f);
        this.setDefaultBorderSpacing(0.f);
        this.setDefaultBorderMargin(0.f);
        this.setDefaultShadowStrength(0.f);

        // Empty string when the element has no flurry attribute.
        this.flurryName = element.getAttribute("flurry");

        if ((numberOfVariations = element.getAttribute("numberOfVariations")).equalsIgnoreCase("") == false)
            this.setNumberOfVariations(Integer.valueOf(numberOfVariations));
        else
            this.setNumberOfVariations(0);

        String points;
        String polygons;
        String pivots;
        String angles;
        String path;
        String rect;
        String arrangeType;
        String singleSlot;
        // Collage, Stitch and Circle carry no extra geometry and fall through to default.
        switch (type) {
            case Polygon:
                if ((points = element.getAttribute("points")).equalsIgnoreCase("") == false)
                    this.setPoints(stringToPoints(points));

                if ((polygons = element.getAttribute("polygons")).equalsIgnoreCase("") == false)
                    this.setPolygons(stringToPolygons(polygons));

                if ((pivots = element.getAttribute("pivots")).equalsIgnoreCase("") == false)
                    this.setPivots(stringToPivots(pivots));

                if ((angles = element.getAttribute("angles")).equalsIgnoreCase("") == false)
                    this.setAngles(stringToAngles(angles));
                break;
            case Shape:
                path = element.getAttribute("path");
                rect = element.getAttribute("rect");
                arrangeType = element.getAttribute("arrange_type");
                singleSlot = element.getAttribute("singleSlot");

                if (path.equalsIgnoreCase("") == false) {
                    // For this single layout the path attribute is only checked for presence and
                    // otherwise ignored. Its shape is computed instead: a 100 by 100 square
                    // rounded with radius 50, minus a 25..75 square rounded with radius 25,
                    // clipped as a difference with even-odd fill on both paths.
                    if (getName().equalsIgnoreCase("shape-148")) {
                        SVGSmartPath alphaOutsidePath = new SVGSmartPath(new RectF(0, 0, 100, 100));
                        SVGSmartPath alphaInsidePath = new SVGSmartPath(new RectF(25, 25, 75, 75));
                        alphaOutsidePath = alphaOutsidePath.createRoundedPathWithRadius(50.f);
                        alphaInsidePath = alphaInsidePath.createRoundedPathWithRadius(25.f);
                        alphaOutsidePath.flatten(false);
                        alphaInsidePath.flatten(false);
                        this.shapePath = alphaOutsidePath.createClippedPath(alphaInsidePath, SVGSmartPath.PathClipType.Difference, SVGSmartPath.PathFillRule.EvenOdd, SVGSmartPath.PathFillRule.EvenOdd);
                    }
                    else {
                        this.shapePath = SVGSmartParser.parsePathToSmartPath(path);
                        this.shapePath.removeRelativePoint();

                        this.shapePath.flatten(false);
                    }
                }
                // For example "{10,20,30,40}" becomes RectF(10, 20, 40, 60).
                if (rect.equalsIgnoreCase("") == false)
                    this.shapeRect = stringToRectF(rect);

                if (arrangeType.equalsIgnoreCase("") == false)
                    this.shapeArrangeType = stringToShapeArrangeType(arrangeType);

                // Only a true value changes the slot count; an explicit "false" keeps the count
                // chosen above.
                if (singleSlot.equalsIgnoreCase("") == false) {
                    if ((isSingleSlot = Boolean.valueOf(singleSlot))) {
                        this.setNumberOfSlots(1);
                    }
                }
                else {
                    isSingleSlot = false;
                }
                break;
            // Stack reads the same attributes as Polygon except angles.
            case Stack:
                if ((points = element.getAttribute("points")).equalsIgnoreCase("") == false)
                    this.setPoints(stringToPoints(points));

                if ((polygons = element.getAttribute("polygons")).equalsIgnoreCase("") == false)
                    this.setPolygons(stringToPolygons(polygons));

                if ((pivots = element.getAttribute("pivots")).equalsIgnoreCase("") == false)
                    this.setPivots(stringToPivots(pivots));
                break;
            case Curve:
                if ((points = element.getAttribute("points")).equalsIgnoreCase("") == false)
                    this.setPoints(stringToPoints(points));

                if ((polygons = element.getAttribute("polygons")).equalsIgnoreCase("") == false)
                    this.setPolygons(stringToPolygons(polygons));

                if ((pivots = element.getAttribute("pivots")).equalsIgnoreCase("") == false)
                    this.setPivots(stringToPivots(pivots));

                String roundingPoint;
                // Curve alone also reads rounding groups, for example "0,2/1,3".
                if ((roundingPoint = element.getAttribute("roundingPoint")).equalsIgnoreCase("") == false)
                    this.setRoundingPoint(stringToRoundingPoint(roundingPoint));

                break;
            case Magazine:
                String ratio;
                // For example "3:4" gives 4 / 3, about 1.333; text without a colon has no second
                // term, and indexing it throws.
                if ((ratio = element.getAttribute("ratio")).equalsIgnoreCase("") == false) {
                    String[] sizeRatios = ratio.split(":");
                    this.magazineRatio = Float.valueOf(sizeRatios[1]) / Float.valueOf(sizeRatios[0]);
                } else {
                    this.magazineRatio = 1.0f;
                }
                this.setRatio(this.magazineRatio);

                this.magazineElements = new ArrayList<MagazineElement>();
                // getElementsByTagName returns every descendant with this tag in document order,
                // including nested ones.
                NodeList elements = element.getElementsByTagName("element");

                // slotNumber counts slot elements and depthTag counts all elements, starting from
                // MIN_DEPTH_TAG.
                int slotNumber = 0;
                int depthTag = Layout.MIN_DEPTH_TAG;
                for (int i = 0; i < elements.getLength(); i++) {
                    Node node1 = elements.item(i);
                    if (node1.getNodeType() == Node.ELEMENT_NODE) {
                        MagazineElement magazineElement = new MagazineElement((Element) node1);
                        // For example a slot without a number, then a non-slot element, then a
                        // slot numbered 5 get slots 0, none and 5, and tags 10, 11 and 12 when
                        // none had a tag. The counter still advances past an explicit number, so a
                        // later slot without a number here would get 2.
                        if (magazineElement.getType() == MagazineElement.Type.Slot) {
                            if (magazineElement.getSlotNumber() == -1)
                                magazineElement.setSlotNumber(slotNumber);
                            slotNumber++;
                        }
                        // A tag of 0 counts as unset and is replaced by the running depth, which
                        // advances for every element whether or not its tag was replaced.
                        if (magazineElement.getTag() == 0)
                            magazineElement.setTag(depthTag);
                        depthTag++;
                        this.magazineElements.add(magazineElement);
                    }
                }

                this.magazineAttachments = new ArrayList<MagazineAttachment>();
                NodeList attachments = element.getElementsByTagName("attachment");
                for (int i = 0; i < attachments.getLength(); i++) {
                    Node node1 = attachments.item(i);
                    if (node1.getNodeType() == Node.ELEMENT_NODE)
                        this.magazineAttachments.add(new MagazineAttachment((Element) node1));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Case-insensitive match of the type attribute; unrecognised text falls back to Polygon.
     */
    private static final LayoutType stringToLayoutType(String typeStr) {
        if (typeStr.equalsIgnoreCase("polygon"))
            return Layout.LayoutType.Polygon;
        else if (typeStr.equalsIgnoreCase("shape"))
            return Layout.LayoutType.Shape;
        else if (typeStr.equalsIgnoreCase("collage"))
            return Layout.LayoutType.Collage;
        else if (typeStr.equalsIgnoreCase("stitch"))
            return Layout.LayoutType.Stitch;
        else if (typeStr.equalsIgnoreCase("curve"))
            return Layout.LayoutType.Curve;
        else if (typeStr.equalsIgnoreCase("circle"))
            return Layout.LayoutType.Circle;
        else if (typeStr.equalsIgnoreCase("stack"))
            return Layout.LayoutType.Stack;
        else if (typeStr.equalsIgnoreCase("magazine"))
            return Layout.LayoutType.Magazine;
        else
            return Layout.LayoutType.Polygon;
    }

    /**
     * Collage and Stitch are the only types that return false.
     */
    public static boolean isBasicLayoutType(Layout.LayoutType type) {
        return type == LayoutType.Polygon || type == LayoutType.Circle || type == LayoutType.Curve ||
                type == LayoutType.Shape || type == LayoutType.Stack || type == LayoutType.Magazine;
    }

    /**
     * Removes spaces, then splits pairs on "," and coordinates on ":", so "0:0, 1:0.5" gives (0,
     * 0) and (1, 0.5); a pair without ":" throws.
     */
    private static final ArrayList<PointF> stringToPoints(String pointsStr) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        String[] split1 = pointsStr.replaceAll(" ", "").split(",");
        String[] split2;
        for (int i = 0; i < split1.length; i++) {
            split2 = split1[i].split(":");
            points.add(new PointF(Float.parseFloat(split2[0]), Float.parseFloat(split2[1])));
        }

        return points;
    }

    /**
     * Segments are separated by "/" and empty segments are skipped, so "a//b" yields two polygons,
     * each parsed by the Polygon string constructor.
     */
    private static final ArrayList<Polygon> stringToPolygons(String polygonsStr) {
        ArrayList<Polygon> polygons = new ArrayList<Polygon>();
        String[] split = polygonsStr.replaceAll(" ", "").split("/");
        for (int i = 0; i < split.length; i++) {
            if (split[i].equalsIgnoreCase("") == false) {
                Polygon polygon = new Polygon(split[i]);
                polygons.add(polygon);
            }
        }

        return polygons;
    }

    /**
     * Parsed the same way as polygons: "/" separators, with empty segments skipped.
     */
    private static final ArrayList<Pivot> stringToPivots(String pivotsStr) {
        ArrayList<Pivot> pivots = new ArrayList<Pivot>();
        String[] split = pivotsStr.replaceAll(" ", "").split("/");
        for (int i = 0; i < split.length; i++) {
            if (split[i].equalsIgnoreCase("") == false) {
                Pivot pivot = new Pivot(split[i]);
                pivots.add(pivot);
            }
        }

        return pivots;
    }

    /**
     * Every segment is parsed as a float; String.split drops trailing empty strings, so "10/20/"
     * gives [10, 20].
     */
    private static final ArrayList<Float> stringToAngles(String anglesStr) {
        String[] split = anglesStr.replaceAll(" ", "").split("/");
        ArrayList<Float> angles = new ArrayList<Float>();

        for (int i = 0; i < split.length; i++)
            angles.add(Float.valueOf(split[i]));

        return angles;
    }

    /**
     * Points are separated by "/" and coordinates by ",", the reverse of stringToPoints, so
     * "0.5,0.5/0.5,0.15" gives two points.
     */
    private static final ArrayList<PointF> stringToCenterException(String centerExceptionStr) {
        String[] split = centerExceptionStr.replaceAll(" ", "").split("/");
        ArrayList<PointF> centerException = new ArrayList<PointF>();

        for (int i = 0; i < split.length; i++) {
            String[] split1 = split[i].replaceAll(" ", "").split(",");
            centerException.add(new PointF(Float.valueOf(split1[0]).floatValue(), Float.valueOf(split1[1]).floatValue()));
        }

        return centerException;
    }

    /**
     * Braces become spaces and all spaces are then removed, leaving x, y, width and height; the
     * last two are added to x and y to get right and bottom.
     */
    private static final RectF stringToRectF(String rectFStr) {
        String[] vals = rectFStr.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
        float left = Float.valueOf(vals[0]).floatValue();
        float top = Float.valueOf(vals[1]).floatValue();
        float right = left + Float.valueOf(vals[2]).floatValue();
        float bottom = top + Float.valueOf(vals[3]).floatValue();

        return new RectF(left, top, right, bottom);
    }

    /**
     * "left-top" and "right-top" are matched ignoring case; anything else, including other
     * spellings, gives Center.
     */
    private static final ShapeArrangeType stringToShapeArrangeType(String shapeArrangeTypeStr) {
        ShapeArrangeType shapeArrangeType = null;

        if (shapeArrangeTypeStr.compareToIgnoreCase("left-top") == 0)
            shapeArrangeType = ShapeArrangeType.TopLeft;
        else if (shapeArrangeTypeStr.compareToIgnoreCase("right-top") == 0)
            shapeArrangeType = ShapeArrangeType.TopRight;
        else
            shapeArrangeType = ShapeArrangeType.Center;

        return shapeArrangeType;
    }

    /**
     * Groups are separated by "/" and the indices in each group by ",", so "0,2/1,3" gives [[0,
     * 2], [1, 3]].
     */
    private static final ArrayList<ArrayList<Integer>> stringToRoundingPoint(String roundingPointStr) {
        ArrayList<ArrayList<Integer>> roundingPoint = new ArrayList<ArrayList<Integer>>();
        String[] split = roundingPointStr.replaceAll(" ", "").split("/");
        for (int i = 0; i < split.length; i++) {
            ArrayList<Integer> _roungdingPoint = new ArrayList<Integer>();
            String[] split2 = split[i].replaceAll(" ", "").split(",");
            for (int j = 0; j < split2.length; j++) {
                _roungdingPoint.add(Integer.valueOf(Integer.valueOf(split2[j])));
            }
            roundingPoint.add(_roungdingPoint);
        }

        return roundingPoint;
    }

    /**
     * Builds multi-line debug text with one "Label: value" line per setting; point, polygon and
     * pivot lines are added only for Polygon and Stack layouts.
     */
    public String description() {
        String description = new String("");

        description += "Category: " + ((this.category == LayoutCategory.Basic)?"Basic":"Premium") + "\n";
        description += "Name: " + this.name + "\n";

        String typeStr = null;
        switch (this.type) {
            case Polygon:
                typeStr = "Polygon";
                break;
            case Shape:
                typeStr = "Shape";
                break;
            case Collage:
                typeStr = "Collage";
                break;
            case Stitch:
                typeStr = "Stitch";
                break;
            case Curve:
                typeStr = "Curve";
                break;
            case Circle:
                typeStr = "Circle";
                break;
            case Stack:
                typeStr = "Stack";
                break;
            default:
                break;
        }
        description += "Type: " + typeStr + "\n";
        description += "NumberOfSlots: " + this.numberOfSlots + "\n";

        String backType = null;
        switch (backgroundType) {
            case Color:
                backType = "Color";
                break;
            case Pattern:
                backType = "Patttern";
                break;
            case Image:
                backType = "Image";
                break;
            default:
                break;
        }
        description += "Background: " + backType + " / " + this.backgroundInfo + "\n";
        description += "Ratio: " + this.ratio + "\n";
        description += "setRoundness: " + this.roundness + "\n";
        description += "BorderSpacing: " + this.borderSpacing + "\n";
        description += "BorderMargin: " + this.borderMargin + "\n";
        description += "ShadowStrength: " + this.shadowStrength + "\n";

        switch (this.type) {
            case Polygon:
                description += "Points: " + this.points.toString() + "\n";
                description += "Polygons: " + this.polygons.toString() + "\n";
                description += "Pivots: " + this.pivots + "\n";
                description += "Angles: " + this.angles + "\n";
                break;
            case Shape:
                break;
            case Stack:
                description += "Points: " + this.points.toString() + "\n";
                description += "Polygons: " + this.polygons.toString() + "\n";
                description += "Pivots: " + this.pivots.toString() + "\n";
                break;
            case Stitch:
                break;
            case Magazine:
                break;
            default:
                break;
        }

        return description;
    }

    public String getFlurryName() {
        return flurryName;
    }

    public int getBackgroundNumber() {
        return backgroundNumber;
    }

    public String getBackgroundDetail() {
        return backgroundDetail;
    }

    public void setBackgroundDetail(String backgroundDetail) {
        this.backgroundDetail = backgroundDetail;
    }

    /**
     * A degree of 0 gives no shadow. Otherwise 1 - degree, floored to 0.01, is mapped into
     * 30.6..90 and divides half the width. For example, degree 0.5 and width 600 give 30 + 0.5 *
     * 60 = 60, so 300 / 60 = 5; degree 1 gives 300 / 30.6, truncated to 9.
     */
    public static int getShadowRadius(float degree, float width) {
        if (degree == 0) return 0;

        float position = 1.0f - degree;
        position = ((position <= 0) ? 0.01f : position);
        position = 30.0f + position * 60;

        return (int) ((width / 2.f) / (position));
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }
    public LayoutCategory getCategory() {
        return category;
    }
    public void setCategory(LayoutCategory category) {
        this.category = category;
    }
    public LayoutType getType() {
        return type;
    }
    public void setType(LayoutType type) {
        this.type = type;
    }

    public float getRatio() {
        return ratio;
    }
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
    public float getRoundness() {
        return roundness;
    }
    public void setRoundness(float roundness) {
        this.roundness = roundness;
    }

    public Object getBackgroundInfo() {
        return backgroundInfo;
    }
    /**
     * getClass() equality matches a Bitmap stored here, and that old Bitmap is recycled before the
     * new value is kept, so callers must not keep drawing with it afterwards.
     */
    public void setBackgroundInfo(Object backgroundInfo) {
        if(this.backgroundInfo != null) {
            if(this.backgroundInfo.getClass() == Bitmap.class) {
                ((Bitmap) this.backgroundInfo).recycle();
            }
        }
        this.backgroundInfo = backgroundInfo;
    }
    public boolean isThumbnailReversed() {
        return isThumbnailReversed;
    }
    public void setThumbnailReversed(boolean isThumbnailReversed) {
        this.isThumbnailReversed = isThumbnailReversed;
    }

    public float getDefaultRoundness() {
        return defaultRoundness;
    }
    public void setDefaultRoundness(float defaultRoundness) {
        this.defaultRoundness = defaultRoundness;
    }
    public float getDefaultBorderSpacing() {
        return defaultBorderSpacing;
    }
    public void setDefaultBorderSpacing(float defaultBorderSpacing) {
        this.defaultBorderSpacing = defaultBorderSpacing;
    }
    public float getDefaultBorderMargin() {
        return defaultBorderMargin;
    }
    public void setDefaultBorderMargin(float defaultBorderMargin) {
        this.defaultBorderMargin = defaultBorderMargin;
    }
    public float getDefaultShadowStrength() {
        return defaultShadowStrength;
    }
    public void setDefaultShadowStrength(float defaultShadowStrength) {
        this.defaultShadowStrength = defaultShadowStrength;
    }

    public float getBorderSpacing() {
        return borderSpacing;
    }

    /**
     * The offset rises from 1 at degree 0 to 5 near 0.2, falls back to 0 at 0.4, and is 0 from
     * there on. For example, 0.1 gives 3 and 0.3 gives (0.4 - 0.3) * 25 = 2.5.
     */
    public static float getShadowPosition(float degree) {
        if (degree < 0.2f) {
            return (degree * 20) + 1;
        }
        else if ((degree >= 0.2f) && (degree < 0.4f)) {
            return (0.4f - degree) * 25;
        }

        return 0;
    }

    public void setBorderSpacing(float borderSpacing) {
        this.borderSpacing = borderSpacing;
    }

    public float getBorderMargin() {
        return borderMargin;
    }

    public void setBorderMargin(float borderMargin) {
        this.borderMargin = borderMargin;
    }

    public float getShadowStrength() {
        return shadowStrength;
    }

    /**
     * Exactly 0 gives 0, anything below 0.4 gives 0.1, and 0.4..1 maps linearly onto 0.1..1. For
     * example, 0.7 gives 0.1 + 0.3 / 0.6 * 0.9 = 0.55.
     */
    public static float getShadowStrength(float degree) {
        if (degree == 0) {
            return 0.0f;
        }
        else if (degree < 0.4f) {
            return 0.1f;
        }

        return (0.1f + (degree - 0.4f) / 0.6f * 0.9f);
    }

    public void setShadowStrength(float shadowStrength) {
        this.shadowStrength = shadowStrength;
    }

    public int getNumberOfSlots() {
        return numberOfSlots;
    }

    public void setNumberOfSlots(int numberOfSlots) {
        this.numberOfSlots = numberOfSlots;
    }

    public float getPathFlattenPrecision() {
        return pathFlattenPrecision;
    }

    public void setPathFlattenPrecision(float pathFlattenPrecision) {
        this.pathFlattenPrecision = pathFlattenPrecision;
    }

    /**
     * True for Round and Shape; the constructors set None explicitly whenever clipping is off.
     */
    public boolean isOutsideClipped() {
        return (outsideClipType != OutsideClippingType.None);
    }

    public OutsideClippingType getOutsideClipType() {
        return outsideClipType;
    }

    public void setOutsideClipType(OutsideClippingType outsideClipType) {
        this.outsideClipType = outsideClipType;
    }

    public SVGSmartPath getOutsideClippingPath() {
        return outsideClippingPath;
    }

    public void setOutsideClippingPath(SVGSmartPath outsideClippingPath) {
        this.outsideClippingPath = outsideClippingPath;
    }

    public int getNumberOfVariations() {
        return numberOfVariations;
    }

    public void setNumberOfVariations(int numberOfVariations) {
        this.numberOfVariations = numberOfVariations;
    }

    public ArrayList<PointF> getCenterException() {
        return centerException;
    }

    public void setCenterException(ArrayList<PointF> centerException) {
        this.centerException = centerException;
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }
    public void setPoints(ArrayList<PointF> points) {
        this.points = points;
    }
    public ArrayList<Polygon> getPolygons() {
        return polygons;
    }
    public void setPolygons(ArrayList<Polygon> polygons) {
        this.polygons = polygons;
    }
    public ArrayList<Pivot> getPivots() {
        return pivots;
    }
    public void setPivots(ArrayList<Pivot> pivots) {
        this.pivots = pivots;
    }
    public ArrayList<Float> getAngles() {
        return angles;
    }
    public void setAngles(ArrayList<Float> angles) {
        this.angles = angles;
    }
    public SVGSmartPath getShapePath() {
        return shapePath;
    }
    public void setShapePath(SVGSmartPath shapePath) {
        this.shapePath = shapePath;
    }
    public RectF getShapeRect() {
        return shapeRect;
    }
    public void setShapeRect(RectF shapeRect) {
        this.shapeRect = shapeRect;
    }
    public ArrayList<ArrayList<Integer>> getRoundingPoint() {
        return roundingPoint;
    }
    public void setRoundingPoint(ArrayList<ArrayList<Integer>> roundingPoint) {
        this.roundingPoint = roundingPoint;
    }
    public ShapeArrangeType getShapeArrangeType() {
        return shapeArrangeType;
    }
    public void setShapeArrangeType(ShapeArrangeType shapeArrangeType) {
        this.shapeArrangeType = shapeArrangeType;
    }
    public boolean getIsSingleSlot() {
        return isSingleSlot;
    }
    public void setIsSingleSlot(boolean isSingleSlot) {
        this.isSingleSlot = isSingleSlot;
    }

    public float getMagazineRatio() {
        return magazineRatio;
    }
    public ArrayList<MagazineElement> getMagazineElements() {
        return magazineElements;
    }
    public ArrayList<MagazineAttachment> getMagazineAttachments() {
        return magazineAttachments;
    }


    /**
     * Only a change away from Image clears the native photo background; setting Image again, or
     * switching between Color and Pattern, makes no native call.
     */
    public void setBackgroundType(LayoutBGType backgroundType) {
        if (this.backgroundType == LayoutBGType.Image) {
            if (backgroundType != LayoutBGType.Image)
                JNICanvas.nativeClearPhotoBGImage();
        }

        this.backgroundType = backgroundType;
    }
    public LayoutBGType getBackgroundType() {
        return backgroundType;
    }
    public void setBackgroundNumber(int backgroundNumber) {
        this.backgroundNumber = backgroundNumber;
    }


    public static enum OutsideClippingType {
        None, Round, Shape
    }

    public static enum ShapeArrangeType {
        TopLeft, Center, TopRight
    }

    public static enum LayoutBGType {
        Color, Pattern, Image;

        /**
         * Image is reported as "UserImage", Pattern as "Pattern", and Color as "Color".
         */
        public String asFlurryString() {
            return this == Pattern ? "Pattern" :
                    this == Image ? "UserImage" : "Color";
        }
    }

    public static enum LayoutType {
        Polygon, Shape, Collage, Stitch, Curve, Circle, Stack, Magazine
    }

    public static enum LayoutCategory {
        Basic, Premium
    }

    /**
     * Expects "Category-number" text. Basic-3 loads the resource "style_p_3"; for Premium, "40" is
     * appended to the number text before parsing, so Premium-3 loads "style_p_340". A wrong
     * element count is only logged, and parsing then continues.
     */
    public static Bitmap loadBackgroundPattern(Context context, String backgroundInfo) {
        String[] infoElements;
        String resourceName;

        infoElements = backgroundInfo.split("-");

        if (infoElements.length != 2) {
            Log.i("LayoutViewController", "<backgroundInfoToResource> infoElements loading failed: not enough elements");
        }

        resourceName = null;

        if (infoElements[0].equalsIgnoreCase("Basic")) {
            resourceName = "style_p_" + Integer.parseInt(infoElements[1]);
        }
        else if (infoElements[0].equalsIgnoreCase("Premium")) {
            resourceName = "style_p_" + Integer.parseInt(infoElements[1] + "40");
        }

        return BitmapResourceManager.loadBitmapNonScale(context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName()));
    }

    /**
     * First depth tag given to a magazine element whose tag is 0; later elements count up from it.
     */
    private static final int MIN_DEPTH_TAG = 10;
}
