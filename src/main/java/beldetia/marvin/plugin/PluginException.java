/*
 * Signals a failed calculation and keeps whatever was thrown as the cause.
 */
package beldetia.marvin.plugin;

/**
 * A calculation plugin could not calculate.
 */
public class PluginException extends Exception {

    public PluginException(Throwable cause) {
        super(cause);
    }
}
