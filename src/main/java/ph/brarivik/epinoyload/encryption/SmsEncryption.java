/*
 * Builds and reads SMS messages of the form "PBUY @<cipher> <timestamp><check digit>", where the
 * cipher swaps each character of the text for its entry in one of several rotated substitution
 * tables. makeEncryption stamps the message with a seconds timestamp, four random digits and a
 * Luhn check digit. It picks the table from the character-code sum of a SHA-1 over the timestamp
 * and the mobile number. parse checks the trailing stamp, rebuilds the same sum from it and calls
 * decrypt. Both paths store the stamp in mTimeStampMod.
 */
package ph.brarivik.epinoyload.encryption;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import ph.brarivik.epinoyload.EpinoyloadApi;
import ph.brarivik.epinoyload.encryption.data.Letters;

public class SmsEncryption {
    private ArrayList<String> mLetters;
    /**
     * One substitution table per entry, matched position by position against mLetters;
     * mModulusLimit holds their count.
     */
    private ArrayList<ArrayList<String>> mLettersData;
    /**
     * Timestamp plus check digit of the last message built or parsed.
     */
    private String mTimeStampMod = "";
    private int mModulusLimit;
    private String mMobileNo;

    public SmsEncryption(String mobileNo) {
        this.mMobileNo = mobileNo;
        mLetters = Letters.getMainLetters();
        mLettersData = Letters.getLettersData();
        this.mModulusLimit = mLettersData.size();
    }

    private static String generateDigit(String str) {
        // Luhn check digit: for "12" the sum is 4+1=5, giving 10-5=5; a sum ending in 0 gives 0.
        int digit = 10 - (doLuhn(str, true) % 10);
        if (digit == 10) {
            digit = 0;
        }
        return digit + "";
    }

    // luhn algorithm
    private static int doLuhn (String str, boolean doubleDigit) {
        int total = 0;
        for (int i = str.length() - 1; i >= 0; i--) {
            int digit = Integer.parseInt(str.substring(i, i + 1));
            if (doubleDigit) {
                digit = digit * 2;
                if (digit > 9) {
                    // Digits are doubled starting from the rightmost; a doubled 7 gives 14, which
                    // becomes 4+1=5.
                    digit = (digit % 10) + 1;
                }
            }
            total += digit;
            doubleDigit = doubleDigit == true ? false : true;
        }
        return total;
    }

    public String makeEncryption(String text) {
        // Ten seconds digits plus a four-digit random part in 1000..9998 give 14 digits, which is
        // what parse checks.
        String date =
                System.currentTimeMillis() / 1000 +
                        "" + ((int) ((Math.random() * 8999) + 1000));
        Log.i("encryption", "text contains " + text);
        Log.i("encryption", "mobilenumber " + mMobileNo);
        Log.i("encryption", "date is: " + date);

        String mod10 = generateDigit(date);
        Log.i("encryption", "mod10: " + mod10);

        int formod = dateForMod(date);
        Log.i("encryption", "formod: " + formod);

        // The sum is appended so the cipher also carries it; it runs through the table like the
        // text.
        String forEncryption = text + " " + formod;
        Log.i("encryption", "forencryption: " + forEncryption);

        String encrypted = encrypt(forEncryption, formod);
        Log.i("encryption", "encrypted: " + encrypted);

        mTimeStampMod = date + mod10;

        return "PBUY @" + encrypted + " " + date + mod10;
    }

    // get sum of all ascii values from the sha1 of the concat date and mobile number
    private int dateForMod(String date) {
        int number;
        int sum = 0;
        // Hashing the mobile number in means only a parser built with the same number gets the
        // same table.
        String sha1 = EpinoyloadApi.sha1(date + mMobileNo);

        for (int x = 0; x < sha1.length(); x++) {
            number = sha1.charAt(x);
            sum += number;
        }

        return sum;
    }

