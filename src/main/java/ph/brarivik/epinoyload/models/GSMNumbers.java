/*
 * Records the SMS gateway's modems with the time each was last heard from, and picks the one to
 * send to: the modem heard most recently on the caller's network, or on any network if none
 * matches.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** A GSM modem of the SMS gateway, as last heard from by receivers.SmsListener. */
@Table(name = "GSMNumbers")
public class GSMNumbers extends Model {

	@Column(name = "name")
	public String name;

	@Column(name = "sim_provider")
	public String sim_provider;

	@Column(name = "date_updated")
	public String date_updated;

	/** The modem heard from last, preferring one on the given network; null when none was heard. */
	public static GSMNumbers getLastHeard(String network) {
		// Falls back to every stored modem when none is on the given network, so a modem on
		// another network is returned before null.
		List<GSMNumbers> modems = new Select().from(GSMNumbers.class).where("sim_provider = ?", network).execute();
		if (modems.isEmpty()) {
			modems = new Select().from(GSMNumbers.class).execute();
		}
		GSMNumbers last = null;
		for (GSMNumbers modem : modems) {
			// Uses a strict "after", so when two modems were heard at the same moment the first
			// one in query order is kept.
			if (last == null || modem.heard().after(last.heard())) {
				last = modem;
			}
		}
		return last;
	}

	private Date heard() {
		try {
			// A new formatter is built on every call; dates are read as month-day-year with a
			// 24-hour clock.
			return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(date_updated);
		} catch (ParseException e) {
			// An unreadable date counts as the epoch, so that modem is chosen only when no other
			// modem has a readable date.
			return new Date(0);
		}
	}
}
