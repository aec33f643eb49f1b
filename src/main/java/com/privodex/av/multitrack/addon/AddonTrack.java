/*
 * AddonTrack holds a list of Addons ordered by start time: add and remove re-sort it through
 * Addon.compareTo, and the lookups rely on that order. Queries test each addon's natural time
 * range, so a speed change affects which addons match. The copy constructor and clone build a new
 * list of cloned addons, while getAddons() hands out the live list.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddonTrack extends ObjectBase implements Cloneable {

    protected List<Addon> mAddons;

    ///////////
    // Initial

    public AddonTrack() {

        initAddonTrack();
    }

    public AddonTrack(AddonTrack addonTrack) {

        mAddons = new ArrayList<>();

        try {
            for(Addon addon : addonTrack.getAddons()) {
                // A clone failure ends the loop, so addons after the failing one are not copied.
                mAddons.add(addon.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    protected void initAddonTrack() {
        mAddons = new ArrayList<>();
    }

    //////////
    // Getter / Setter

    public Addon get(int index) {

        // A negative index passes this check and makes List.get throw. An index at or past the
        // size returns null.
        if(mAddons.size() > index) {
            return mAddons.get(index);
        }

        return null;
    }

    public Addon getAddon(int identifier) {

        for(Addon addon : mAddons) {
            if(addon.getIdentifier()==identifier) {
                return addon;
            }
        }

        return null;
    }

    public List<Addon> getAddons(TimeRange timeRange, int excepId) {

        List<Addon> addons = new ArrayList<>();

        for(Addon addon : mAddons) {

            // Check identifier.

            TimeRange intersect = TimeRange.intersectRanges(timeRange, addon.getNaturalTimeRange());

            // Besides being valid, the overlap must last more than zero seconds. The one-argument
            // overload passes -1 as excepId.
            if(intersect.isValid() && intersect.getDuration().getSeconds() > 0 && addon.getIdentifier() != excepId) {
                addons.add(addon);
            }
        }

        return addons;
    }

    public List<Addon> getAddons(TimeRange timeRange) {
        return getAddons(timeRange, -1);
    }

    public List<Addon> getAddons() {
        // Returns the internal list itself, so adding to it directly skips the sort that add
        // performs.
        return mAddons;
    }

    public Iterator<Addon> getIterator() {
        return mAddons.iterator();
    }

    public Addon getAt(Time time) {

        Addon at = null;

        for(Addon addon : mAddons) {

            // There is no early exit, so when addons overlap, the last match in start order wins,
            // which is the one starting latest.
            if(addon.getNaturalTimeRange().contains(time)) {
                at = addon;
            }
        }

        return at;
    }

    public Addon getAfter(Time time) {

        Addon after = getAt(time);

        if(after == null) {

            // Reached only when no addon covers time. Because the list is sorted by start, the
            // first addon starting strictly later is the nearest one. With addons at 0–5 s and
            // 8–12 s and time 6 s, getAt finds none and the 8–12 s addon is returned.
            for(Addon addon : mAddons) {

                if(addon.getNaturalTimeRange().getStartValue() > time.getValue()) {
                    return addon;
                }
            }
        }

        return after;
    }

    //////////
    // Sort

    private void sortAddons() {

        Collections.sort(mAddons, new Comparator<Addon>() {
            @Override
            public int compare(Addon lhs, Addon rhs) {
                return ((Comparable)lhs).compareTo(rhs);
            }
        });
    }

    //////////
    // Add / Remove

    public void add(Addon addon) {

        mAddons.add(addon);

        sortAddons();
    }

    public void remove(Addon addon) {

        mAddons.remove(addon);

        sortAddons();
    }

    public boolean contains(Addon addon) {
        return mAddons.contains(addon);
    }

    public boolean contains(int identifier) {

        for(Addon addon : mAddons) {
            if(addon.getIdentifier() == identifier) {
                return true;
            }
        }

        return false;
    }

    public boolean canAdd(Addon addon) {

        boolean canAdd = true;

        for(Addon otherAddon: mAddons) {

            TimeRange timeRange = TimeRange.intersectRanges(otherAddon.getNaturalTimeRange(), addon.getNaturalTimeRange());

            // Any overlap of non-zero duration with an existing addon refuses the new one. The
            // loop keeps going after a conflict, but the result cannot switch back to true.
            if(!timeRange.getDuration().isZero()) {
                canAdd = false;
            }
        }

        return canAdd;
    }

    //////////
    // Util

    public void clear() {

        mAddons.clear();
    }

    public int size() {
        return mAddons.size();
    }

    //////////
    // clone

    @Override
    public AddonTrack clone() throws CloneNotSupportedException {

        return new AddonTrack(this);
    }

    //////////
    // Enumerate

    public void enumerateAddonCallback(AddonCallback addonCallback) {

        if(addonCallback != null) {
            // Indices passed to the callback are positions in the start-sorted list, the same ones
            // get(index) accepts.
            for(int i = 0; i < mAddons.size(); i++) {
                addonCallback.onAddon(i, mAddons.get(i));
            }
        }
    }

    /**
     * 동일한 {@link com.privodex.av.multitrack.addon.AddonTrack} 계열의 클래스에서 모든 addon에 대한 콜백 함수입니다.
     */
    public interface AddonCallback {
        public void onAddon(int index, Addon addon);
    }
}
