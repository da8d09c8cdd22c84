package app.cache;

/**
 * A pool of reusable objects.
 */
public interface ArrayPool {

    void trimToSize(int size);

    void clear();


    Object get(Class cls, int size);


    Object evictOldest();

    <T> void put(T objectValue);
}
