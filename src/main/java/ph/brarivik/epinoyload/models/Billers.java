/*
 * Stores the billers in an ActiveAndroid table and reads them back either sorted by name or one at
 * a time by exact name.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** A company whose bills can be paid. */
@Table(name = "Billers")
public class Billers extends Model {

	@Column(name = "name")
	public String name;

	/** The label of the account field, e.g. "Account No.". */
	@Column(name = "field")
	public String field;

	@Column(name = "bilcode")
	public String bilcode;

	/**
	 * Ignores the instance's own fields, so any Billers object, even a new one, can run this
	 * query.
	 */
	public List<Billers> get() {
		return new Select().from(Billers.class).orderBy("name").execute();
	}

	public Billers getByName(String name) {
		// executeSingle gives the first row with exactly that name, or null when there is none;
		// nothing in the table keeps names unique.
		return new Select().from(Billers.class).where("name = ?", name).executeSingle();
	}
}
