/*
 * Receives incoming SMS broadcasts, joins the parts of a multipart message, and routes the whole
 * text by its content. Replies containing "PBUY @" record their sender in GSMNumbers (unless it is
 * SmsTransaction.ACCESS_NUMBER), then are decrypted, parsed as JSON and matched to the
 * EncryptedSms row with the same timestampMod. Plain-text "RBAL", "CLOAD" and duplicate notices
 * from sender "4483" are split on spaces into the str* fields and matched to Transaction rows by
 * date and time. Either path stores the balance through Epinoyload, marks the transaction with
 * status 81 and posts a notification.
 */
package ph.brarivik.epinoyload.receivers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ph.brarivik.epinoyload.Epinoyload;
import ph.brarivik.epinoyload.R;
import ph.brarivik.epinoyload.activities.MainActivity;
import ph.brarivik.epinoyload.models.EncryptedSms;
import ph.brarivik.epinoyload.models.GSMNumbers;
import ph.brarivik.epinoyload.models.SmsTransaction;
import ph.brarivik.epinoyload.models.Transaction;

public class SmsListener extends BroadcastReceiver {

    private PendingIntent notificationIntent;
    private Notification notification;
    /**
     * A single fixed ID, so each new notification replaces the one already shown instead of
     * stacking beside it.
     */
    private static final int myNotificationId = 1;
    /**
     * Set at the start of onReceive because processSaveParsePT takes no Context argument and reads
     * it from here.
     */
    private Context mContext;
    /**
     * The str* fields and isSuccessTransaction carry parsed values from parsePTOutput to
     * processSaveParsePT. A field that a given message does not write keeps whatever this instance
     * held before.
     */
    private String strMobileNumber;
    private String strTransType;
    private String strDate;
    private String strTime;
    private String strBalance;
    private String strProductCode;
    private String strTelCoRefNum;
    private Boolean isSuccessTransaction;
    private String strErrorMessages;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        Log.d("SmsReceiver", "Intent recieved: " + intent.getAction());
        if (intent.getAction().equals(
                "android.provider.Telephony.SMS_RECEIVED")) {
            Log.d("SmsReceiver", "SMS received");
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;
            if (bundle != null) {
                try {
                    // "pdus" holds one raw PDU per message part. A missing key makes pdus null,
                    // and the length read then throws into the catch below.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    String msgBody = "";
                    // Bodies are concatenated in PDU order. Only the last iteration goes on to
                    // routing, and it uses the sender of the last part.
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage
                                .createFromPdu((byte[]) pdus[i]);
                        String msgFrom = msgs[i].getOriginatingAddress();
                        msgBody += msgs[i].getMessageBody();
                        if (i < msgs.length - 1) {
                            continue; // a long reply comes in parts: it is read once whole
                        }
                        Log.d("SmsReceiver", "Received message from: " + msgFrom);

                        // The encrypted check comes first, so a text containing "PBUY @" never
                        // reaches the plain-text path, whatever its sender.
                        if (msgBody.contains("PBUY @")){
                            // Replies from ACCESS_NUMBER are not tracked. Every other sender of a
                            // "PBUY @" text gets a GSMNumbers row.
                            if (!msgFrom.equals(SmsTransaction.ACCESS_NUMBER)) {

                                Calendar cDateTime = Calendar.getInstance();
                                // The timestamp is month-day-year with 24-hour time and is stored
                                // as text in date_updated.
                                SimpleDateFormat dateFormatGSMGenTime = new SimpleDateFormat(
                                        "MM-dd-yyyy HH:mm:ss");
                                String newGSMTime = dateFormatGSMGenTime.format(cDateTime.getTime());

                                // The plus sign is removed so that "+12345" and "12345" map to the
                                // same row name.
                                String gsmSourceNumber = msgFrom.replace("+", "");
                                GSMNumbers identifySourceGSM = getGSMNumbers(gsmSourceNumber);

                                // For a known sender only date_updated changes. Its sim_provider
                                // stays as it was first recorded.
                                if (identifySourceGSM != null) {
                                    // update last_seen current timestamp
                                    identifySourceGSM.date_updated = newGSMTime;
                                    Log.i("inSmsGSM-DATA-checksave", String.valueOf(identifySourceGSM.save()));
                                } else {
                                    // insert the new sourceGSM number
                                    // new object instance
                                    GSMNumbers newGSMNumber = new GSMNumbers();
                                    // assign the new object value
                                    newGSMNumber.name = gsmSourceNumber;
                                    // For a new row the provider is derived from the digits of the
                                    // number by getSimProvider.
                                    newGSMNumber.sim_provider = getSimProvider(gsmSourceNumber);
                                    newGSMNumber.date_updated = newGSMTime;
                                    Log.i("inSmsGSM-NO-checksave", String.valueOf(newGSMNumber.save()));
                                }

                            }
                            // Runs for every "PBUY @" text, whatever the sender. Anything it
                            // throws ends the loop and is caught below.
                            processEncrypted(context, msgBody);
                        } else if (((msgBody.contains("RBAL ")) || (msgBody.contains("CLOAD ")) || (msgBody.contains("Possible duplicate sms. If this is a valid transaction,"))) && ((msgFrom.equals("4483")))) {
                            processPlainTextParse(context, msgBody);
                        }
                    }
                } catch (Exception e) {
                    // Every failure is only logged: a bad PDU, a JSON or index error, a
                    // NumberFormatException. Nothing is saved after the point of failure, and the
                    // broadcast is not aborted.
                    Log.e("SmsReceiver",
                            "Exception caught: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Reopens MainActivity in a fresh task with the isBiller extra. Request code 0 with
     * FLAG_UPDATE_CURRENT makes every notification share one PendingIntent whose extras the latest
     * call replaces.
     */
    @SuppressLint("InlinedApi")
    private PendingIntent preparePendingIntent(Context context, boolean isBiller) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("isBiller", isBiller);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(
                context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Notification createBasicNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        // setAutoCancel dismisses the notification when the user taps it.
        return new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).build();
    }

    private void displayNotification(Notification notification, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(myNotificationId, notification);
    }

    private void processPlainTextParse(Context context, String msgBody) {
        Log.d("SmsReceiver-plain", "msgBody " + msgBody);

        // Parsing must run first, because the save step reads only the fields it fills.
        parsePTOutput(msgBody);
        processSaveParsePT();

    }

    private String[] splitStrings(String message) {

        // Splits on single spaces. A double space yields an empty token and shifts every fixed
        // index that parsePTOutput reads.
        return message.split(" ");
    }

    private void parsePTOutput(String msgBody) {

        String[] parsePT = splitStrings(msgBody);

        for (int index = 0; index < parsePT.length; index++) {
            // Tokens 0 to 2 are always taken as type, date and time. A message shorter than three
            // tokens throws here.
            strTransType = parsePT[0];
            strDate = parsePT[1];
            strTime = parsePT[2];

            if (strTransType.equals("RBAL")) {

                // The balance is two tokens after the word: in "RBAL <date> <time> a b balance c
                // 500.00", token 5 is "balance" and token 7 is "500.00".
                if (parsePT[5].contains("balance")) {
                    //balance
                    strBalance = parsePT[7];

                }

            } else if (strTransType.equals("CLOAD")) {

                //successfull transaction
                if (parsePT.length == 16) {
                    // A successful reply has exactly 16 tokens. Token 6 "loaded" precedes the
                    // product code at 7, "to" at 8 precedes the number at 9, "Telco" at 10
                    // precedes the reference at 11, and "balance" at 13 precedes the amount at 15.
                    if (parsePT[5].contains("successfully")) {
                        if (parsePT[10].contains("Telco")) {
                            //ref no
                            strTelCoRefNum = parsePT[11];
                        }
                        if (parsePT[8].contains("to")) {
                            //mobile number
                            strMobileNumber = parsePT[9];
                        }

                        if (parsePT[13].contains("balance")) {
                            //balance
                            strBalance = parsePT[15];
                        }

                        if (parsePT[6].contains("loaded")) {
                            //denomination
                            strProductCode = parsePT[7];
                        }

                        isSuccessTransaction = true;
                    }

                } else if (parsePT.length > 16) {
                    // Replies longer than 16 tokens count as failures only when token 4 contains
                    // "Error".
                    if (parsePT[4].contains("Error")) {
                        // The error text is tokens 5 and 6. The balance is read from token 20, so
                        // this branch needs at least 21 tokens or it throws an index error into
                        // onReceive's catch.
                        if (parsePT[5].contains("INSUFFICIENT")) {
                            //error message
                            strErrorMessages = parsePT[5] + " " + parsePT[6];
                            if (parsePT[13].contains("balance")) {
                                //balance
                                strBalance = parsePT[20];
                            }
                        }
                        // The INVALID text takes three tokens, 5 to 7.
                        if (parsePT[5].contains("INVALID")) {
                            //error message
                            strErrorMessages = parsePT[5] + " " + parsePT[6] + " " + parsePT[7];
                        }
                        // Set false even when neither keyword matched. strErrorMessages then keeps
                        // its earlier value.
                        isSuccessTransaction = false;
                    }
                }
            } else if (parsePT[0].contains("Possible")) {
                // A duplicate notice starts with "Possible", so strTransType holds "Possible".
                // Tokens 1 and 2 were stored as date and time above and are overwritten here.
                Log.d("sms-possible-in", "went here");
                if (parsePT[1].contains("duplicate")) {
                    Log.d("sms-possible-dup", "went up");
                    // The error text is the first three words of the notice.
                    strErrorMessages = parsePT[0] + " " + parsePT[1] + " " + parsePT[2];
                    // the notice ends with the date and time of the message it repeats
                    strDate = parsePT[parsePT.length - 2];
                    strTime = parsePT[parsePT.length - 1];
                    isSuccessTransaction = false;
                    Log.d("sms-possible-dup", "went down");
                }
            }

        }
    }

    /**
     * Branches on the first token. Only one of "RBAL", "CLOAD" or "Possible" can match, since that
     * token is a single word. Every branch parses strBalance as a float, so a null or non-numeric
     * balance throws into onReceive's catch.
     */
    private void processSaveParsePT() {

        // Boolean.FALSE.equals tolerates a null flag, which is what an RBAL message leaves when
        // nothing set it before.
        if (strBalance == null && Boolean.FALSE.equals(isSuccessTransaction)) { // a failure that tells no balance shows the stored one
            strBalance = String.valueOf(Epinoyload.getBalance(mContext, "balance"));
        }

        if (strTransType.contains("RBAL")) {

            // The balance and its update time are stored before the notification is built, so
            // opening MainActivity from it shows the new value.
            Epinoyload.setBalance(mContext,
                    Float.parseFloat(strBalance), "balance");
            Epinoyload.setBalanceLastUpdate(mContext);
            notificationIntent = preparePendingIntent(mContext, false);
            notification = createBasicNotification(mContext, "EPinoy: Balance Status",
                    "Your current balance as of " + new SimpleDateFormat(
                    "hh:mm a").format(new Date()) + " is " + strBalance
                    , notificationIntent);
            displayNotification(notification, mContext);
            Toast.makeText(mContext, "Epinoyload balance updated",
                    Toast.LENGTH_LONG).show();
        }

        if (strTransType.contains("CLOAD")) {
            if (isSuccessTransaction) {

                // Dots are removed from the number, so "12.34" becomes "1234". The product code,
                // date and time come from the same reply.
                Transaction plainTransaction = getTransactionPlain(strMobileNumber.replace(".", ""), strProductCode, strDate, strTime);

                if (plainTransaction == null) {
                    // With no matching sent row nothing is saved and the stored balance is not
                    // touched.
                    return;
                }

                // "Ref#12345" is stored as "12345".
                String strModTelCoRefNum = strTelCoRefNum.replace("Ref#", "");

                plainTransaction.referenceNo = strModTelCoRefNum;
                // Status 81 is written on every path that records a reply, both success and
                // failure.
                plainTransaction.status = 81;
                plainTransaction.isSuccessful = true;

                // save() returns the row id. Only a positive id leads to the balance being stored
                // and the notification being shown.
                Long checkSave = plainTransaction.save();
                if (checkSave > 0) {
                    Epinoyload.setBalance(mContext, Float.parseFloat(strBalance), "balance");
                    Epinoyload.setBalanceLastUpdate(mContext);
                    notificationIntent = preparePendingIntent(mContext, false);
                    notification = createBasicNotification(mContext, "EPinoy: Balance Status",
                            "Your current balance as of " + new SimpleDateFormat("hh:mm a").format(new Date()) + " is " + strBalance,
                            notificationIntent);
                    displayNotification(notification, mContext);
                } else {
                    Toast.makeText(mContext, "Unable to Update Transactions !!!", Toast.LENGTH_SHORT).show();
                }

            } else {

                // Failures are matched on exact date and time only, not on the number. If several
                // rows share them, executeSingle returns one of them.
                Transaction plainTransactionErrors = getTransactionPlainErrors(strDate, strTime);

                if (plainTransactionErrors == null) {
                    return;
                }

                plainTransactionErrors.response = strErrorMessages;
                plainTransactionErrors.status = 81;
                plainTransactionErrors.isSuccessful = false;

                Long checkSave = plainTransactionErrors.save();
                if (checkSave > 0) {
                    Epinoyload.setBalance(mContext, Float.parseFloat(strBalance), "balance");
                    Epinoyload.setBalanceLastUpdate(mContext);
                    notificationIntent = preparePendingIntent(mContext, false);
                    notification = createBasicNotification(mContext, "EPinoy: Transaction Failed ",
                            strErrorMessages + ". Your current balance as of " + new SimpleDateFormat("hh:mm a").format(new Date()) + " is " + strBalance,
                            notificationIntent);
                    displayNotification(notification, mContext);
                } else {
                    Toast.makeText(mContext, "Unable to Save Transactions !!!", Toast.LENGTH_SHORT).show();
                }
            }

        }

        // A duplicate notice is handled like a CLOAD failure, using the date and time taken from
        // the end of the notice.
        if (strTransType.contains("Possible")) {
            if (!isSuccessTransaction) {

                Transaction plainTransactionErrors = getTransactionPlainErrors(strDate, strTime);

                if (plainTransactionErrors == null) {
                    return;
                }

                plainTransactionErrors.response = strErrorMessages;
                plainTransactionErrors.status = 81;
                plainTransactionErrors.isSuccessful = false;

                Long checkSave = plainTransactionErrors.save();
                if (checkSave > 0) {
                    Epinoyload.setBalance(mContext, Float.parseFloat(strBalance), "balance");
                    Epinoyload.setBalanceLastUpdate(mContext);
                    notificationIntent = preparePendingIntent(mContext, false);
                    notification = createBasicNotification(mContext, "EPinoy: Transaction Failed ",
                            strErrorMessages + ". Your current balance as of " + new SimpleDateFormat("hh:mm a").format(new Date()) + " is " + strBalance,
                            notificationIntent);
                    displayNotification(notification, mContext);
                } else {
                    Toast.makeText(mContext, "Unable to Save Transactions !!!", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private Transaction getTransactionPlain(String strMobileNumber, String strProductCode, String strDate, String strTime) {

        // All where clauses are combined with AND. The reply's time must fall between the sent
        // row's timeSent and timeSentMax.
        return new Select()
                .from(Transaction.class)
                .where("mobileNumber = ?", strMobileNumber)
                .where("productCode = ?", strProductCode)
                .where("dateSent = ?", strDate)
                .where("timeSent <= ?",
                        strTime)
                .where("timeSentMax >= ?",
                        strTime)
                .executeSingle();
    }

    private Transaction getTransactionPlainErrors(String strDate, String strTime) {

        return new Select()
                .from(Transaction.class)
                .where("dateSent = ?", strDate)
                .where("timeSent = ?",
                        strTime)
                .executeSingle();
    }

    private GSMNumbers getGSMNumbers(String gsmSourceNumber) {

        // Looks up the sender as stored by onReceive, without the plus sign.
        return new Select()
                .from(GSMNumbers.class)
                .where("name = ?", gsmSourceNumber)
                .executeSingle();
    }

    private void processEncrypted(Context context, String msgBody) throws Exception {

        Log.d("SmsReceiver", "msgBody " + msgBody);

        // decryptMessage also leaves the timestampMod on receivedMessage, which the lookup below
        // reads.
        EncryptedSms receivedMessage = new EncryptedSms(context);
        receivedMessage.setEncryptedMessage(msgBody);
        String decryptedMessage = receivedMessage.decryptMessage();

        // A decrypted duplicate notice is ignored entirely: nothing is saved or shown and the
        // broadcast is not aborted.
        if (!decryptedMessage.contains("DUPLICATE SMS")) {
            Log.d("SmsReceiver",
                    "TimestampMod: " + receivedMessage.timestampMod);
            // Check if the message is actually transmitted by the user
            EncryptedSms sentMessage = new Select().from(EncryptedSms.class)
                    .where("timestampMod = ?", receivedMessage.timestampMod)
                    .executeSingle();

            if (sentMessage != null) {
                Log.d("SmsReceiver", "Found the timestampmod " + sentMessage.timestampMod);
            }
            decryptedMessage = decryptedMessage.substring(0,
                    (decryptedMessage.length() - 4)).trim(); // Strip the four trailing characters

            Log.d("SmsReceiver", "Decrypted msg: " + decryptedMessage);

            // Parse the message to JSON
            JsonObject result = new JsonParser().parse(decryptedMessage.trim())
                    .getAsJsonObject();

            // From the JSON, "i" equal to 1 means success, "m" is shown on failure, "b" is the
            // balance with thousands commas, and "r" is the reference.
            String balance = "";
            String ref = "";
            boolean isRequestSuccessful = false; // Flag for request result
            // Check if parsing is successful
            if (result.isJsonObject() == false) {
                Log.d("SmsReceiver", "Failed to parse SMS");
                Toast.makeText(context,
                        "Failed to parse the SMS",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Check if the request was successful
                if (result.get("i").getAsInt() == 1) {
                    // On failure the toast reads "m", so a reply without that key throws and skips
                    // the handling below.
                    isRequestSuccessful = true;
                } else {
                    Log.d("SmsReceiver", "Request unsuccessful");
                    Toast.makeText(
                            context,
                            "SMS request unsuccessful: "
                                    + result.get("m").getAsString(),
                            Toast.LENGTH_LONG).show();
                }

                // A reply with no matching sent row only shows a warning. Nothing is saved and
                // other receivers still get the message.
                if (sentMessage == null) {
                    Toast.makeText(context,
                            "You did not send this message",
                            Toast.LENGTH_LONG).show();
                } else {
                    // Dispatches on the stored type of the sent message. 51 also updates a
                    // Transaction, 52 refreshes "balance" and plays a sound, and 53 refreshes
                    // "billsbalance" and opens with isBiller true. Any other value does nothing,
                    // yet still aborts the broadcast.
                    switch (sentMessage.type) {
                        case 51:
                            if (isRequestSuccessful) {
                                // Update the balance
                                balance = result.get("b").getAsString()
                                        .replace(",", "");
                                // "1,234.50" becomes "1234.50" and is stored as 1234.5.
                                Epinoyload.setBalance(context,
                                        Float.parseFloat(balance), "balance");
                                Epinoyload.setBalanceLastUpdate(context);
                                notificationIntent = preparePendingIntent(context, false);
                                notification = createBasicNotification(context, "EPinoy: Balance Status",
                                        "Your current balance as of " + new SimpleDateFormat("hh:mm a").format(new Date()) + " is " + balance,
                                        notificationIntent);
                                displayNotification(notification, context);
                                ref = result.get("r").getAsString();
                                Log.i("smslistener", "result - " + ref);
                                // Update the message status
                                Transaction topup = new Select()
                                        .from(Transaction.class)
                                        .where("timestampMod = ?",
                                                receivedMessage.timestampMod)
                                        .executeSingle();
                                topup.referenceNo = ref;
                                // The whole JSON reply is kept as the transaction response.
                                topup.response = result.toString();
                                topup.status = 81;
                                topup.isSuccessful = true;
                                topup.save();

                            } else {
                                // On failure the reply is recorded and marked unsuccessful, and
                                // the stored balance is left as it was.
                                Transaction plainTopup = new Select().from(Transaction.class)
                                        .where("timestampMod = ?",
                                                receivedMessage.timestampMod)
                                        .executeSingle();

                                plainTopup.response = result.toString();
                                plainTopup.status = 81;
                                plainTopup.isSuccessful = false;
                                plainTopup.save();

                                // Notify with the balance
                                balance = result.has("b") ? result.get("b").getAsString().replace(",", "")
                                        : String.valueOf(Epinoyload.getBalance(context, "balance"));
                                // The balance shown is "b" when the reply has it, otherwise the
                                // stored value.
                                notificationIntent = preparePendingIntent(context, false);
                                notification = createBasicNotification(context, "EPinoy: Balance Status",
                                        "Your current balance as of " + new SimpleDateFormat("hh:mm a").format(new Date()) + " is " + balance,
                                        notificationIntent);
                                displayNotification(notification, context);

                            }

                            // Shown after both the success and the failure handling of type 51.
                            Toast.makeText(context,
                                    "Epinoy  transaction updated",
                                    Toast.LENGTH_LONG).show();
                            break;
                        case 52:
                            // A failed type 52 request gets only the earlier "unsuccessful" toast.
                            if (isRequestSuccessful) {
                                // Update the balance
                                balance = result.get("b").getAsString()
                                        .replace(",", "");
                                Epinoyload.setBalance(context,
                                        Float.parseFloat(balance), "balance");
                                Epinoyload.setBalanceLastUpdate(context);
                                notificationIntent = preparePendingIntent(context, false);
                                notification = createBasicNotification(context, "EPinoy: Balance Status",
                                        "Your current balance as of " + new SimpleDateFormat("hh:mm a").format(new Date()) + " is " + balance,
                                        notificationIntent);
                                displayNotification(notification, context);
                                try {
                                    // A local Uri that shadows the notification field. A failure
                                    // to play the default sound is only printed and does not stop
                                    // the toast.
                                    Uri notification = RingtoneManager
                                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager
                                            .getRingtone(context,
                                                    notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(context,
                                        "Epinoyload balance updated",
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 53:
                            if (isRequestSuccessful) {
                                // Update the balance
                                balance = result.get("b").getAsString()
                                        .replace(",", "");
                                // Stored under "billsbalance", while setBalanceLastUpdate records
                                // the same update time used for "balance".
                                Epinoyload.setBalance(context,
                                        Float.parseFloat(balance),
                                        "billsbalance");
                                Epinoyload.setBalanceLastUpdate(context);
                                // true, so MainActivity is opened with isBiller set for this
                                // notification.
                                notificationIntent = preparePendingIntent(context, true);
                                notification = createBasicNotification(context, "EPinoy: Balance Status",
                                        "Your current balance as of " + new SimpleDateFormat("hh:mm a").format(new Date())
                                                + " is " + balance,
                                        notificationIntent);
                                displayNotification(notification, context);
                                try {
                                    Uri notification = RingtoneManager
                                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager
                                            .getRingtone(context,
                                                    notification);
                                    r.play();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(context,
                                        "Epinoybills balance updated",
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs for every matched sent message. On an ordered SMS broadcast this keeps
                    // lower-priority receivers from getting the reply.
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * Takes the three characters that open the last ten. For "12345678901" (length 11) that is
     * substring(1, 4), giving "234". The result is "SMART" unless those three match the second
     * list, which gives "GLOBE".
     */
    public String getSimProvider(String mMobileNumber) {
        String mMobileProvider = "SMART";

        // Negative when the number has fewer than ten characters. Such a number returns "SMART"
        // without being inspected.
        int mDigits = mMobileNumber.length() - 10;

        // Proceeds only when the number has at least ten characters, so the substring below stays
        // in range.
        if (mDigits >= 0 && (mMobileNumber.length() - 10) <= mMobileNumber.length()
                && mMobileNumber.length() <= mMobileNumber.length()) {

            String mTruncatedMobileNumber = mMobileNumber.substring(mMobileNumber.length() - 10, mMobileNumber.length() - 7);
            Log.i("truncated-mobile", mTruncatedMobileNumber);
            // The first and third lists both give "SMART", the same as the default, so only the
            // second list changes the result.
            if (mTruncatedMobileNumber.equals("111") || mTruncatedMobileNumber.equals("812") || mTruncatedMobileNumber.equals("813") || mTruncatedMobileNumber.equals("907")
                    || mTruncatedMobileNumber.equals("908") || mTruncatedMobileNumber.equals("909") || mTruncatedMobileNumber.equals("910") || mTruncatedMobileNumber.equals("912")
                    || mTruncatedMobileNumber.equals("918") || mTruncatedMobileNumber.equals("919") || mTruncatedMobileNumber.equals("920") || mTruncatedMobileNumber.equals("921")
                    || mTruncatedMobileNumber.equals("928") || mTruncatedMobileNumber.equals("929") || mTruncatedMobileNumber.equals("930") || mTruncatedMobileNumber.equals("938")
                    || mTruncatedMobileNumber.equals("939") || mTruncatedMobileNumber.equals("945") || mTruncatedMobileNumber.equals("946") || mTruncatedMobileNumber.equals("947")
                    || mTruncatedMobileNumber.equals("948") || mTruncatedMobileNumber.equals("949") || mTruncatedMobileNumber.equals("980") || mTruncatedMobileNumber.equals("989")
                    || mTruncatedMobileNumber.equals("998") || mTruncatedMobileNumber.equals("999")) {
                mMobileProvider = "SMART";
            } else if (mTruncatedMobileNumber.equals("817") || mTruncatedMobileNumber.equals("905") || mTruncatedMobileNumber.equals("906") || mTruncatedMobileNumber.equals("915")
                    || mTruncatedMobileNumber.equals("916") || mTruncatedMobileNumber.equals("917") || mTruncatedMobileNumber.equals("925") || mTruncatedMobileNumber.equals("926")
                    || mTruncatedMobileNumber.equals("927") || mTruncatedMobileNumber.equals("935") || mTruncatedMobileNumber.equals("936") || mTruncatedMobileNumber.equals("937")
                    || mTruncatedMobileNumber.equals("994") || mTruncatedMobileNumber.equals("996") || mTruncatedMobileNumber.equals("997")) {
                mMobileProvider = "GLOBE";
            } else if (mTruncatedMobileNumber.equals("922") || mTruncatedMobileNumber.equals("923") || mTruncatedMobileNumber.equals("932") || mTruncatedMobileNumber.equals("933")
                    || mTruncatedMobileNumber.equals("934") || mTruncatedMobileNumber.equals("942") || mTruncatedMobileNumber.equals("943")) {
                mMobileProvider = "SMART";
            }
        } else {
            mMobileProvider = "SMART";
        }

        return mMobileProvider;

    }


}
