package unnamed;

/** Defines a simple interface to pass back results to a caller.
 */
public interface ResultCallback {
    /** Called to give the operation result as an Object.
     * @param result The result.
     */
    void handleResult(Object result);
}
