/*
 * Runs authenticated GET requests against the POS endpoints in two steps: a handshake, then the
 * real call. load merges caller parameters into mUrlParams, shows the optional progress dialog and
 * asks the session endpoint, through Ion, for a session for the stored username. When the
 * handshake replies with id 1, HandshakeFutureCallback hashes session, username and password with
 * sha1 and adds session, username and hash to mUrlParams. It then sends the real request. Every
 * outcome reaches the single registered EpinoyloadApiCallback, and withServer lets a saved
 * "server" preference redirect both requests while stop cancels whichever future is still pending.
 */
package ph.brarivik.epinoyload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ph.brarivik.epinoyload.models.User;

public class EpinoyloadApi {

	/**
	 * Timeout in milliseconds given to Ion for both the handshake and the main request; 15000 is
	 * 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	public static final String URL_BALANCE = "https://www.loadpartner.example/partners/pos/balance.php";
	public static final String URL_BRANDS = "https://www.loadpartner.example/partners/pos/brands.php";
	public static final String URL_SKUS = "https://www.loadpartner.example/partners/pos/skus.php";
	public static final String URL_RESET_PASSWORD = "https://www.loadpartner.example/partners/pos/reset.php";
	public static final String URL_AUTHENTICATE = "https://www.loadpartner.example/partners/pos/authenticate.php";
	public static final String URL_BILLERS = "https://www.loadpartner.example/partners/pos/billers.php";
	public static final String URL_TOPUP_LIST = "https://www.loadpartner.example/partners/pos/topup.list.php";
	public static final String URL_BILLS_LIST = "https://www.loadpartner.example/partners/pos/billspay.list.php";
	public static final String URL_TOPUP = "https://www.loadpartner.example/partners/pos/topup.php";
	public static final String URL_BILLSPAY = "https://www.loadpartner.example/partners/pos/billspay.php";
	public static final String URL_RLOAD = "https://www.loadpartner.example/partners/pos/rload.php";
	public static final String URL_RETAILER_ADD = "https://www.loadpartner.example/partners/pos/retadd.php";
	/**
	 * Points to the same endpoint as URL_RLOAD.
	 */
	public static final String URL_FUNDS_TRANSFER= "https://www.loadpartner.example/partners/pos/rload.php";

	/**
	 * Session endpoint queried before every request; load always performs this handshake itself,
	 * so callers never pass it.
	 */
	private static final String URL_HANDSHAKE = "https://www.loadpartner.example/partners/pos/session.php";

	private Context mContext;
	private Future<JsonObject> mHandshakeFuture;
	private Future<Response<JsonObject>> mMainFuture;
	private User mUser;
	private String mPasswordHash;
	/**
	 * Accumulates query parameters across calls: entries from an earlier load stay unless the same
	 * key is put again, and every handshake overwrites session, username and password.
	 */
	protected final ConcurrentHashMap<String, String> mUrlParams = new ConcurrentHashMap<String, String>();
	/**
	 * Only one callback is held, so a second load before the first completes replaces it and both
	 * replies report to the newer callback.
	 */
	private EpinoyloadApiCallback mEpinoyloadApiCallback;
	private ProgressDialog mProgressDialog;
        /**
         * Starts false and changes only through setFinished.
         */
        private boolean mIsFinished = false;

	String buildUrl;
	public EpinoyloadApi(Context context) {
		mContext = context;
	}

