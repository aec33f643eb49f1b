/*
 * Loads layout templates, magazine layouts and per-layout pivot variations from XML assets into
 * one shared manager, and tracks which layout is being edited. The three parse methods fill the
 * collections that every other method reads, so they must run before selection, which indexes into
 * them. selectLayout and selectMagazineLayout copy a parsed entry into currentLayout and record
 * its number, and each clears the other kind's number to -1. Shuffle queries build pools from the
 * parsed lists, filtered by slot count and category. applyRandomVariation moves a layout's pivots
 * using the variations parsed for its number.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.PointF;
import android.text.format.Time;
import android.util.SparseArray;

import com.privodex.Moldiv.collage.edit.sub.BgIndexList;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.Layout.LayoutBGType;
import com.privodex.Moldiv.layout.model.Layout.LayoutCategory;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.layout.model.LayoutVariation;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.util.BitmapResourceManager;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayoutManager {
	
	private static final String TAG = "LayoutManager";
	
	public enum LayoutShuffleType {
		Basic,
		Premium,
		ALL
	}
	
	private static LayoutManager sharedInstance = null;
	
	private ArrayList<Layout> layouts;
	/**
	 * Keyed by layout number; each list holds every variation element parsed for that number, in
	 * file order.
	 */
	private SparseArray<ArrayList<LayoutVariation>> layoutVariations;
	private ArrayList<Layout> magazineLayouts;
	
	/**
	 * A new Layout built from the parsed entry at selection time, not the parsed entry itself, so
	 * edits go to this object.
	 */
	private Layout currentLayout;
	/**
	 * -1 in any of these numbers means nothing is selected or set.
	 */
	private int currentLayoutNumber;
	private int currentMagazineLayoutNumber;
	private int cachedLayoutNumber;
	private int resetTargetLayoutNumber;
	
	private LayoutManager() {
		layouts = null;
		layoutVariations = null;
		magazineLayouts = null;
		currentLayout = null;
		currentLayoutNumber = -1;
		currentMagazineLayoutNumber = -1;
		cachedLayoutNumber = -1;
		resetTargetLayoutNumber = -1;

		layouts = new ArrayList<>();
		layoutVariations = new SparseArray<>();
		magazineLayouts = new ArrayList<>();
	}
	
	/**
	 * Created on the first call; every later caller shares the same parsed lists and selection
	 * state.
	 */
	public static LayoutManager sharedInstance() {
		
		if (sharedInstance == null) {
			sharedInstance = new LayoutManager();
		}
		
		return sharedInstance;
	}

	/**
	 * Braces become spaces and all spaces are then dropped, so "{0.5, 2}" becomes "0.5,2" and
	 * yields (0.5, 2.0); only the first two comma parts are read.
	 */
	private final static PointF stringToPointF(String pointString) {
		
		pointString = pointString.replace('{', ' ');
		pointString = pointString.replace('}', ' ');
		pointString = pointString.replaceAll(" ", "");
		
		String[] pointArray  = pointString.split(",");
		
		float x = Float.valueOf(pointArray[0]);
		float y = Float.valueOf(pointArray[1]);

		return new PointF(x, y);
	}
	
	/**
	 * Layouts reporting zero variations are left untouched; otherwise one of the variations parsed
	 * for the layout's number, or none, is chosen using a clock-seeded Random.
	 */
	public void applyRandomVariation(Layout layout) {
		
		if (layout.getNumberOfVariations() == 0) return;
		
		int layoutNumber = layout.getNumber();

		ArrayList<LayoutVariation> variations = layoutVariations.get(layoutNumber);
		
		// Seed 발생
		Time time = new Time();
		time.setToNow();
		long seed = time.toMillis(false);
		
		// Seed로 Random 생성
		Random random = new Random(seed);
		
		// The range is shifted down by one so -1 means keep the layout as is: with 3 variations
		// the result is -1, 0, 1 or 2, each about one time in four.
		int variation = random.nextInt(variations.size() + 1) - 1;
		
		if (variation >= 0) {
			variations.get(variation).applyToLayout(layout);
		}
	}
	
	/**
	 * Needs a selected layout; counts the first getNumberOfSlots() slots in SlotManager whose
	 * image key is not 0.
	 */
	public int countImageFilledSlotFromCurrentLayout() {
		
		int result = 0;
		
		for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {
			
			int imageID = SlotManager.sharedInstance().getSlot(i).getImageKey();
			
			if (imageID != 0) result++;
		}
		
		return result;
	}
	
	public int getCachedLayoutNumber() {
		return cachedLayoutNumber;
	}
	
	public Layout getCurrentLayout() {
		return currentLayout;
	}
	
	public int getCurrentLayoutNumber() {
		return currentLayoutNumber;
	}
	
	public int getCurrentMagazineLayoutNumber() {
		return currentMagazineLayoutNumber;
	}
	
	public int getResetTargetLayoutNumber() {
		return resetTargetLayoutNumber;
	}
	
	/**
	 * Returns candidate layouts for shuffling; the category check drops Premium layouts for Basic,
	 * keeps only Premium for Premium, and keeps every category for ALL.
	 */
	public ArrayList<Layout> getShufflePool(Layout currentLayout, LayoutShuffleType shuffleType) {

		ArrayList<Layout> shufflePool = new ArrayList<>();

		// Magazine layouts are compared by how many images are already placed, other layouts by
		// exact slot count.
		if (currentLayout.getType() == LayoutType.Magazine) {

			for (int index = 0; index < magazineLayouts.size(); ++index) {

				Layout newLayout = magazineLayouts.get(index);

				// The filled count comes from the manager's currentLayout, not the argument, and a
				// layout qualifies when it has at least that many slots, e.g. 4 slots against 3
				// filled images.
				boolean add = newLayout.getNumberOfSlots() >= countImageFilledSlotFromCurrentLayout();

				if (shuffleType == LayoutShuffleType.Basic && newLayout.getCategory() == LayoutCategory.Premium ||
						shuffleType == LayoutShuffleType.Premium && newLayout.getCategory() != LayoutCategory.Premium) {
					add = false;
				}

				if (add) shufflePool.add(newLayout);
			}

		} else {

			for (int index = 0; index < layouts.size(); index++) {

				Layout newLayout = layouts.get(index);

				// Collage and Stitch entries never join a pool, even with a matching slot count.
				boolean add = newLayout.getNumberOfSlots() == currentLayout.getNumberOfSlots() &&
						(newLayout.getType() != LayoutType.Collage && newLayout.getType() != LayoutType.Stitch);

				if (shuffleType == LayoutShuffleType.Basic && newLayout.getCategory() == LayoutCategory.Premium ||
						shuffleType == LayoutShuffleType.Premium && newLayout.getCategory() != LayoutCategory.Premium) {
					add = false;
				}

				if (add) shufflePool.add(newLayout);
			}
		}
		
		return shufflePool;
	}
	
	/**
	 * Collage and Stitch layouts never allow it, and Magazine layouts always do; other types need
	 * the same pool condition as isShuffleAvailable.
	 */
	public boolean isAdjustResetAvailable(Layout currentLayout) {
		
		LayoutType type = currentLayout.getType();
		
		if (type == LayoutType.Collage || type == LayoutType.Stitch) return false;

		ArrayList<Layout> shuffles = getShufflePool(currentLayout, LayoutShuffleType.ALL);

		boolean result = false;

		if (shuffles.size() > 1 || (shuffles.size() > 0 && shuffles.get(0).getNumberOfVariations() > 0)) {

			result = true;
		}

		// This return comes after the pool test, so for Magazine the computed result is ignored.
		if (type == LayoutType.Magazine) return true;
		
		return result;
	}
	
	/**
	 * More than one candidate allows shuffling; a single candidate allows it only when it has
	 * variations to apply.
	 */
	public boolean isShuffleAvailable(Layout currentLayout) {
		
		LayoutType type = currentLayout.getType();
		
		if (type == LayoutType.Collage || type == LayoutType.Stitch) return false;

		ArrayList<Layout> shuffles = getShufflePool(currentLayout, LayoutShuffleType.ALL);

		if (shuffles.size() > 1) return true;

		if (shuffles.size() == 1) {
			return shuffles.get(0).getNumberOfVariations() > 0;
		}

		return false;
	}
	
	/**
	 * The argument is a position in the parsed list, not a value of Layout.getNumber().
	 */
	public Layout layoutAt(int layoutNumber) {
		return layouts.get(layoutNumber);
	}
	
	/**
	 * Linear search by Layout.getNumber(); returns null when no magazine layout has that number.
	 */
	public Layout magazineLayoutOfNumber(int magazineLayoutNumber) {

		Layout layout;

		for (int i = 0; i < magazineLayouts.size(); i++) {

			layout = magazineLayouts.get(i);

			if (layout.getNumber() == magazineLayoutNumber) {

				return layout;
			}
		}

		return null;
	}
	
	public int numberOfLayout() {
		return layouts.size();
	}
	
	public int numberOfMagazineLayouts() {
		return magazineLayouts.size();
	}
	
	public void parseLayoutVariationXML(Context context, String filePath) {
		
		// Clearing first means a re-parse replaces the earlier variations instead of adding to
		// them.
		layoutVariations.clear();
		
		try {

			InputStream is = context.getAssets().open(filePath);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(is);
			} finally {
				is.close();
			}
			doc.getDocumentElement().normalize();
			
			NodeList variationElements = doc.getElementsByTagName("variation");
			
			for (int i = 0; i < variationElements.getLength(); i++) {
				
				Node node = variationElements.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					
					Element element = (Element) node;
					
					int layoutNumber = Integer.valueOf(element.getAttribute("layoutNumber"));
					ArrayList<LayoutVariation> variations = layoutVariations.get(layoutNumber);
					
					if (variations == null) {
						variations = new ArrayList<>();
						layoutVariations.put(layoutNumber, variations);
					}
					
					// "pivots" and "positions" are both split on "/", so pivots="1/2" with
					// positions="{0.5,0.5}/{0.2,0.8}" gives pivot 1 at (0.5,0.5) and pivot 2 at
					// (0.2,0.8).
					String[] pivotNumbersString = element.getAttribute("pivots").replaceAll(" ", "").split("/");
					String[] pivotPointsString = element.getAttribute("positions").replaceAll(" ", "").split("/");
					
					LayoutVariation newVariation = new LayoutVariation();
					
					for (int j = 0; j < pivotNumbersString.length; j++) {
						// Pairs are matched by index, so positions needs at least as many entries
						// as pivots.
						newVariation.addPivot(Integer.valueOf(pivotNumbersString[j]), stringToPointF(pivotPointsString[j]));
					}
					
					variations.add(newVariation);
				}
			}
			
		} catch (Exception e) {
			// Any failure is only printed; variations added before the failure stay in the map.
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one Layout per "layout" element in document order, so a layout's list index follows
	 * its position in the file.
	 */
	public void parseLayoutXML(Context context, String filePath) {
		
		layouts.clear();
		
		try {
			
			InputStream is = context.getAssets().open(filePath);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(is);
			} finally {
				is.close();
			}
			doc.getDocumentElement().normalize();
			
			NodeList layoutElements = doc.getElementsByTagName("layout");

			for (int i = 0; i < layoutElements.getLength(); i++) {
				
				Node node = layoutElements.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					layouts.add(new Layout(node));
				}
			}
			
		} catch (Exception e) {
			// Errors are only printed, leaving the list empty or holding the layouts parsed before
			// the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as parseLayoutXML but fills the magazine list, which is later searched by layout
	 * number instead of indexed.
	 */
	public void parseMagazineLayoutXML(Context context, String filePath) {
		
		magazineLayouts.clear();
		
		try {
			
			InputStream is = context.getAssets().open(filePath);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(is);
			} finally {
				is.close();
			}
			doc.getDocumentElement().normalize();
			
			NodeList layoutElements = doc.getElementsByTagName("layout");
			
			for (int i = 0; i < layoutElements.getLength(); i++) {
				
				Node node = layoutElements.item(i);
				magazineLayouts.add(new Layout(node));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the selection and cached number but leaves the parsed lists and
	 * resetTargetLayoutNumber as they were.
	 */
	public void reset() {
		currentLayout = null;
		currentLayoutNumber = -1;
		currentMagazineLayoutNumber = -1;
		cachedLayoutNumber = -1;
	}

	public Layout selectLayout(int layoutNumber) {
		return selectLayout(layoutNumber, true);
	}
	
	/**
	 * With isAdjustAdditionalSetting true, reselecting the current number returns the existing
	 * layout; with it false, a fresh copy is always built.
	 */
	public Layout selectLayout(int layoutNumber, boolean isAdjustAdditionalSetting) {

		if (currentLayoutNumber == layoutNumber && isAdjustAdditionalSetting) return currentLayout;

		Layout selectedLayout = layouts.get(layoutNumber);
		// The result is a copy, so editing it leaves the parsed entry unchanged for later
		// selections.
		Layout oldLayout = new Layout(selectedLayout);

		// Sets the shared SVGSmartPath precision for every later path; a precision of 0 in the
		// layout means use 0.55.
		if (oldLayout.getPathFlattenPrecision() != 0) {
			SVGSmartPath.flattenPrecision = oldLayout.getPathFlattenPrecision();
		} else {
			SVGSmartPath.flattenPrecision = 0.55f;
		}

		// Switching from an existing layout carries over its background, ratio, roundness,
		// spacing, margin, shadow and their defaults, so user adjustments survive the change.
		if (currentLayout != null && isAdjustAdditionalSetting) {
			oldLayout.setBackgroundType(currentLayout.getBackgroundType());
			oldLayout.setBackgroundInfo(currentLayout.getBackgroundInfo());
			oldLayout.setBackgroundNumber(currentLayout.getBackgroundNumber());
			oldLayout.setBackgroundDetail(currentLayout.getBackgroundDetail());
			oldLayout.setRatio(currentLayout.getRatio());
			oldLayout.setRoundness(currentLayout.getRoundness());
			oldLayout.setBorderSpacing(currentLayout.getBorderSpacing());
			oldLayout.setBorderMargin(currentLayout.getBorderMargin());
			oldLayout.setShadowStrength(currentLayout.getShadowStrength());

			oldLayout.setDefaultRoundness(currentLayout.getDefaultRoundness());
			oldLayout.setDefaultBorderSpacing(currentLayout.getDefaultBorderSpacing());
			oldLayout.setDefaultShadowStrength(currentLayout.getDefaultShadowStrength());
			oldLayout.setDefaultBorderMargin(currentLayout.getDefaultBorderMargin());
		} else {
			// First selection, or a selection without carry-over, applies type defaults: Collage
			// gets a 4:3 ratio, 0.2 margin and a pattern background.
			if (oldLayout.getType() == LayoutType.Collage) {

				oldLayout.setRatio(4f / 3f);
				oldLayout.setBorderMargin(0.2f);
				oldLayout.setBackgroundType(LayoutBGType.Pattern);

				oldLayout.setBackgroundInfo(BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[1]));

				oldLayout.setDefaultBorderMargin(0.2f);
			} else if (oldLayout.getType() == LayoutType.Shape) {
				// Shapes without outside clipping get a 0.2 margin; clipped shapes and all other
				// non-Collage types get 0.2 spacing instead.
				if (!oldLayout.isOutsideClipped()) {
					oldLayout.setBorderMargin(0.2f);
					oldLayout.setDefaultBorderMargin(0.2f);

				} else {
					oldLayout.setBorderSpacing(0.2f);
					oldLayout.setDefaultBorderSpacing(0.2f);
				}
			} else {
				oldLayout.setBorderSpacing(0.2f);
				oldLayout.setDefaultBorderSpacing(0.2f);
			}
		}
		
		// The magazine number is cleared so only the regular layout number marks the selection.
		currentLayoutNumber = layoutNumber;
		currentMagazineLayoutNumber = -1;
		currentLayout = oldLayout;
		
		return oldLayout;
	}

	public Layout selectMagazineLayout(int magazineLayoutNumber) {
		return selectMagazineLayout(magazineLayoutNumber, true);
	}
	
	/**
	 * Unlike selectLayout, no settings are carried over from the previous layout; the copy keeps
	 * its parsed values.
	 */
	public Layout selectMagazineLayout(int magazineLayoutNumber, boolean isAdjustAdditionalSetting) {

		if (currentMagazineLayoutNumber == magazineLayoutNumber && isAdjustAdditionalSetting) return currentLayout;

		Layout selectedLayout = magazineLayoutOfNumber(magazineLayoutNumber);
		Layout oldLayout = new Layout(selectedLayout);

		if (oldLayout.getPathFlattenPrecision() != 0) {
			SVGSmartPath.flattenPrecision = oldLayout.getPathFlattenPrecision();
		} else {
			SVGSmartPath.flattenPrecision = 0.55f;
		}
		
		// The regular layout number is cleared so the magazine number alone marks the selection.
		currentMagazineLayoutNumber = magazineLayoutNumber;
		currentLayoutNumber = -1;
		currentLayout = oldLayout;
		
		return currentLayout;
	}

	public void setCachedLayoutNumber(int layoutNumber){
		this.cachedLayoutNumber = layoutNumber;
	}
	
	/**
	 * Does nothing when no layout is selected.
	 */
	public void setCurrentLayoutAsResetTarget() {
		
		if (currentLayout == null) return;
		
		if (currentLayout.getType() == LayoutType.Magazine) {
			resetTargetLayoutNumber = currentLayout.getNumber();
		} else {
			// Non-magazine layouts store their number minus one, while magazine layouts store the
			// number unchanged, matching how magazineLayoutOfNumber looks them up.
			resetTargetLayoutNumber = currentLayout.getNumber() - 1;
		}
	}
}
