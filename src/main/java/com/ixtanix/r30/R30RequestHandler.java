/*
 * Callback that R30Thread calls on its own thread for each dequeued request.
 */
package com.ixtanix.r30;

public interface R30RequestHandler {
	void handleThreadMessage(R30Request message);
}
