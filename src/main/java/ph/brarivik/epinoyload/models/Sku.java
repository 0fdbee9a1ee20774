/*
 * Stores a brand's products with their price, their codes for SMS and online purchase, and their
 * account type, and lists a brand's products cheapest first, leaving out those without an SMS code
 * when offline.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.List;

/** A product of a brand, e.g. a load of 50. */
@Table(name = "Sku")
public class Sku extends Model {

	@Column(name = "name")
	public String name;

	@Column(name = "currency")
	public String currency;

	@Column(name = "srp")
	public double srp;

	/** "Mobile Nos", "Epins", or another kind of account. */
	@Column(name = "type")
	public String type;

	/** The code sent by SMS. */
	@Column(name = "mobileCode")
	public String mobileCode;

	/** The code sent online. */
	@Column(name = "sku")
	public String sku;

	@Column(name = "brand")
	public Brand brand;

	/** The brand's products; offline, only those that can be bought by SMS. */
	public List<Sku> getByBrand(Brand brand, boolean offline) {
		// The brand column holds the brand's row id, so the brand passed in must already be saved.
		From from = new Select().from(Sku.class).where("brand = ?", brand.getId());
		if (offline) {
			from.where("mobileCode <> ''");
		}
		// Sorted by srp ascending, so the cheapest product comes first.
		return from.orderBy("srp").execute();
	}
}
