/*
 * Keeps two ordered lists of layers (input and output), an optional operation layer and two volume
 * levels. Each add runs the list through Layer.sort, lookups and removals go by layer name, and
 * appendLayersTo writes the lists out as nested tagged blocks. Copying goes through changeValues
 * or clone, both of which fill the lists with clones of each source layer. Any location other than
 * INPUT is treated as the output list throughout.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.ObjectInterface;
import com.privodex.av.multitrack.data.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LayerGroup extends ObjectBase implements ObjectInterface.Volume, Cloneable {

    /*** variables ***/

    protected List<Layer> mInputLayers;
    protected Layer mOperationLayer;
    protected List<Layer> mOutputLayers;

    protected double mVolume;
    protected double mBackgroundVolume;


    /*** construct/destruct ***/

    public LayerGroup() {

        // initObject must run first in both constructors, because it creates the layer lists that
        // changeValues clears and refills.
        initObject();
        initDetails();
    }

    public LayerGroup(LayerGroup layerGroup) {

        initObject();
        changeValues(layerGroup);
        initDetails();
    }


    /*** public methods ***/

    public static double defaultBackgroundVolume() { return 1.0; }
    public static double defaultVolume() { return 1.0; }

    public void addLayer(Layer layer, Layer.Location location) {

        List<Layer> layers = getLayers(location);

        // Builds a new list from the current layers plus the new one, sorts it and swaps it in, so
        // lists returned earlier by getLayers stay as they were.
        List<Layer> temp = new ArrayList<>();
        temp.addAll(layers);
        temp.add(layer);
        temp = Layer.sort(temp, location);

        if(location == Layer.Location.INPUT) mInputLayers = temp;
        else mOutputLayers = temp;
    }

    public void appendLayersTo(Data data) {

        // Each block is written only when its list is non-empty. The tab count is raised by one
        // around the layers so they sit one level inside the tags.
        if(mInputLayers.size() > 0) {

            data.appendTabString("<input-layers>");
            data.appendTabCountShift(1);

            for(Layer layer : mInputLayers)
                layer.appendTo(data);

            data.appendTabCountShift(-1);
            data.appendTabString("</input-layers>");
        }

        if(mOutputLayers.size() > 0) {

            data.appendTabString("<output-layers>");
            data.appendTabCountShift(1);

            for(Layer layer : mOutputLayers)
                layer.appendTo(data);

            data.appendTabCountShift(-1);
            data.appendTabString("</output-layers>");
        }
    }

    public void changeValues(Object object) {

        // Volumes are copied first. When the argument is not a LayerGroup, the layer work below is
        // skipped, so any other object leaves this group unchanged.
        changeVolumes(object);

        if(object instanceof LayerGroup) {

            LayerGroup layerGroup = (LayerGroup) object;

            List<Layer> inputLayers = new ArrayList<>();
            List<Layer> outputLayers = new ArrayList<>();

            for(Layer layer : layerGroup.mInputLayers)
                inputLayers.add(layer.clone());

            for(Layer layer : layerGroup.mOutputLayers)
                outputLayers.add(layer.clone());

            // The existing lists are cleared and refilled in place instead of being replaced.
            mInputLayers.clear();
            mInputLayers.addAll(inputLayers);

            mOutputLayers.clear();
            mOutputLayers.addAll(outputLayers);

            // When the source has no operation layer, this group keeps whatever operation layer it
            // already had.
            if(Objects.nonNull(layerGroup.mOperationLayer))
                mOperationLayer = new Layer(layerGroup.mOperationLayer);
        }
    }

    public void changeVolumes(Object object) {

        if(object instanceof LayerGroup) {

            LayerGroup layerGroup = (LayerGroup) object;

            mVolume = layerGroup.mVolume;
            mBackgroundVolume = layerGroup.mBackgroundVolume;
        }
    }

    @Override
    public LayerGroup clone() throws CloneNotSupportedException {

        LayerGroup object = (LayerGroup) super.clone();
        // super.clone copies only the field references, so fresh lists are created here; without
        // them the clone and the original would share and mutate the same lists.
        object.mInputLayers = new ArrayList<>();
        object.mOutputLayers = new ArrayList<>();

        for(Layer layer : mInputLayers)
            object.mInputLayers.add(layer.clone());

        for(Layer layer : mOutputLayers)
            object.mOutputLayers.add(layer.clone());

        object.mOperationLayer = new Layer(this.mOperationLayer);

        object.mVolume = mVolume;
        object.mBackgroundVolume = mBackgroundVolume;

        return object;
    }

    @Override
    public double getBackgroundVolume() { return mBackgroundVolume; }

    public Layer getLayerContains(String uniqueName, Layer.Location location) {

        List<Layer> layers = getLayers(location);

        for(Layer layer : layers) {
            // Returns the first layer in list order whose name contains uniqueName as a substring;
            // for example "a" matches a layer named "bass".
            if(layer.getName().contains(uniqueName))
                return layer;
        }

        return null;
    }

    public Layer getLayerEquals(String uniqueName, Layer.Location location) {

        List<Layer> layers = getLayers(location);

        for(Layer layer : layers) {
            if(layer.getName().equals(uniqueName))
                return layer;
        }

        return null;
    }

    public List<Layer> getLayers(Layer.Location location) {

        // A copy is returned so callers can edit the result without touching the group's lists.
        if(location == Layer.Location.INPUT) return new ArrayList<>(mInputLayers);
        else return new ArrayList<>(mOutputLayers);
    }

    public Layer getOperationLayer() {
        return mOperationLayer;
    }

    @Override
    public double getVolume() {
        return mVolume;
    }

    protected void initDetails() {}

    protected void initObject() {

        mVolume = defaultVolume();
        mBackgroundVolume = defaultBackgroundVolume();

        mInputLayers = new ArrayList<>();
        mOutputLayers = new ArrayList<>();
    }

    public void removeAllLayers(Layer.Location location) {

        if(location == Layer.Location.INPUT)
            mInputLayers.clear();
        else
            mOutputLayers.clear();
    }

    public void removeLayer(String uniqueName, Layer.Location location) {

        List<Layer> layers = getLayers(location);

        List<Layer> temp = new ArrayList<>();

        // Every layer whose name equals uniqueName is dropped, not just the first. A name with no
        // match leaves the contents unchanged.
        for(Layer layer : layers) {
            if(! layer.getName().equals(uniqueName))
                temp.add(layer);
        }

        temp = new ArrayList<>(temp);

        if(location == Layer.Location.INPUT)
            mInputLayers = temp;
        else
            mOutputLayers = temp;
    }

    public void setBackgroundVolume(double volume) {
        mBackgroundVolume = volume;
    }

    public void setOperationLayer(Layer layer) {
        mOperationLayer = new Layer(layer);
    }

    public void setVolume(double volume) {
        mVolume = volume;
    }

}
