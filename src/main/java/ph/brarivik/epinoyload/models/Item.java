/*
 * Lets one list hold Category headers and Brand rows together and tell them apart without
 * instanceof.
 */
package ph.brarivik.epinoyload.models;

/** A row of the products list: a category header or a brand. */
public interface Item {
	boolean isBrand();
}
