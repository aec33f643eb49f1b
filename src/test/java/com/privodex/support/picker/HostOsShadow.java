package com.privodex.support.picker;

import android.system.Os;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

/** Test host: the JVM has no dup(2) for Robolectric's descriptors (ExifInterface dups the one it reads); it reads the same one. */
@Implements(Os.class)
public class HostOsShadow {
    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) {
        return fd;
    }
}
