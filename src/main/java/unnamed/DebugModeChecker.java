/*
 * Calls the client's IsDebugMode once at construction and discards the result.
 */
package unnamed;

import com.garremex.client.MClient;

public final class DebugModeChecker {
    public DebugModeChecker(MClient client) {
        client.IsDebugMode();
    }
}
