/*
 * Describes a pivot as position indices, a location value, a direction, a list of index ranges and
 * target indices, parsed from a colon-separated string or copied from another pivot. Every field
 * starts at a marker value (null lists, location -1, direction None), and each init method assigns
 * only while its field still holds that marker. Each field can therefore be set once, and both
 * parsing constructors go through these init methods.
 */
package com.privodex.Moldiv.layout.model;

import java.util.ArrayList;

public class Pivot {
    public enum Direction  {
        None,
        Horizontal,
        Vertical,
        Horizontal_Diagonal,
        Vertical_Diagonal,
        All
    }
    
    /**
     * null, -1 and None mark "not yet set" for the init methods below.
     */
    private ArrayList<Integer> position = null;
    private float location = -1;
    private Direction direction = Direction.None;
    private ArrayList<ArrayList<Integer>> range = null;
    private ArrayList<Integer> targets = null;

    /**
     * Accepts "H", "V", "H-DIA", "V-DIA" and "A" in any case, and any other text gives None.
     */
    private static final Direction stringToDirection(String string) {
        if (string.equalsIgnoreCase("H")) {
            return Direction.Horizontal;
        } else if (string.equalsIgnoreCase("V")) {
            return Direction.Vertical;
        } else if (string.equalsIgnoreCase("H-DIA")) {
            return Direction.Horizontal_Diagonal;
        } else if (string.equalsIgnoreCase("V-DIA")) {
            return Direction.Vertical_Diagonal;
        } else if (string.equalsIgnoreCase("A")) {
            return Direction.All;
        }
        
        return Direction.None;
    }

    public Pivot() {
        super();
    }
    
    /**
     * Builds new lists, and new nested lists for range, so editing the copy's lists leaves the
     * source pivot's lists untouched. The source's position, range and targets must be non-null,
     * because iterating a null list throws NullPointerException.
     */
    public Pivot(Pivot pivot) {
        ArrayList<Integer> copy_position = new ArrayList<Integer>();
        for (Integer pitem : pivot.getPosition()) {
            copy_position.add(Integer.valueOf(pitem));
        }

        ArrayList<ArrayList<Integer>> copy_range = new ArrayList<ArrayList<Integer>>();
        for (ArrayList<Integer> ritem : pivot.getRange()) {
            ArrayList<Integer> item = new ArrayList<Integer>();
            copy_range.add(copy_range.size(), item);
            
            for (Integer number : ritem) {
                item.add(Integer.valueOf(number));
            }
        }

        ArrayList<Integer> copy_targets = new ArrayList<Integer>();
        for (Integer ttitem : pivot.getTargets()) {
            copy_targets.add(Integer.valueOf(ttitem));
        }

        initPosition(copy_position);
        initLocation(pivot.getLocation());
        initDirection(pivot.getDirection());
        initRange(copy_range);
        initTargets(copy_targets);
    }

    /**
     * The format is "position:location:direction:range:targets". For example,
     * "0,1:0.5:H:0,1-2,3:4,5" gives position [0,1], location 0.5, Horizontal, range [[0,1],[2,3]]
     * and targets [4,5]. Range groups are split on '-' and their members on ','. Fewer than five
     * fields throws ArrayIndexOutOfBoundsException.
     */
    public Pivot(String string) {
        String[] elements = string.split(":");
        
        String[] tmpPositionElements = elements[0].split(",");

        String[] tmpRangeElements = elements[3].split("-");

        String[] targetsString = elements[4].split(",");
        
        ArrayList<Integer> position = new ArrayList<Integer>();
        for (int i=0 ; i<tmpPositionElements.length ; i++) {
            position.add(Integer.parseInt(tmpPositionElements[i]));
        }
        
        
        ArrayList<ArrayList<Integer>> range = new ArrayList<ArrayList<Integer>>();
        for (int i=0 ; i<tmpRangeElements.length ; i++) {
            String[] item = tmpRangeElements[i].split(",");
            range.add(new ArrayList<Integer>());
            for (int j=0 ; j<item.length ; j++) {
                range.get(i).add(Integer.parseInt(item[j]));
            }
        }

        ArrayList<Integer> targets = new ArrayList<Integer>();
        for (int i=0 ; i<targetsString.length ; i++) {
            targets.add(Integer.parseInt(targetsString[i]));
        }

        float location = Float.parseFloat(elements[1]);
        Direction direction = stringToDirection(elements[2]);

        initPosition(position);
        initLocation(location);
        initDirection(direction);
        initRange(range);
        initTargets(targets);
    }

    public Direction getDirection() {
        return direction;
    }
    
    public float getLocation() {
        return location;
    }

    public ArrayList<Integer> getPosition() {
        return position;
    }

    public ArrayList<ArrayList<Integer>> getRange() {
        return range;
    }
    
    public ArrayList<Integer> getTargets() {
        return targets;
    }

    /**
     * Passing None leaves the field at None, so a later call can still set it.
     */
    public void initDirection(Direction direction) {
        if (this.direction == Direction.None) {
            this.direction = direction;
        }
    }

    /**
     * A location of exactly -1 looks unset, so a later call would replace it.
     */
    public void initLocation(float location) {
        if (this.location == -1) {
            this.location = location;    
        }
    }

    public void initPosition(ArrayList<Integer> position) {
        if (this.position == null) {
            this.position = position;
        }
    }

    public void initRange(ArrayList<ArrayList<Integer>> range) {
        if (this.range == null) {
            this.range = range;
        }
    }
    public void initTargets(ArrayList<Integer> targets) {
        if (this.targets == null) {
            this.targets = targets;
        }
    }
}
