package unnamed;

/**
 * ToastHelper under the name some screens use.
 */
public class ToastUtils extends ToastHelper {
}
