/*
 * Callback that receives a result together with one extra value of a second type.
 */
package unnamed;

public interface BiCallback<T, V> {
    void onResult(T result, V extra);
}
