/*
 * Keeps reusable objects built by a subclass's newObject factory and hands them out by matching
 * option maps. Extended objects are made ahead of time, stay in the pool and move between IDLE and
 * BUSY. Temporary objects are made on demand when nothing matches; once pushed back they wait in
 * RELEASING until a deadline, and during that wait they can be reused. Every public operation goes
 * through run, which locks the pool and first evicts expired temporaries, so eviction happens only
 * when some operation is called, never on a timer. Holding pins an object and remembers its
 * earlier status until the last unhold.
 */
package com.privodex.lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Pool {

    // MARK: - Debug

    private static final String TAG = "Pool";
    /**
     * The debug flags are static, so they apply to every pool at once. The basic flag logs
     * creation and release, and the detail flag logs pooling, holding, pushing and unholding.
     */
    protected static boolean staticDebugBasicEnabled = false;
    protected static boolean staticDebugDetailEnabled = false;

    public static void registerDebugBasicEnabled(boolean debugEnabled) {
        staticDebugBasicEnabled = debugEnabled;
    }

    public static void registerDebugDetailEnabled(boolean debugEnabled) {
        staticDebugDetailEnabled = debugEnabled;
    }

    // MARK: - Inherence Method

    protected abstract PoolObject newObject(OptionMap option);

    /**
     * Calls destroy on each object whatever its status, then sets the list to null, so no other
     * method of this pool can be used afterwards.
     */
    public void destroy() {

        for (PoolObject poolObject : mTotalObjects) {

            if (null != poolObject) {
                poolObject.destroy();
            }

        }

        mTotalObjects.clear();
        mTotalObjects = null;

    }

    /**
     * Adds count new EXTENDED objects, all IDLE and all built from the same option, inside one
     * locked block; a count of zero or less adds none.
     */
    public void extendObjects(OptionMap option, int count) {

        run(new Runnable() {

            @Override
            public void run() {

                for (int i = 0; i < count; i++) {
                    newExtendedObject(option);
                }

            }

        });

    }

    /**
     * Counts every EXTENDED object whatever its status. The AtomicReference carries the total out
     * of the anonymous Runnable, since a captured local must be effectively final.
     */
    public int extendObjectsCount() {

        final AtomicReference<Integer> refExtendObjectsCount = new AtomicReference<>(0);

        run(new Runnable() {

            @Override
            public void run() {

                Iterator<PoolObject> extendingObjectsIterator = getIterator(PoolObject.Type.EXTENDED);
                while(extendingObjectsIterator.hasNext()) {

                    PoolObject poolObject = extendingObjectsIterator.next();
                    refExtendObjectsCount.set(refExtendObjectsCount.get() + 1);

                }

            }

        });

        return refExtendObjectsCount.get();

    }

    /**
     * Copies the matching references into a new list and iterates that copy, so callers such as
     * invalidateObjects can remove objects from the pool while looping. It takes no lock of its
     * own.
     */
    public Iterator<PoolObject> getIterator(PoolObject.Type type) {

        ArrayList<PoolObject> targetPoolObjects = new ArrayList<>();
        for (PoolObject poolObject : mTotalObjects) {

            if (poolObject.getType() == type) {
                targetPoolObjects.add(poolObject);
            }

        }

        return targetPoolObjects.iterator();

    }

    /**
     * Returns true only when the object moves into HOLDING. A repeat hold just raises the count
     * and returns false, and so does an object that is not in this pool. The earlier status is
     * saved so that unholdObject can restore it.
     */
    public boolean holdObject(final PoolObject poolObject) {

        final AtomicReference<Boolean> refHolding = new AtomicReference<>(false);

        run(new Runnable() {

            @Override
            public void run() {

                if(mTotalObjects.contains(poolObject)) {

                    if(poolObject.getStatus() != PoolObject.Status.HOLDING) {

                        poolObject.setStatusForHolding(poolObject.getStatus());
                        poolObject.setStatus(PoolObject.Status.HOLDING);
                        poolObject.setHoldingCount(1);

                        refHolding.set(true);

                    } else {

                        poolObject.setHoldingCount(poolObject.getHoldingCount() + 1);

                    }

                }

                if(refHolding.get() && staticDebugDetailEnabled) {
                    Log.a("HOLD BUFFER {" + poolObject.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                }

            }

        });

        return refHolding.get();

    }

    /**
     * A temporary object is evicted only if it is RELEASING, has an expiry set, and that time is
     * strictly earlier than now. One pushed with a 1000 ms delay at time T is removed by the first
     * locked call after T + 1000.
     */
    protected void invalidateObjects() {

        long nowTimeMillis = System.currentTimeMillis();

        // Release temporary objects whose delay has expired.
        {

            Iterator<PoolObject> temporaryObjectIterator = getIterator(PoolObject.Type.TEMPORARY);
            while (temporaryObjectIterator.hasNext()) {

                PoolObject poolObject = temporaryObjectIterator.next();

                if ((poolObject.getStatus() == PoolObject.Status.RELEASING) &&
                        (poolObject.isExpiredTimeEnabled() && poolObject.getExpiredTimeMillis() < nowTimeMillis)) {
                    releaseObject(poolObject);
                }

            }

        }

    }

    /**
     * Builds an object with newObject, marks it EXTENDED and IDLE, links it to this pool and
     * appends it. It takes no lock of its own, and extendObjects calls it from inside run.
     */
    public PoolObject newExtendedObject(OptionMap option) {

        PoolObject newObject = newObject(option);

        newObject.setTagForPool("Pool-Extended");
        newObject.setType(PoolObject.Type.EXTENDED);
        newObject.setStatus(PoolObject.Status.IDLE);
        newObject.setPool(this);

        mTotalObjects.add(newObject);

        if (staticDebugBasicEnabled) {
            Log.a("NEW EXTENDED {" + newObject + "} (" + mTotalObjects.size() + ")");
        }

        return newObject;

    }

    /**
     * Does the same setup as newExtendedObject but marks the object TEMPORARY. poolObject calls it
     * inside run when no existing object matches.
     */
    public PoolObject newTemporaryObject(OptionMap option) {

        PoolObject newObject = newObject(option);

        newObject.setTagForPool("Pool-Temporary");
        newObject.setType(PoolObject.Type.TEMPORARY);
        newObject.setStatus(PoolObject.Status.IDLE);
        newObject.setPool(this);

        mTotalObjects.add(newObject);

        if (staticDebugBasicEnabled) {
            Log.a("NEW TEMPORARY {" + newObject + "} (" + mTotalObjects.size() + ")");
            Log.aTrace();
        }

        return newObject;

    }

    public PoolObject poolObject(OptionMap option) {
        return poolObject(option, null);
    }

    /**
     * Looks first for an IDLE extended object matching option, then for a RELEASING temporary one,
     * skipping ignoringObject in both searches; the first hit becomes BUSY. With no hit a new
     * temporary object is created, so every call that returns gives an object.
     */
    public PoolObject poolObject(final OptionMap option, final PoolObject ignoringObject) {

        final AtomicReference<PoolObject> refResultObject = new AtomicReference<>(null);

        run(new Runnable() {

            @Override
            public void run() {

                // Extended Objects
                {

                    Iterator<PoolObject> extendingObjectsIterator = getIterator(PoolObject.Type.EXTENDED);
                    while(extendingObjectsIterator.hasNext()) {

                        PoolObject poolObject = extendingObjectsIterator.next();

                        if (poolObject.getStatus() == PoolObject.Status.IDLE &&
                                poolObject.equalsOption(option) &&
                                !(ignoringObject != null && ignoringObject.equals(poolObject))) {
                            refResultObject.set(poolObject);
                            break;
                        }

                    }

                }

                // Temporary Objects
                if (refResultObject.get() == null) {

                    Iterator<PoolObject> temporaryObjectIterator = getIterator(PoolObject.Type.TEMPORARY);
                    while(temporaryObjectIterator.hasNext()) {

                        PoolObject poolObject = temporaryObjectIterator.next();

                        if (poolObject.getStatus() == PoolObject.Status.RELEASING &&
                                poolObject.equalsOption(option) &&
                                !(ignoringObject != null && ignoringObject.equals(poolObject))) {

                            refResultObject.set(poolObject);
                            break;

                        }

                    }

                    if (refResultObject.get() != null) {

                        if (staticDebugDetailEnabled) {
                            Log.a("POOL BUFFER FROM RELEASING {" + refResultObject.get().getIdentifier() + "} (" + mTotalObjects.size() + ")");
                        }

                        refResultObject.get().setStatus(PoolObject.Status.BUSY);
                        // Reusing a waiting temporary cancels its deadline by resetting it to 0.
                        // Any later push sets a fresh deadline before the object can be evicted.
                        refResultObject.get().setExpiredTimeMillis(0);

                    }

                // Extended Objects
                } else {

                    if (staticDebugDetailEnabled) {
                        Log.a("POOL BUFFER FROM IDLE {" + refResultObject.get().getIdentifier() + "} (" + mTotalObjects.size() + ")");
                    }

                    if (staticDebugDetailEnabled) {
                        Log.a("BUSY EXTENDED BUFFER {" + refResultObject.get() + "} (" + mTotalObjects.size() + ")");
                    }

                    refResultObject.get().setStatus(PoolObject.Status.BUSY);

                }

                // Conditionally create.
                if (refResultObject.get() == null) {

                    // newTemporaryObject leaves it IDLE, so it is switched to BUSY before being
                    // handed out.
                    refResultObject.set(newTemporaryObject(option));
                    refResultObject.get().setStatus(PoolObject.Status.BUSY);

                }

            }

        });

        return refResultObject.get();

    }

    /**
     * Returns true whenever the object belongs to this pool, even when nothing changes because it
     * is already RELEASING. For other statuses it sets RELEASING; a temporary object gets the
     * deadline now + delay, and an extended one is sent back to IDLE at once.
     */
    public boolean pushObjectDelay(final PoolObject poolObject, final long delayTimeMillis) {

        final AtomicReference<Boolean> refResult = new AtomicReference<>(false);

        run(new Runnable() {

            @Override
            public void run() {

                if(mTotalObjects.contains(poolObject)) {

                    refResult.set(true);

                    if(poolObject.getStatus() != PoolObject.Status.RELEASING) {

                        if (poolObject.getStatus() != PoolObject.Status.HOLDING) {

                            poolObject.setStatus(PoolObject.Status.RELEASING);

                            if (poolObject.getType() == PoolObject.Type.TEMPORARY) {

                                if (staticDebugDetailEnabled) {
                                    Log.a("PUSH TEMPORARY BUFFER {" + poolObject.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                                }

                                poolObject.setExpiredTimeMillis(System.currentTimeMillis() + delayTimeMillis);

                            } else if (poolObject.getType() == PoolObject.Type.EXTENDED) {

                                if (staticDebugDetailEnabled) {
                                    Log.a("PUSH EXTENDED BUFFER {" + poolObject.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                                }

                            }

                            // Immediately release if the delay is zero or the object is extended.
                            if (delayTimeMillis <= 0 || poolObject.getType() == PoolObject.Type.EXTENDED) {
                                releaseObject(poolObject);
                            }

                        } else {
                            // While the object is held, release waits: the status is left as
                            // HOLDING and RELEASING is stored as the one to restore on unhold. A
                            // temporary object still gets its deadline now.
                            poolObject.setStatusForHolding(PoolObject.Status.RELEASING);
                            if (poolObject.getType() == PoolObject.Type.TEMPORARY) {
                                poolObject.setExpiredTimeMillis(System.currentTimeMillis() + delayTimeMillis);
                            }
                        }

                    }

                }

            }

        });

        return refResult.get();

    }

    /**
     * A temporary object stays available for reuse until the first locked call after the
     * one-second delay has passed.
     */
    public boolean pushObjectDelayDefault(PoolObject poolObject) {
        return pushObjectDelay(poolObject, 1000); // 1 sec
    }

    /**
     * Releases at once even from BUSY or HOLDING: a temporary object is removed and released, and
     * an extended one goes back to IDLE.
     */
    public boolean pushObjectImmediately(final PoolObject poolObject) {

        final AtomicReference<Boolean> refResult = new AtomicReference<>(false);

        run(new Runnable() {

            @Override
            public void run() {

                if(mTotalObjects.contains(poolObject)) {
                    poolObject.setStatus(PoolObject.Status.RELEASING);
                    releaseObject(poolObject);
                    refResult.set(true);
                }

            }

        });

        return refResult.get();

    }

    /**
     * Acts only on RELEASING objects, so callers set that status first. Temporary objects leave
     * the pool and have release called, while extended ones stay and become IDLE.
     */
    protected void releaseObject(PoolObject poolObject) {

        if (poolObject.getStatus() == PoolObject.Status.RELEASING) {

            if (poolObject.getType() == PoolObject.Type.TEMPORARY) {

                if (staticDebugBasicEnabled) {
                    Log.a("RELEASE TEMPORARY BUFFER {" + poolObject + "} (" + mTotalObjects.size() + ")");
                }

                mTotalObjects.remove(poolObject);
                poolObject.release();

            } else if (poolObject.getType() == PoolObject.Type.EXTENDED) {

                if (staticDebugBasicEnabled) {
                    Log.a("IDLE EXTENDED BUFFER {" + poolObject + "} (" + mTotalObjects.size() + ")");
                }

                poolObject.setStatus(PoolObject.Status.IDLE);

            }

        }

    }

    /**
     * Java monitors are reentrant, so a nested run call from the same thread does not block.
     * Evicting expired temporaries before every block means a search never picks one up.
     */
    protected void run(Runnable runnable) {

        // Lock.
        synchronized (this) {

            // Invalidate objects.
            invalidateObjects();

            // Run Block.
            runnable.run();

        }

    }

    /**
     * Removes up to count EXTENDED objects that match option and are IDLE, and releases each one.
     * BUSY, RELEASING and HOLDING objects are left alone, so with count 3 and only two idle
     * matches, just those two go.
     */
    public void unextendObjects(OptionMap option, final int count) {

        run(new Runnable() {

            @Override
            public void run() {

                List<PoolObject> releasingPoolObjects = new ArrayList<>();

                Iterator<PoolObject> idlePoolObjectIterator = getIterator(PoolObject.Type.EXTENDED);
                int checkedObjectsCount = 0;
                while (idlePoolObjectIterator.hasNext()) {

                    PoolObject poolObject = idlePoolObjectIterator.next();

                    // Reached target count.
                    if (checkedObjectsCount >= count) {
                        break;
                    }

                    if (poolObject.equalsOption(option)) {

                        if (poolObject.getStatus() == PoolObject.Status.IDLE) {
                            releasingPoolObjects.add(poolObject);
                            checkedObjectsCount++;
                        }

                    }

                }

                // Adds only objects not already collected, so none is released twice.
                Iterator<PoolObject> extendingPoolObjectIterator = getIterator(PoolObject.Type.EXTENDED);
                while (extendingPoolObjectIterator.hasNext()) {

                    PoolObject poolObject = extendingPoolObjectIterator.next();

                    // Reached target count.
                    if (checkedObjectsCount >= count) {
                        break;
                    }

                    if (poolObject.equalsOption(option) &&
                            poolObject.getStatus() == PoolObject.Status.IDLE &&
                            !releasingPoolObjects.contains(poolObject)) {
                        releasingPoolObjects.add(poolObject);
                        checkedObjectsCount++;
                    }

                }

                // Run release.
                for (PoolObject releasingPoolObject : releasingPoolObjects) {

                    if (staticDebugBasicEnabled) {
                        Log.a("RELEASE EXTENDED BUFFER {" + releasingPoolObject + "} (" + mTotalObjects.size() + ")");
                    }

                    // Unlike releaseObject, which keeps extended objects as IDLE, this removes
                    // them from the pool before release, so they are gone for good.
                    mTotalObjects.remove(releasingPoolObject);

                    releasingPoolObject.release();

                }

            }

        });

    }

    /**
     * Returns true only when the final hold ends. With two holds, the first unhold lowers the
     * count to 1 and returns false, and the second restores the saved status. An object not in the
     * pool gives false.
     */
    public boolean unholdObject(final PoolObject poolObject) {

        final AtomicReference<Boolean> refUnholding = new AtomicReference<>(false);

        run(new Runnable() {

            @Override
            public void run() {

                if(mTotalObjects.contains(poolObject)) {

                    if (poolObject.getHoldingCount() <= 1) {

                        poolObject.setStatus(poolObject.getStatusForHolding());
                        poolObject.setStatusForHolding(PoolObject.Status.DEFAULT);

                        // If the restored status is RELEASING, because of a push during the hold,
                        // the extended object goes straight back to IDLE here; any other restored
                        // status is kept.
                        if (poolObject.getType() == PoolObject.Type.EXTENDED) {
                            releaseObject(poolObject);
                        }

                        refUnholding.set(true);

                    } else {
                        poolObject.setHoldingCount(poolObject.getHoldingCount() - 1);
                    }

                }

                if(!refUnholding.get()) return;

                // Remove if needed.
                if(staticDebugDetailEnabled) {
                    Log.a("UNHOLD BUFFER {" + poolObject.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                }

                // Runs eviction again because the pass at the start of run came before the status
                // was restored. A temporary object whose deadline passed during the hold is
                // released now.
                invalidateObjects();

            }

        });

        return refUnholding.get();

    }

    // MARK: - Variable Objects

    protected List<PoolObject> mTotalObjects = new ManagedList<>();

}
