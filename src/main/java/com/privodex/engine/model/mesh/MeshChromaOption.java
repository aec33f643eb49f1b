/*
 * Holds the settings for one chroma adjustment: three scalar values, an auto-correction flag, a
 * MeshConstant with three coefficients, and a channel list. The factories set these values and
 * load six preset channels into the list, and the string factory parses its numbers and routes
 * them through the full factory. The getters return plain doubles, ints and fresh double arrays
 * rather than the nested objects, and Mesh's chroma methods hand an instance to native code.
 */
package com.privodex.engine.model.mesh;

public class MeshChromaOption {

    public double strength;
    public double mask;
    public double sizeCorrection;
    public boolean autoCorrection;

    /**
     * The factories replace this default by reference, so after createMeshChromaOption the option
     * and the caller share one MeshConstant and setConstant changes it for both.
     */
    public MeshConstant constant = new MeshConstant();

    /**
     * use default values with the given constant
     */
    public static MeshChromaOption createMeshChromaOption(MeshConstant constant) {
        // Defaults are strength 1, mask 0.5, sizeCorrection 1 and autoCorrection true; only the
        // constant comes from the caller.
        return createMeshChromaOption(1, 0.5, 1, true, constant);
    }

    /**
     * use all value
     */
    public static MeshChromaOption createMeshChromaOption(double strength, double mask, double sizeCorrection, boolean autoCorrection, MeshConstant constant) {
        MeshChromaOption meshChromaOption = new MeshChromaOption();

        meshChromaOption.strength = strength;
        meshChromaOption.mask = mask;
        meshChromaOption.sizeCorrection = sizeCorrection;
        meshChromaOption.autoCorrection = autoCorrection;

        meshChromaOption.constant = constant;

        // Only six slots are filled below and getChannelListLength reports this 6, while
        // getChannelAt still accepts indices up to 9.
        meshChromaOption.channelList.length = 6;

        meshChromaOption.channelList.ch0 = MeshChannel.createMeshChannel(1.025, 0.5, 0, 0);
        meshChromaOption.channelList.ch1 = MeshChannel.createMeshChannel(1.020, 0.25, 0.25, 0);
        meshChromaOption.channelList.ch2 = MeshChannel.createMeshChannel(1.015, 0, 0.5, 0);
        meshChromaOption.channelList.ch3 = MeshChannel.createMeshChannel(1.010, 0, 0.25, 0.25);
        meshChromaOption.channelList.ch4 = MeshChannel.createMeshChannel(1.005, 0, 0, 0.5);
        meshChromaOption.channelList.ch5 = MeshChannel.createMeshChannel(1.000, 0.25, 0, 0.25);

        return meshChromaOption;
    }

    /**
     * parse "a|b|c|sizeCorrection|strength|mask", autoCorrection off
     */
    public static MeshChromaOption createMeshChromaOption(String chromaString) {
        // split takes a regular expression, so the bar is escaped; fewer than six fields make the
        // indexing below throw ArrayIndexOutOfBoundsException, and a field that is not a number
        // makes Double.valueOf throw NumberFormatException.
        String[] chromaStringArray = chromaString.split("\\|");

        double constantA = Double.valueOf(chromaStringArray[0]);
        double constantB = Double.valueOf(chromaStringArray[1]);
        double constantC = Double.valueOf(chromaStringArray[2]);

        // The field order differs from the full factory's parameter order: for
        // "0.1|0.2|0.3|1|2|0.5" sizeCorrection is 1, strength 2 and mask 0.5, passed on as (2,
        // 0.5, 1, false, constant).
        double sizeCorrection = Double.valueOf(chromaStringArray[3]);
        double strength = Double.valueOf(chromaStringArray[4]);
        double mask = Double.valueOf(chromaStringArray[5]);

        MeshConstant constant = new MeshConstant();
        constant.a = constantA;
        constant.b = constantB;
        constant.c = constantC;

        return createMeshChromaOption(strength, mask, sizeCorrection, false, constant);
    }

    public double getStrength() {
        return strength;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public double getMask() {
        return mask;
    }

    public void setMask(double mask) {
        this.mask = mask;
    }

    public double getSizeCorrection() {
        return sizeCorrection;
    }

    public void setSizeCorrection(double sizeCorrection) {
        this.sizeCorrection = sizeCorrection;
    }

    public boolean getAutoCorrection() {
        return this.autoCorrection;
    }

    public void setAutoCorrection(boolean autoCorrection) {
        this.autoCorrection = autoCorrection;
    }

    /**
     * Returns a new array {a, b, c} on each call, so changing the array does not touch the
     * constant.
     */
    public double[] getConstant() {
        double[] array = new double[3];

        array[0] = this.constant.a;
        array[1] = this.constant.b;
        array[2] = this.constant.c;

        return array;
    }

    public void setConstant(double a, double b, double c) {
        this.constant.a = a;
        this.constant.b = b;
        this.constant.c = c;
    }

    public MeshChannelList channelList = new MeshChannelList();
    public int getChannelListLength() {
        return this.channelList.length;
    }

    /**
     * Packs one channel as {strength, red, green, blue}; an index outside 0..9 yields the values
     * of a fresh default MeshChannel.
     */
    public double[] getChannelValuesAt(int index) {
        MeshChannel channel = getChannelAt(this.channelList, index);
        double[] array = new double[4];

        array[0] = channel.strength;
        array[1] = channel.red;
        array[2] = channel.green;
        array[3] = channel.blue;

        return array;
    }

    /**
     * Maps index 0..9 onto the fields ch0..ch9 of the given list; any other index, negative ones
     * included, gets a new MeshChannel instead of an exception.
     */
    public MeshChannel getChannelAt(MeshChannelList channels, int index) {
        if (index == 0) {
            return channels.ch0;

        } else if (index == 1) {
            return channels.ch1;

        } else if (index == 2) {
            return channels.ch2;

        } else if (index == 3) {
            return channels.ch3;

        } else if (index == 4) {
            return channels.ch4;

        } else if (index == 5) {
            return channels.ch5;

        } else if (index == 6) {
            return channels.ch6;

        } else if (index == 7) {
            return channels.ch7;

        } else if (index == 8) {
            return channels.ch8;

        } else if (index == 9) {
            return channels.ch9;

        } else {
            return new MeshChannel();
        }
    }
}
