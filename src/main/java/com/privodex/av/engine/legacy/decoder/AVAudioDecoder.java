package com.privodex.av.engine.legacy.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.lang.OptionMap;

public class AVAudioDecoder extends AVBasicDecoder {

    public AVAudioDecoder(Context context, int itemId, Uri uri, AssetFileDescriptor afd) {
        this(context, itemId, uri, afd, false);
    }

    /**
     * The super constructor opens the extractor and calls this class's initDetails before this
     * body runs. Overrides therefore cannot rely on state set here.
     */
    public AVAudioDecoder(Context context, int itemId, Uri uri, AssetFileDescriptor afd, boolean encodeEnabled) {
        super(context, itemId, uri, afd, encodeEnabled);

        // FIXME :: 아직 구현 안됨
    }

    /**
     * Returns false for every options map.
     */
    @Override
    public boolean setup(OptionMap details) {
        return false;
    }

    @Override
    protected void initDetails() {

    }

    @Override
    protected void destroy() {

    }
}
