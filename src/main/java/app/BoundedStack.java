package app;

import java.util.ArrayList;

/**
 * A stack that keeps at most capacity entries; pushing onto a full stack drops the oldest.
 */
public class BoundedStack<T> {
    public final int capacity;
    public final ArrayList<T> items = new ArrayList<>();

    public BoundedStack(int capacity) {
        this.capacity = capacity;
    }

    public void push(T item) {
        if (items.size() == capacity) {
            items.remove(0);
        }
        items.add(item);
    }

    public T pop() {
        return items.remove(items.size() - 1);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
