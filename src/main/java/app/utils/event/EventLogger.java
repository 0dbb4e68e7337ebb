/*
 * Logs named events, optionally with a map or a single key-value pair of extra data.
 */
package app.utils.event;

import java.util.Map;

public interface EventLogger {

	public void logEvent(String name);

	public void logEvent(String message, Map<String, Object> extraData);

	public void logEvent(String message, String extraKey, Object object);
}
