/*
 * Groups the chroma settings for mesh calls: a MeshConstant holding a, b and c, a MeshChannelList,
 * strength, mask, size correction and an auto-correction flag. Three static factories build it,
 * from explicit values, from a constant with defaults, or from a pipe-separated string. All three
 * end in the explicit-value factory, which also fills six preset channels. The array getters
 * return fresh primitive arrays in a fixed order, so callers can read the values as plain numbers.
 */
package com.privodex.aimg.engine.model.mesh;

/**
 * Description :
 * Chroma Option structure.
 *
 */

public class MeshChromaOption {
    /**
     * Starts as its own MeshConstant, but the explicit-value factory replaces it with the caller's
     * instance, which is then shared rather than copied.
     */
    public MeshConstant constant = new MeshConstant();
    public MeshChannelList channelList = new MeshChannelList();
    public double strength;
    public double mask;
    public double sizeCorrection;
    public boolean autoCorrection;


    /**
     * Returns a new array on each call, in the order a, b, c.
     */
    public double[] getConstant() {
        return new double[]{constant.a, constant.b, constant.c};
    }

    /**
     * Writes into the current constant object, so after a factory call the caller's MeshConstant
     * changes as well.
     */
    public void setConstant(double a, double b, double c) {
        this.constant.a = a;
        this.constant.b = b;
        this.constant.c = c;
    }

    public double getStrength() {
        return this.strength;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public double getMask() {
        return this.mask;
    }

    public void setMask(double mask) {
        this.mask = mask;
    }

    public double getSizeCorrection() {
        return this.sizeCorrection;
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
     * Reports the stored length field, not a count of non-null slots.
     */
    public int getChannelListLength() {
        return channelList.length;
    }

    /**
     * Returns the channel at the given index, or an empty channel for indices outside 0..9.
     */
    public MeshChannel getChannelAt(MeshChannelList channelList, int num) {
        if (num == 0) {
            return channelList.ch0;
        } else if (num == 1) {
            return channelList.ch1;
        } else if (num == 2) {
            return channelList.ch2;
        } else if (num == 3) {
            return channelList.ch3;
        } else if (num == 4) {
            return channelList.ch4;
        } else if (num == 5) {
            return channelList.ch5;
        } else if (num == 6) {
            return channelList.ch6;
        } else if (num == 7) {
            return channelList.ch7;
        } else if (num == 8) {
            return channelList.ch8;
        } else if (num == 9) {
            return channelList.ch9;
        } else {
            return new MeshChannel();
        }
    }

    public double[] getChannelValuesAt(int num) {
        // For an index from 0 to 9 whose slot is null, such as 6 after a factory call or any index
        // on a plain new option, the next line throws NullPointerException. An index outside 0 to
        // 9 gives four zeros.
        MeshChannel meshChannel = getChannelAt(this.channelList, num);
        return new double[]{meshChannel.strength, meshChannel.red, meshChannel.green, meshChannel.blue};
    }

    /**
     * Six preset channels are filled, with strength stepping down by 0.005 from 1.025 to 1.0, and
     * with red, green and blue weights that sum to 0.5 in each channel.
     */
    public static MeshChromaOption createMeshChromaOption(double _strength, double _mask, double _sizeCorrection, boolean _autoCorrection, MeshConstant _mConstant) {
        MeshChromaOption result = new MeshChromaOption();
        result.strength = _strength;
        result.mask = _mask;
        result.sizeCorrection = _sizeCorrection;
        result.autoCorrection = _autoCorrection;
        result.constant = _mConstant;

        result.channelList.length = 6;
        result.channelList.ch0 = MeshChannel.createMeshChannel(1.025, 0.5, 0, 0);
        result.channelList.ch1 = MeshChannel.createMeshChannel(1.02, 0.25, 0.25, 0);
        result.channelList.ch2 = MeshChannel.createMeshChannel(1.015, 0, 0.5, 0);
        result.channelList.ch3 = MeshChannel.createMeshChannel(1.01, 0, 0.25, 0.25);
        result.channelList.ch4 = MeshChannel.createMeshChannel(1.005, 0, 0, 0.5);
        result.channelList.ch5 = MeshChannel.createMeshChannel(1.0, 0.25, 0, 0.25);

        return result;
    }

    /**
     * Uses strength 1, mask 0.5, size correction 1 and auto-correction on.
     */
    public static MeshChromaOption createMeshChromaOption(MeshConstant mConstant) {
        return createMeshChromaOption(1, 0.5, 1, true, mConstant);
    }

    /**
     * Parses "a|b|c|sizeCorrection|strength|mask".
     */
    public static MeshChromaOption createMeshChromaOption(String optionString) {
        // The pipe is escaped because split takes a regular expression, in which a bare pipe would
        // match the empty string between characters.
        String option[] = optionString.split("\\|");

        // Fewer than six fields throws ArrayIndexOutOfBoundsException, a non-number throws
        // NumberFormatException, and extra fields are ignored. split drops trailing empty fields,
        // so a string ending in a pipe comes up one field short.
        double option0 = Double.valueOf(option[0]);
        double option1 = Double.valueOf(option[1]);
        double option2 = Double.valueOf(option[2]);
        double option3 = Double.valueOf(option[3]);
        double option4 = Double.valueOf(option[4]);
        double option5 = Double.valueOf(option[5]);

        MeshConstant mConstant = new MeshConstant();
        mConstant.a = option0;
        mConstant.b = option1;
        mConstant.c = option2;

        // The fields are reordered here: for "1|2|3|4|5|6", a, b and c become 1, 2 and 3, size
        // correction becomes 4, strength 5 and mask 6, with auto-correction off.
        return createMeshChromaOption(option4, option5, option3, false, mConstant);
    }

}