	/**
	 * Returns before any network work completes; results arrive later through callback. A null
	 * params adds nothing, and existing mUrlParams entries are kept.
	 */
	public void load(String url, HashMap<String, String> params, EpinoyloadApiCallback callback) {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				mUrlParams.put(entry.getKey(), entry.getValue());
			}
		}
		mEpinoyloadApiCallback = callback;
		showProgressDialog();
		handshake(mContext, url);
	}


	/**
	 * Builds a fresh User on each call. Username and password must both be non-empty; otherwise
	 * the callback gets onFinish then onError and no request is sent.
	 */
	private void handshake(Context context, final String url) {
		mUser = new User(context);
		// The one-argument URLEncoder.encode uses the platform default charset and form encoding,
		// so "a b" becomes "a+b".
		String handShakeUrl = withServer(URL_HANDSHAKE) + "?username=" + URLEncoder.encode(mUser.getUsername());
		if (mUser.getUsername().length() > 0 && mUser.getPassword().length() > 0) {
			mEpinoyloadApiCallback.onStart();
                        // The URL for the main request travels inside the callback object rather
                        // than in a field, so each handshake carries its own target.
                        mHandshakeFuture = Ion.with(context).load(handShakeUrl).setTimeout(TIMEOUT).asJsonObject().setCallback(new HandshakeFutureCallback(url));
		} else {
			mEpinoyloadApiCallback.onFinish();
			mEpinoyloadApiCallback.onError("You are not authenticated");
		}
	}       

	private void processrequest(){
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return httpProcess(buildUrl);
                }
            }.execute();
        }
        final String httpProcess(String URL){
                    String responds = "";
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpGet httpget = new HttpGet(URL);                  
                        HttpResponse response = httpclient.execute(httpget);
                        return responds;
                    }catch(Exception e) { 
                         Log.i("httpprocess-error",e.toString());
                        responds = "error" + e.toString() ;
                    }
                return responds;
            
        }

	/**
	 * Optional. When it is unset, show and dismiss do nothing, so set it before load for the
	 * dialog to appear.
	 */
	public void setProgressDialog(ProgressDialog dialog) {
		mProgressDialog = dialog;
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}
        /**
         * Handles the handshake reply. A transport error or any reply without id 1 is reported as
         * a failure; otherwise it builds the authenticated request and sends it.
         */
        private class HandshakeFutureCallback implements FutureCallback<JsonObject> {

		private final String url;

		public HandshakeFutureCallback(String url) {
			this.url = url;
		}

		@Override
		public void onCompleted(Exception e, JsonObject result) {
			if (e != null) {
				dismissProgressDialog();
				e.printStackTrace();
				mEpinoyloadApiCallback.onFinish();
				mEpinoyloadApiCallback.onError(e.getMessage());
				Log.e("epinoyloadapi", "API error: " + e.getMessage());
			} else {
                            int id =0;
                            // A JSON array reply is reported as a connection problem and stops the
                            // flow.
                            if (result.isJsonArray()) {
                                dismissProgressDialog();
				mEpinoyloadApiCallback.onFinish();
				mEpinoyloadApiCallback.onError("Problem with Connection !!!");
                                Log.i("handshakefuture", "isJsonArray");
                            }else {
                                if(result.isJsonObject()){
                                    id = result.get("id").getAsInt();
                                    Log.i("handshakefuture", "isJsonObject");
                                }
                                
                                // id defaults to 0, which lands in this failure branch; only a
                                // reply with id exactly 1 proceeds.
                                if (id != 1) {
                                        dismissProgressDialog();
                                        mEpinoyloadApiCallback.onFinish();
                                        mEpinoyloadApiCallback.onError("Handshake failed.");
                                        Log.e("epinoyloadapi", "API error: Handshake failed.");
                                } else {
                                        String session = result.get("session").getAsString();
                                        // The hash input joins session, username and password with
                                        // no separator. For example, session "s1", user "bob" and
                                        // password "pw" give "s1bobpw", and its SHA-1 hex is sent
                                        // as the password parameter instead of the raw password.
                                        String password = session + mUser.getUsername() +  mUser.getPassword();
                                        mPasswordHash = sha1(password);
                                        mUrlParams.put("session", session);
                                        mUrlParams.put("username", mUser.getUsername());
                                        mUrlParams.put("password", mPasswordHash);

                                        // Parameter order follows ConcurrentHashMap iteration
                                        // order, not insertion order.
                                        String buildUrl = withServer(url) + "?" + getQueryString();
                                        // The query string carries the session and password hash, so only the base URL is logged
                                        Log.i("epinoyloadapi", "Calling URL: " + url);

                                        mMainFuture = Ion.with(mContext)
                                                        .load(buildUrl)
                                                        .setTimeout(TIMEOUT)
                                                        .asJsonObject()
                                                        .withResponse()
                                                        .setCallback(new FutureCallback<Response<JsonObject>>() {
                                                                @Override
                                                                public void onCompleted(Exception e, Response<JsonObject> response) {
                                                                        // The dialog is dismissed and onFinish is called
                                                                        // before the outcome, so callers see onFinish and
                                                                        // then exactly one of onError or onSuccess.
                                                                        dismissProgressDialog();
                                                                        mEpinoyloadApiCallback.onFinish();
                                                                        if (e != null) {
                                                                                mEpinoyloadApiCallback.onError(e.getMessage());
                                                                                Log.e("epinoyloadapi", "API Error: " + e.getMessage());
                                                                        } else {
                                                                                // A completed exchange with any status other than
                                                                                // 200 is reported with its code and reason, for
                                                                                // example "Error 404 - Not Found".
                                                                                if (response.getHeaders().code() != 200) {
                                                                                        mEpinoyloadApiCallback.onError("Error " + response.getHeaders().code() + " - " + response.getHeaders().message());
                                                                                        Log.e("epinoyloadapi", "API Error: [" +  response.getHeaders().code() + "] " + response.getHeaders().message());
                                                                                } else {
                                                                                        log("epinoyresults" +response.getResult());
                                                                                        mEpinoyloadApiCallback.onSuccess(response.getResult());
                                                                                }
                                                                        }
                                                                }
                                                        });
                                }
                        }
			}
		}
	}