    public String encrypt(String text, int formod) {
        text = text.toLowerCase();
        String encryptedText = "";

        ArrayList<String> letters = mLetters;
        // The sum chooses the table, wrapping at the table count.
        int suffix = formod % mModulusLimit;
        ArrayList<String> compare = mLettersData.get(suffix);

        // rotating a copy: the tables stay as they are for the next message
        compare = rotate(new ArrayList<String>(compare), text.length());

        // A character missing from mLetters gives index -1, and get then throws.
        for (int x = 0; x < text.length(); x++) {
            String character = String.valueOf(text.charAt(x));
            int index = letters.indexOf(character);
            String echar = compare.get(index);
            encryptedText += echar;
        }

        return encryptedText;
    }
    // rotate character sets
    public ArrayList<String> rotate(ArrayList<String> arrayList, int iteration) {
        // Each pass moves the last entry to the front, so one pass turns [a,b,c] into [c,a,b].
        for (int x = 0; x < iteration; x++) {
            String unshiftToFront = arrayList.get(arrayList.size() - 1);
            arrayList.remove(arrayList.size() - 1);
            arrayList.add(0, unshiftToFront);
        }

        return arrayList;
    }

    public String parse(String text) throws Exception {
        text = text.trim().toUpperCase();
        String[] textArray = text.split(" ");
        String firstword = textArray[0];
        Log.i("encryption", "firstword: " + firstword);
        int lastIndex = textArray.length - 1;
        Log.i("encryption", "last index: " + lastIndex);
        String lastword = textArray[lastIndex];
        Log.i("encryption", "lastword: " + lastword);
        // Stored before any check, so a rejected message still leaves its last word here.
        mTimeStampMod = lastword;
        String decrypted = "";
        String[] middleArray = Arrays.copyOfRange(textArray, 1, lastIndex);
        String middle = TextUtils.join(" ", middleArray);
        Log.i("encryption", "middle: " + middle);
        // A message starting with "POSSIBLE" returns its middle words, upper-cased, without
        // decrypting.
        if (firstword.equals("POSSIBLE")) {
            Log.i("encryption", "catch " + middle);
            decrypted = middle;
        } else if (String.valueOf(middle.charAt(0)).equals("@")) {
            middle = TextUtils.substring(middle, 1, middle.length());
            // A 15-character stamp is 14 digits plus a check digit; a lone "0" also passes, since
            // an empty string's check digit is 0.
            if (TextUtils.isDigitsOnly(lastword) &&
                    (lastword.length() == 1 || lastword.length() == 15)) {
                String lastwordcharacter = String.valueOf(lastword.charAt(lastword.length() - 1));
                Log.i("encryption", "lastwordcharacter: " + lastwordcharacter);
                lastword = TextUtils.substring(lastword, 0, lastword.length() - 1);
                Log.i("encryption", "lastword: " + lastword);
                String mod10 = generateDigit(lastword);
                Log.i("encryption", "mod10: " + mod10);
                if (mod10.equals(lastwordcharacter)) {
                    int formod = dateForMod(lastword);
                    Log.i("encryption", "formod: " + formod);
                    // Same sum as makeEncryption gave for this stamp and number, so the same table
                    // is chosen.
                    decrypted = decrypt(middle, new BigInteger(String.valueOf(formod)));
                    Log.i("encryption", "decrypted: " + decrypted);
                } else {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
        } else {
            throw new Exception();
        }
        return decrypted;
    }

    public String decrypt(String encryptedText, BigInteger formod) {
        encryptedText = encryptedText.toLowerCase();
        String plainText = "";
        BigInteger modulus = new BigInteger(String.valueOf(mModulusLimit));
        BigInteger suffix = formod.mod(modulus);
        ArrayList<String> compare = mLettersData.get(suffix.intValue());
        int oLength = encryptedText.length();

        // rotating a copy: the tables stay as they are for the next message
        compare =  rotate(new ArrayList<String>(compare), oLength);

        for (int x=0; x < oLength ; x++) {
            String echar = String.valueOf(encryptedText.charAt(x));
            // Each cipher character is looked up in the rotated table, and its position picks the
            // plain letter.
            int index = compare.indexOf(echar);
            String character = mLetters.get(index);
            plainText += character;
        }

        return plainText;
    }

    public String getTimeStampMod() {
        return mTimeStampMod;
    }

    public void setTimeStampMod(String timeStampMod) {
        this.mTimeStampMod = timeStampMod;
    }
}
