/*
 * Called by SyncBillers only after the new billers are stored.
 */
package ph.brarivik.epinoyload.libs.syncdata;

public interface SyncInterface {
	void onComplete();
}
