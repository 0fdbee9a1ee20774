/*
 * Stores the retailers this user has added, each with its mobile number and the transaction id the
 * server gave when it was added.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** A retailer added by this user, who can be passed credits. */
@Table(name = "Retailer")
public class Retailer extends Model {

	@Column(name = "mobileNumber")
	public String mobileNumber;

	@Column(name = "transactionId")
	public int transactionId;

	/**
	 * Runs no ORDER BY, so the order is whatever SQLite returns.
	 */
	public List<Retailer> get() {
		return new Select().from(Retailer.class).execute();
	}
}
