/*
 * Base class for objects kept by a Pool. Each one carries the option it was built from, a type and
 * status set by the pool, an expiry used for delayed release, and a hold count with the status to
 * restore when holds end. Subclasses decide through equalsOption whether an object can serve a
 * request.
 */
package com.privodex.lang;

public abstract class PoolObject extends ManagedObject {
    public PoolObject(OptionMap option) {
        super.init();
        mOption = option;
    }

    protected Pool mPool;

    protected OptionMap mOption;
    protected int mIdentifier;
    protected String mTagForPool;
    protected String mTag;
    /**
     * mType and mStatus stay null until the pool sets them, and Pool assigns only EXTENDED or
     * TEMPORARY.
     */
    public enum Type {NONE, EXTENDED, TEMPORARY}
    protected Type mType;
    /**
     * In Pool, IDLE marks a free extended object and BUSY one that is handed out. RELEASING marks
     * one pushed back, where temporaries wait for their deadline, and HOLDING marks a pinned
     * object whose earlier status sits in mStatusForHolding.
     */
    public enum Status {
        DEFAULT,
        IDLE,
        BUSY,
        RELEASING,
        HOLDING
    }
    protected Status mStatus;
    /**
     * Holds the status to restore when the last hold ends, and unholdObject resets it to DEFAULT.
     */
    protected Status mStatusForHolding;
    protected long mExpiredTimeMillis;
    protected boolean mExpiredTimeEnabled;
    protected int mHoldingCount;

    public abstract boolean equalsOption(OptionMap option);
    public abstract Pool getUsingPool();

    public long getExpiredTimeMillis() {
        return mExpiredTimeMillis;
    }

    public int getHoldingCount() {
        return mHoldingCount;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public Pool getPool() {
        return mPool;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Status getStatusForHolding() {
        return mStatusForHolding;
    }

    public String getTag() {
        return mTag;
    }

    public String getTagForPool() {
        return mTagForPool;
    }

    public Type getType() {
        return mType;
    }

    public boolean isExpiredTimeEnabled() {
        return mExpiredTimeEnabled;
    }

    /**
     * Any call turns expiry on, even with 0 as poolObject uses. invalidateObjects still ignores
     * the object unless it is RELEASING.
     */
    public void setExpiredTimeMillis(long timeMeasurement) {
        mExpiredTimeMillis = timeMeasurement;
        mExpiredTimeEnabled = true;
    }

    public void setHoldingCount(int holdingCount) {
        mHoldingCount = holdingCount;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public void setPool(Pool pool) {
        mPool = pool;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public void setStatusForHolding(Status status) {
        mStatusForHolding = status;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTagForPool(String tagForPool) {
        mTagForPool = tagForPool;
    }

    public void setType(Type type) {
        mType = type;
    }

    /**
     * Pool.destroy calls this for every object it holds, and here it does nothing.
     */
    @Override
    public void destroy() {

    }

}