/**
 * Returns the lowercase hex SHA-1 of the string's UTF-8 bytes. Each of the 20 digest bytes becomes
 * two digits through %02X (byte -1 gives "FF"), which yields 40 characters that are then
 * lowercased.
 */
public static String sha1(String string) {
		String sha1 = null;
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
			byte[] bytes = string.getBytes("UTF-8"); 
			digest.update(bytes, 0, bytes.length);
			bytes = digest.digest();
			StringBuilder sb = new StringBuilder();
	        for (byte b : bytes) {
	          sb.append(String.format("%02X", b));
	        }

	        sha1 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1.toLowerCase(Locale.ENGLISH);
	}

	// With the "server" preference set (e.g. http://127.0.0.1:8080) calls go to it instead of the URL's scheme and host
	private String withServer(String url) {
		String server = mContext.getSharedPreferences("ph.brarivik.epinoyload", Context.MODE_PRIVATE).getString("server", "");
		return server.length() > 0 ? url.replaceFirst("^https?://[^/]+", server) : url;
	}

	/**
	 * Joins every mUrlParams entry as key=value, separated by "&". Only values are URL-encoded;
	 * keys are appended as they are. An empty map yields an empty string.
	 */
	private String getQueryString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : mUrlParams.entrySet()) {
			if (result.length() > 0) {
		        result.append("&");
		    }

		    result.append(entry.getKey());
		    result.append("=");
		    result.append(URLEncoder.encode(entry.getValue()));
		}

	    return result.toString();
	}

	/**
	 * Cancels only futures that exist and are not done, so it does nothing before load or after
	 * both requests complete.
	 */
	public void stop() {
		if (mHandshakeFuture != null && !mHandshakeFuture.isDone()) {
			mHandshakeFuture.cancel();
		}

		if (mMainFuture != null && !mMainFuture.isDone()) {
			mMainFuture.cancel();
		}
	}

	/**
	 * Call order is onStart, then onFinish, then onError or onSuccess. onStart runs only when
	 * stored credentials exist, so the "not authenticated" path skips it.
	 */
	public static interface EpinoyloadApiCallback {
		public void onError(String message);
		public void onSuccess(JsonObject result);
		public void onStart();
		public void onFinish();
	}

	public boolean isFinished() {
		return mIsFinished;
	}

	public void setFinished(boolean isFinished) {
		this.mIsFinished = isFinished;
	}
	/**
	 * Recursion splits a message of any length. A 9000-character message logs 4000 characters at
	 * debug, another 4000 at debug, then the last 1000 at info.
	 */
	public static void log(String msg) {
		// Long messages are logged in 4000-character chunks
		if (msg.length() > 4000) {
                Log.d("EpinoyloadApi", msg.substring(0, 4000));
                log(msg.substring(4000));
        } else {
                Log.i("EpinoyloadApi", msg);
        }
	}
}
