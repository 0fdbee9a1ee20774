/*
 * Stores product categories, which serve as the headers of the product list, and finds the brands
 * that belong to each one.
 */
package ph.brarivik.epinoyload.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Category")
public class Category extends Model implements Item {

	@Column(name = "name")
	public String name;

	public List<Category> get() {
		return new Select().from(Category.class).execute();
	}

	public List<Brand> getBrands() {
		// Brand's category column holds the category's row id, so the query matches on getId(); a
		// category that was never saved has no id and gets no brands.
		return new Select().from(Brand.class).where("category = ?", getId()).execute();
	}

	public boolean isBrand() {
		return false;
	}
}
