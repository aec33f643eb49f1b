/*
 * Holds a conversion's from and to version strings, separate input, processing and output
 * OptionMaps, and a list of event strings. The two static get methods just call the matching
 * constructors. addEvent collects events, and hasEvent reports whether any were recorded.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class MultiTrackProperties {

    public String fromVersion;
    public String toVersion;
    public OptionMap input;
    public OptionMap processing;
    public OptionMap output;
    public List<String> events;

    //////////
    // Initial

    public MultiTrackProperties(MultiTrackProperties properties) {
        this.fromVersion = properties.fromVersion;
        this.toVersion = properties.toVersion;
        this.input = new OptionMap(properties.input);
        this.processing = new OptionMap(properties.processing);
        this.output = new OptionMap(properties.output);
        // The ArrayList copy constructor gives this object its own list, so adding events here
        // leaves the source object's list unchanged.
        this.events = new ArrayList<>(properties.events);
    }

    public MultiTrackProperties(String fromVersion, String toVersion, OptionMap projectProperties) {

        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.input = new OptionMap(projectProperties);
        this.processing = new OptionMap(projectProperties);
        this.output = new OptionMap(projectProperties);
        this.events = new ArrayList<>();

    }

    //////////
    // Alloc

    // Multitrack Properties
    public static MultiTrackProperties get(MultiTrackProperties instance) {
        return new MultiTrackProperties(instance);
    }

    // Multitrack Properties
    public static MultiTrackProperties get(String fromVersion, String toVersion, OptionMap projectProperties) {
        return new MultiTrackProperties(fromVersion, toVersion, projectProperties);
    }

    //////////
    // Event

    public void addEvent(String event) {

        // An event is skipped when any stored event contains it as a substring, not only when they
        // are equal: with "load-done" stored, adding "load" does nothing.
        for (String have : events) {
            if (have.contains(event)) {
                return;
            }
        }

        this.events.add(event);
    }

    public boolean hasEvent() {
        return events.size() > 0;
    }

}
