/*
 * Checks the lower layers the app's jobs depend on: ActiveAndroid-style model storage, the
 * Epinoyload settings getters and setters, User's local authentication, and SmsEncryption's round
 * trip. The storage test builds linked rows (Category to Brand to Sku) and reads them back through
 * load, model queries and a raw Select. The settings test writes each value and reads it under the
 * key passed to the getter. The encryption test encrypts with one SmsEncryption, parses with
 * another built on the same SIM number, then alters the last digit and expects parse to throw.
 */
package ph.brarivik.epinoyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ph.brarivik.epinoyload.TestSupport.app;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.brarivik.epinoyload.encryption.SmsEncryption;
import ph.brarivik.epinoyload.models.Brand;
import ph.brarivik.epinoyload.models.Category;
import ph.brarivik.epinoyload.models.Retailer;
import ph.brarivik.epinoyload.models.Sku;
import ph.brarivik.epinoyload.models.Transaction;
import ph.brarivik.epinoyload.models.User;

/** The rules the jobs rest on: the store, the settings pairs and the SMS encryption. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndSettingsTest {

	@Test
	public void storeKeepsRowsAsTheModelsExpect() {
		Retailer retailer = new Retailer();
		retailer.mobileNumber = "639181234567";
		// A first save inserts and returns the new row id; saving the same object again must
		// update that row and return the same id.
		Long id = retailer.save();
		retailer.transactionId = 7;
		assertEquals(id, retailer.save());
		assertEquals(7, Retailer.load(Retailer.class, id).transactionId);
		// One object saved twice is still one row.
		assertEquals(1, new Retailer().get().size());

		Category smart = new Category();
		smart.name = "Smart";
		smart.save();
		Brand brand = new Brand();
		brand.alias = "Smart Regular";
		brand.category = smart;
		brand.save();
		// load rebuilds the category reference from its stored row id, so the name is readable on
		// the loaded brand.
		assertEquals("Smart", Brand.load(Brand.class, brand.getId()).category.name);
		Sku sms = sku(brand, "Regular 50", "SM50");
		// This SKU has an empty SMS code; with true, getByBrand must return the SM50 one first.
		sku(brand, "Online 50", "");
		assertEquals(2, new Sku().getByBrand(brand, false).size());
		assertEquals(sms.getId(), new Sku().getByBrand(brand, true).get(0).getId());

		String row = "{\"id\":5,\"mobile\":\"639181234567\",\"product\":\"Regular 50\",\"product_code\":\"SMART50\","
				+ "\"category\":\"Smart\",\"ref\":\"TU000005\",\"message\":\"ok\",\"success\":true,\"date\":\"2026-12-01 10:00:00\"}";
		// The same JSON row parsed and saved twice must end as a single stored transaction.
		new Transaction(JsonParser.parseString(row).getAsJsonObject()).save();
		new Transaction(JsonParser.parseString(row).getAsJsonObject()).save();
		assertEquals(1, new Transaction().getTransactions().size());
		// The JSON "category" and "success" values must land in the brands and isSuccessful
		// columns; From binds true as "1".
		assertEquals(1, new Select().from(Transaction.class).where("brands = ?", "Smart")
				.where("isSuccessful = ?", true).execute().size());

		// setTransactionSuccessful is never called, so endTransaction rolls the insert back and
		// the count stays 1.
		ActiveAndroid.beginTransaction();
		try {
			new Retailer().save();
		} finally {
			ActiveAndroid.endTransaction();
		}
		assertEquals(1, new Retailer().get().size());
	}

	private static Sku sku(Brand brand, String name, String mobileCode) {
		Sku sku = new Sku();
		sku.brand = brand;
		sku.name = name;
		sku.mobileCode = mobileCode;
		sku.save();
		return sku;
	}

	@Test
	public void settingsAreReadUnderTheKeyTheyWereWrittenUnder() {
		// With no update stamped yet, the pretty time is the empty string.
		assertEquals("", Epinoyload.getBalanceLastUpdatePretty(app()));
		Epinoyload.setBalance(app(), 950.5f, "billsbalance");
		Epinoyload.setBalanceLastUpdate(app());
		assertEquals(950.5f, Epinoyload.getBalance(app(), "billsbalance"), 0);
		// A balance written under "billsbalance" is not visible under "balance", which reads 0.
		assertEquals(0f, Epinoyload.getBalance(app(), "balance"), 0);
		assertEquals("just now", Epinoyload.getBalanceLastUpdatePretty(app()));

		// setMobileNumber and setMobNumber both write where getMobNumber reads, and the later
		// write wins.
		Epinoyload.setMobileNumber(app(), "639171234567");
		assertEquals("639171234567", Epinoyload.getMobNumber(app()));
		Epinoyload.setMobNumber(app(), "639181234567");
		assertEquals("639181234567", Epinoyload.getMobNumber(app()));

		Epinoyload.setSMSProvider(app(), "SMART");
		Epinoyload.setDashboard(app(), "Bills Pay");
		Epinoyload.setBrandsPointer(app(), "Smart");
		Epinoyload.setLineNumber1(app(), "mobileSim01", "639171234567");
		assertEquals("SMART", Epinoyload.getSMSProvider(app(), "dbSMSProvider"));
		assertEquals("Bills Pay", Epinoyload.getDashboard(app(), "dsdashboard"));
		assertEquals("Smart", Epinoyload.getBrandsPointer(app(), "dbrand"));
		assertEquals("639171234567", Epinoyload.getSimMobileNumber(app(), "mobileSim01"));
		// A SIM slot that was never set reads as "".
		assertEquals("", Epinoyload.getSimMobileNumber(app(), "mobileSim02"));

		User user = new User(app());
		user.setUsername("retailer");
		user.setPassword("old");
		assertTrue(user.authenticateLocally("retailer", "old"));
		// A second username and password pair, set on the same User, must also authenticate.
		user.setUsername("other");
		user.setPassword("new");
		assertTrue(user.authenticateLocally("other", "new"));
	}

	@Test
	public void encryptedTextParsesBackAndAWrongCheckDigitIsRefused() throws Exception {
		SmsEncryption sender = new SmsEncryption("639171234567");
		String sms = sender.makeEncryption("CLOAD SM50 639181234567");
		// The receiver is a fresh instance with the same SIM number, so parsing depends only on
		// that number and the text.
		SmsEncryption receiver = new SmsEncryption("639171234567");
		// parse returns the plain text lowercased, followed by a space and a suffix.
		assertTrue(receiver.parse(sms).startsWith("cload sm50 639181234567 "));
		assertEquals(sender.getTimeStampMod(), receiver.getTimeStampMod());
		// encrypt gives the same output for the same text and key.
		assertEquals(sender.encrypt("rbal 123", 7), sender.encrypt("rbal 123", 7));

		char check = sms.charAt(sms.length() - 1);
		// The last character is taken as a check digit and replaced by the next digit modulo 10,
		// e.g. '9' becomes '0' and '3' becomes '4'; parse must then throw.
		String wrong = sms.substring(0, sms.length() - 1) + (char) ('0' + (check - '0' + 1) % 10);
		try {
			new SmsEncryption("639171234567").parse(wrong);
			fail("a wrong check digit was accepted");
		} catch (Exception expected) {
		}
	}
}
