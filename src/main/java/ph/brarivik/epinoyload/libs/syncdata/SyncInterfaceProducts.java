/*
 * SyncProducts reports a stored catalogue through onComplete and any failure through onError.
 */
package ph.brarivik.epinoyload.libs.syncdata;

public interface SyncInterfaceProducts {
	void onComplete();

	void onError();
}
