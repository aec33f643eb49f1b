/*
 * Loads the JBEngine native library when the class initializes. It adds a native address to
 * reference counting: init stores the address and destroy sets it to 0.
 */
package com.privodex.lang;

/**
 * <pre>
 *  C++ Native Code를 연결하여 사용할때 사용됩니다.
 * </pre>
 */
public class NativeObject extends ManagedObject {

    static final String TAG = NativeObject.class.getSimpleName();

    static {
        System.loadLibrary("JBEngine");
    }

    public long initializedAddress = 0;

    @Override
    public void destroy() {
        initializedAddress = 0;
        super.destroy();
    }

    public long getAddress() { return initializedAddress; }

    public void init(long address) {
        initializedAddress = address;
        super.init();
    }

}
