/*
 * An ArrayList whose add methods accept only ManagedObject elements and keep their retain counts
 * in step with membership. Each insertion retains the element, and each removal through remove,
 * removeAll or clear releases it. Elements that are not ManagedObject instances are dropped
 * without an error.
 */
package com.privodex.lang;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <pre>
 * ManagedList 클래스는 원래 ArrayList 클래스이나 여기에 ManagedObjejct를 위한 retain 카운트를 관리해주도록 기능을 추가한것
 * </pre>
 */
public class ManagedList<E> extends ArrayList<E> {

    private static final String TAG = ManagedList.class.getSimpleName();

    public ManagedList() {
        super();
    }

    @Override
    public void add(int index, E element) {
        // A non-managed element is skipped here with no insertion and no exception.
        if (element instanceof ManagedObject) {
            ManagedObject managedObject = (ManagedObject) element;

            super.add(index, element);

            managedObject.retain();
        }
    }

    @Override
    public boolean add(E element) {
        if (element instanceof ManagedObject) {
            ManagedObject managedObject = (ManagedObject) element;

            // The element is retained only after ArrayList has accepted it.
            if (super.add(element)) {
                managedObject.retain();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        // Managed elements are retained before insertion and the rest are filtered out. If none
        // qualify, the addition is empty and the call returns false.
        ArrayList<E> elements = new ArrayList<>();
        for (E element : c) {
            if (element instanceof ManagedObject) {
                ManagedObject managedObject = (ManagedObject) element;
                managedObject.retain();
                elements.add(element);
            }
        }
        return super.addAll(index, elements);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        ArrayList<E> elements = new ArrayList<>();
        for (E element : c) {
            if (element instanceof ManagedObject) {
                ManagedObject managedObject = (ManagedObject) element;
                managedObject.retain();
                elements.add(element);
            }
        }
        return super.addAll(elements);
    }

    @Override
    public void clear() {
        // Each element is released before the list is emptied, so any element whose count reaches
        // zero is destroyed during the loop.
        for (E element : this) {
            if (element instanceof ManagedObject) {
                ((ManagedObject) element).release();
            }
        }
        super.clear();
    }

    @Override
    public E remove(int index) {
        E removedElement = super.remove(index);
        if (removedElement != null && removedElement instanceof ManagedObject) {
            ((ManagedObject) removedElement).release();
        }
        return removedElement;
    }

    @Override
    public boolean remove(Object object) {
        if (object instanceof ManagedObject) {
            // ArrayList removes the first equal element, but the release goes to the argument
            // itself.
            if (super.remove(object)) {
                ((ManagedObject) object).release();
                return true;
            } else {
                return false;
            }
        }
        return false;

    }

    @Override
    public boolean removeAll(Collection<?> c) {
        Collection<Object> elements = new ArrayList<>();
        // Each matching occurrence is collected separately. An object added twice, and so retained
        // twice, is therefore released twice after ArrayList removes both copies.
        for (E o : this) {
            if (o instanceof ManagedObject && c.contains(o)) {
                elements.add(o);
            }
        }
        boolean removed = super.removeAll(elements);
        for (Object o : elements) {
            ((ManagedObject) o).release();
        }
        return removed;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // The range is left in place, and the call only logs an error.
        android.util.Log.e(TAG, "ManangedObject removeRange NOT SUPPORTED!");
    }

}
