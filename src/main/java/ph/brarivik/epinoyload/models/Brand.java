/*
 * Stores a brand of products linked to its Category; as an Item, it reports itself as a brand row
 * so the product list can tell it apart from a category header.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Brand")
public class Brand extends Model implements Item {

	@Column(name = "alias")
	public String alias;

	@Column(name = "category")
	public Category category;

	public boolean isBrand() {
		return true;
	}
}
