/*
 * Stores the phone's SIMs that SMS can be sent from, lists them in slot order, and can clear them
 * all.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** A SIM of this phone that SMS can be sent from. */
@Table(name = "SimProvider")
public class SimProvider extends Model {

	/** The slot, as text. */
	@Column(name = "providerId")
	public String providerId;

	/** The SIM's operator. */
	@Column(name = "providerInfo")
	public String providerInfo;

	@Column(name = "mMobileNumber")
	public String mMobileNumber;

	@Column(name = "simSlotId")
	public int simSlotId;

	public List<SimProvider> getSimProvider() {
		// Sorted by the numeric simSlotId, not by the text providerId.
		return new Select().from(SimProvider.class).orderBy("simSlotId").execute();
	}

	public static void deleteSimProvider() {
		// Deletes each row separately through the same query, so every SIM is removed one write at
		// a time.
		for (SimProvider sim : new SimProvider().getSimProvider()) {
			sim.delete();
		}
	}
}
