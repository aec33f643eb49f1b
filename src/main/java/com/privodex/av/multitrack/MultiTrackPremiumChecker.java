/*
 * Reports whether a multi track uses any item that is marked premium. Clips are checked for filter
 * layers, transitions and canvas presets, then the audio group for music addons and the design
 * group for text and sticker addons. Each list check stops testing once a match is found, and the
 * top-level check stops at the first category that matches. Text, sticker and transition items are
 * looked up by name in the preset catalogues, and an unknown name counts as not premium.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetItem;

import java.util.List;

/**
 * <p>Multi Track Premium Checker</p>
 *
 */
public class MultiTrackPremiumChecker {

    /**
     * True only when the operation layer's type contains "canvas" and its "canvas-preset" entry is
     * a premium `ColorPresetItem`.
     */
    public static boolean hasPremiumItemCheckCanvasWithClip(Clip clip){

        boolean output = false;

        Layer layer = clip.getOperationLayer();
        if(layer != null){
            if(layer.getType().contains("canvas")){
                if(layer.getOptionMap().containsKey("canvas-preset")){
                    // The stored value must be a `ColorPresetItem`. Another type throws
                    // ClassCastException, and a null value throws on `isPremium`.
                    ColorPresetItem colorPresetItem = (ColorPresetItem) layer.getOptionMap().get("canvas-preset");
                    if(colorPresetItem.isPremium()){
                        output = true;

                    }

                }
            }
        }

        return output;
    }

    public static boolean hasPremiumItemCheckCanvasWithClips(List<Clip> clips){

        boolean output = false;
        // This pattern is shared by the list checks: the loop runs over every element, but once
        // `output` is true no further element is tested. An empty list gives false.
        for(int i = 0, length = clips.size(); i < length; i++){
            Clip clip = clips.get(i);

            if(!output) output = hasPremiumItemCheckCanvasWithClip(clip);
        }

        return output;
    }

    public static boolean hasPremiumItemCheckFilterWithClip(Clip clip){

        boolean output = false;

        // Only input-location layers whose type contains "filter-preset" are checked. A missing
        // "filter-preset-object" counts as not premium.
        if(clip.getLayers(Layer.Location.INPUT).size() > 0){

            List<Layer> layers = clip.getLayers(Layer.Location.INPUT);
            for(int i = 0, length = layers.size(); i < length; i++){
                Layer layer = layers.get(i);

                if(layer.getType().contains("filter-preset")){
                    FilterPresetItem filterPresetItem = (FilterPresetItem) layer.getOptionMap().get("filter-preset-object");
                    if(filterPresetItem != null)
                        if(filterPresetItem.isPremium()){
                            output = true;

                            // Stops at the first premium filter, because one is enough for the
                            // clip.
                            break;
                        }
                }
            }
        }

        return output;
    }

    public static boolean hasPremiumItemCheckFilterWithClips(List<Clip> clips){

        boolean output = false;
        for(int i = 0, length = clips.size(); i < length; i++){
            Clip clip = clips.get(i);

            if(!output) output = hasPremiumItemCheckFilterWithClip(clip);
        }

        return output;
    }

    /**
     * A null addon or any non-music addon fails the `instanceof` test and gives false.
     */
    public static boolean hasPremiumItemCheckMusicWithMusicAddon(Addon addon){

        boolean output = false;

        if(addon instanceof MusicAddon){

            MusicAddon musicAddon = (MusicAddon) addon;
            if(musicAddon != null){

                if(musicAddon.isPremium()){
                    output = true;

                }

            }

        }

        return output;
    }

    public static boolean hasPremiumItemCheckMusicWithMusicAddons(List<Addon> addons){

        boolean output = false;
        for(int i = 0, length = addons.size(); i < length; i++){
            Addon addon = addons.get(i);

            if(!output) output = hasPremiumItemCheckMusicWithMusicAddon(addon);
        }

        return output;
    }

    public static boolean hasPremiumItemCheckStickerWithVideoAddon(Addon addon){

        boolean output = false;

        if(addon instanceof StickerAddon){
            StickerAddon stickerAddon = (StickerAddon) addon;

            // The sticker is resolved by the addon's name through `StickerManager`. A name with no
            // preset gives false.
            StickerPresetItem stickerPresetItem = StickerManager.manager().getStickerPreset(stickerAddon.getName());
            if (stickerPresetItem != null) {
                if(stickerPresetItem.isPremium()){
                    output = true;

                }
            }
        }

        return output;
    }

    public static boolean hasPremiumItemCheckTextWithVideoAddon(Addon addon){

        boolean output = false;

        if(addon instanceof TextAddon){
            TextAddon textAddon = (TextAddon) addon;

            // Each step of the chain is dereferenced, so a text addon needs a letter text value
            // with an animation item. The animation's name is then looked up in the preset data.
            LetterTextAnimationPresetItem item = LetterTextAnimationPresetData.data().getItem(textAddon.getLetterText().getValue().getAnimationItem().getName());
            if(item != null){
                if(item.isPremium()){
                    output = true;

                }
            }
        }

        return output;
    }

    public static boolean hasPremiumItemCheckTextWithVideoAddons(List<Addon> addons){

        boolean output = false;
        for(int i = 0, length = addons.size(); i < length; i++){

            Addon addon = addons.get(i);

            // Each design addon is tested as text and then as sticker. Because both tests check
            // the addon's type first, an addon can match at most one of them.
            if(!output) output = hasPremiumItemCheckTextWithVideoAddon(addon);
            if(!output) output = hasPremiumItemCheckStickerWithVideoAddon(addon);

        }

        return output;
    }

    public static boolean hasPremiumItemCheckTransitionWithClip(Clip clip){

        boolean output = false;

        if(clip.hasTransition()){
            // A transition is identified by its category name and name together; a pair not found
            // in `TransitionPresetData` gives false.
            TransitionPresetItem item = TransitionPresetData.data().getItem(clip.getTransition().getCategoryName(), clip.getTransition().getName());
            if(item != null){
                if(item.isPremium()){
                    output = true;

                }
            }
        }

        return output;
    }

    public static boolean hasPremiumItemCheckTransitionWithClips(List<Clip> clips){

        boolean output = false;
        for(int i = 0, length = clips.size(); i < length; i++){
            Clip clip = clips.get(i);

            if(!output) output = hasPremiumItemCheckTransitionWithClip(clip);
        }

        return output;
    }

    /**
     * Checks run in the order filter, transition, canvas, audio music, then design text and
     * sticker, and each is skipped once an earlier one has returned true.
     */
    public static boolean hasPremiumItemCheckWithMultiTrack(MultiTrack multiTrack){

        boolean hasPremiumItems = false;

        // check filter
        hasPremiumItems = hasPremiumItemCheckFilterWithClips(multiTrack.getClips());

        // check transition
        if(!hasPremiumItems) hasPremiumItems = hasPremiumItemCheckTransitionWithClips(multiTrack.getClips());

        // check canvas
        if(!hasPremiumItems) hasPremiumItems = hasPremiumItemCheckCanvasWithClips(multiTrack.getClips());

        // check Music - audio
        if(!hasPremiumItems) hasPremiumItems = hasPremiumItemCheckMusicWithMusicAddons(multiTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons());

        // check Text, Sticker - design
        if(!hasPremiumItems) hasPremiumItems = hasPremiumItemCheckTextWithVideoAddons(multiTrack.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN).getAddons());

        return hasPremiumItems;
    }
}
