/*
 * Builds JSON request bodies or query-string URLs for a set of web service endpoints, sends them
 * through WebserviceHandler, and passes the results to one static callback. getInstance must be
 * called first: it stores the callback and Context in static fields that every request reads,
 * replacing whatever the previous caller set, and lazily creates the single shared instance. Each
 * request method shows the shared progress dialog, starts a POST or GET, and returns the shared
 * instance. WebserviceHandler later calls onSuccess, onFailure or onCache with the endpoint
 * constant as the method name, which tells the callback which request finished. Most POST bodies
 * carry the same three service credential fields, often beside a "Data" object.
 */
package com.zalmevik.android.volley;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.utils.SmartApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the response callback so that WebserviceHandler reports to this object, which then
 * forwards the result to the static callback.
 */
public class CommunicationHandler implements
		WebserviceHandler.WebServiceResponseCallBack {

	/**
	 * The lazily created shared instance, which every request method also returns so calls can be
	 * chained.
	 */
	public static CommunicationHandler mInstanse;
	/**
	 * Shared by all requests and overwritten by each getInstance call, so a response is delivered
	 * to whichever callback was set last, not necessarily the one that started the request.
	 */
	static CommunicationHandlerCallBack callback;
	/**
	 * Overwritten by each getInstance call; it hosts the progress dialog, builds toasts in
	 * showToast and is handed to WebserviceHandler.
	 */
	private static Context mContext;
	/**
	 * The one dialog shared by all requests; it is null when none has been built, and
	 * dismissDialog resets it to null so the next showProgress builds a new one against the
	 * current mContext.
	 */
	private ProgressDialog progress;

	/*
	 * CommunicationHandler returns one and only object of its class
	 * CommunicationHandler it is singelton class with lazy loading.
	 */
	public static synchronized CommunicationHandler getInstance(
			CommunicationHandlerCallBack callBack, Context context) {
		// The fields are assigned before the null check, so an existing instance still picks up
		// the new callback and context.
		callback = callBack;
		mContext = context;
		if (mInstanse == null) {
			mInstanse = new CommunicationHandler();
		}
		return mInstanse;
	}

	/**
	 * Posts Data{ImageId, IsStockShot}; a JSONException is only logged, and the request is still
	 * sent with whatever fields were put before the failure.
	 */
	public CommunicationHandler callForRestore(String ImgId, int IsStockShot) {
		JSONObject reg_Value = new JSONObject();
		JSONObject user_info = new JSONObject();

		try {
			user_info.put("ImageId", ImgId);
			user_info.put("IsStockShot", IsStockShot);

			reg_Value.put("Data", user_info);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
		} catch (JSONException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		// The dialog is shown before the request starts, so a response that arrives later finds it
		// showing and can dismiss it.
		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_RESTORE, Const.baseurl + Const.URL_RESTORE,
				reg_Value.toString());

		return mInstanse;

	}

	/**
	 * Unlike the methods that catch JSONException, this one lets it reach the caller; every put
	 * runs before showProgress, so a failed put means no dialog and no request.
	 */
	public CommunicationHandler CallWSForFbSignIn(String token, String userId,
			String email) throws JSONException {
		JSONObject reg_Value = new JSONObject();
		JSONObject user_info = new JSONObject();
		user_info.put("AccessToken", token);
		user_info.put("UserID", userId);
		user_info.put("UserEmail", email);

		reg_Value.put("Data", user_info);
		reg_Value.put("ServicePassword", Const.PASSWORD);
		reg_Value.put("ServiceUserId", Const.UserId);
		reg_Value.put("GUID", Const.GUID);

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_FACEBOOK_LOGIN,
				Const.baseurl + Const.URL_FACEBOOK_LOGIN,
				reg_Value.toString());

		return mInstanse;

	}

	/**
	 * onSuccess skips dismissDialog for URL_Authenticate, so after a successful sign-in the dialog
	 * stays up until something else dismisses it; a failure still dismisses it.
	 */
	public CommunicationHandler CallWSForSignIn(String loginName,
			String password) throws JSONException {
		JSONObject reg_Value = new JSONObject();
		JSONObject user_info = new JSONObject();
		user_info.put("EmailId", loginName);
		user_info.put("Password", password);

		reg_Value.put("Data", user_info);
		reg_Value.put("ServicePassword", Const.PASSWORD);
		reg_Value.put("ServiceUserId", Const.UserId);
		reg_Value.put("GUID", Const.GUID);

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_Authenticate,
				Const.baseurl + Const.URL_Authenticate, reg_Value.toString());

		return mInstanse;

	}

	/**
	 * receivePromotionalEmails is put as an int, not a boolean, so the service receives the number
	 * exactly as the caller passed it.
	 */
	public CommunicationHandler CallWSForRegistration(String fName,
			String lName, String loginName, String password, String gender,
			String country, int receivePromotionalEmails) throws JSONException {
		JSONObject reg_Value = new JSONObject();
		JSONObject user_info = new JSONObject();
		user_info.put("FirstName", fName);
		user_info.put("LastName", lName);
		user_info.put("EmailId", loginName);
		user_info.put("Password", password);
		user_info.put("Nationality", country);
		user_info.put("Gender", gender);
		user_info.put("IsPromotionalMailSubscribe", receivePromotionalEmails);

		reg_Value.put("Data", user_info);
		reg_Value.put("ServicePassword", Const.PASSWORD);
		reg_Value.put("ServiceUserId", Const.UserId);
		reg_Value.put("GUID", Const.GUID);

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_REGISTER, Const.baseurl + Const.URL_REGISTER,
				reg_Value.toString());

		return mInstanse;

	}

	/**
	 * The credentials sit at the top level next to Data, and Data nests the user as
	 * Data.User.EmailId beside Data.QRCode.
	 */
	public CommunicationHandler CallWSForCouponValidaation(String couponCode,
			String userEmail) throws JSONException {

		JSONObject auth_Value = new JSONObject();
		auth_Value.put("ServicePassword", Const.PASSWORD);
		auth_Value.put("ServiceUserId", Const.UserId);
		auth_Value.put("GUID", Const.GUID);

		JSONObject data_info = new JSONObject();

		data_info.put("QRCode", couponCode);

		JSONObject user_info = new JSONObject();
		user_info.put("EmailId", userEmail);

		data_info.put("User", user_info);
		auth_Value.put("Data", data_info);

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_ClaimQRCode, Const.baseurl + Const.URL_ClaimQRCode,
				auth_Value.toString());
		return mInstanse;

	}

	/**
	 * Sends a GET whose values are joined straight into the query string; the parameters are taken
	 * longitude first, but the URL writes Latitude before Longitude.
	 */
	public CommunicationHandler CallWSForSendToken(double longi, double lati)
			throws JSONException {
		System.out.println("long " + longi + " latt " + lati);

		JSONObject container = new JSONObject();
		JSONObject reg_Value = new JSONObject();
		reg_Value.put("UserID", "test");
		reg_Value.put("PartnerId", 2);
		reg_Value.put("DeviceKey", DataAccessManager.getDeviceToken(mContext));
		reg_Value.put("DeviceType", "a");
		reg_Value.put("Latitude", "0");
		reg_Value.put("Longitude", "0");

		container.put("deviceEntityMobile", reg_Value);

		// Doubles are written with Java's default formatting: lati 12.5 and longi 77.25 give
		// "&Latitude=12.5&Longitude=77.25". PartnerId carries Const.UserId.
		WebserviceHandler.getInstance(this).WebServiceGetCall(
				mContext,
				Const.URL_SendToken,
				Const.baseurlDotNet + Const.URL_SendToken + "?PartnerId="
						+ Const.UserId + "&UserID="
						+ DataAccessManager.getPartenerUserId()
						+ "&DeviceType=a" + "&DeviceKey="
						+ DataAccessManager.getDeviceToken(mContext)
						+ "&Latitude=" + lati + "&Longitude=" + longi);

		System.out.println(container.toString());
		// Here the dialog is shown only after the request has started, unlike the other methods.
		showProgress();
		return mInstanse;

	}

	/**
	 * Sends a GET with userId, partnerId and a fixed device=a in the query string.
	 */
	public CommunicationHandler CallWSForGetNotification() throws JSONException {

		JSONObject reg_Value = new JSONObject();
		reg_Value.put("UserID", "test");
		reg_Value.put("PartnerId", "test");
		reg_Value.put("DeviceKey", DataAccessManager.getDeviceToken(mContext));
		reg_Value.put("DeviceType", "a");

		showProgress();
		// The device value "a" matches the DeviceType used by the token request.
		WebserviceHandler.getInstance(this).WebServiceGetCall(
				mContext,
				Const.URL_GetPushNotification,
				Const.baseurlDotNet + Const.URL_GetPushNotification
						+ "?userId="
						+ DataAccessManager.getPartenerUserId() + "&partnerId="
						+ Const.UserId + "&device=a");

		return mInstanse;

	}

	/**
	 * Posts Data{EmailId}; a JSONException propagates to the caller before any dialog or request.
	 */
	public CommunicationHandler CallWSForForgotPassWord(String email)
			throws JSONException {
		JSONObject reg_Value = new JSONObject();
		JSONObject user_info = new JSONObject();
		user_info.put("EmailId", email);

		reg_Value.put("Data", user_info);
		reg_Value.put("ServicePassword", Const.PASSWORD);
		reg_Value.put("ServiceUserId", Const.UserId);
		reg_Value.put("GUID", Const.GUID);
		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_ResetPassword,
				Const.baseurl + Const.URL_ResetPassword, reg_Value.toString());

		return mInstanse;

	}

	/**
	 * A JSONException is logged and the request is still sent with the partly built body.
	 */
	public CommunicationHandler CallWSForGetProductList(String email) {
		JSONObject reg_Value = new JSONObject();
		JSONObject user_info = new JSONObject();

		try {
			user_info.put("EmailId", email);
			reg_Value.put("Data", user_info);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);

		} catch (JSONException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_GetProductList,
				Const.baseurl + Const.URL_GetProductList, reg_Value.toString());
		return mInstanse;
	}

	public CommunicationHandler CallWSForGetCartListing() {
		JSONObject reg_Value = new JSONObject();
		JSONObject user_info = new JSONObject();


		try {

			// If getPartenerUserId returns a String that is not a decimal integer, Integer.valueOf
			// throws NumberFormatException, which this JSONException catch does not handle, so no
			// dialog is shown and no request is sent.
			int partnerUserId = Integer.valueOf(DataAccessManager
					.getPartenerUserId());
			// The id is put as a number, while the billing and cart-clearing methods put it under
			// "PartnerUserID" as returned.
			user_info.put(Const.USER_PartnerUerId, partnerUserId);
			reg_Value.put("Data", user_info);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
		} catch (JSONException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_GetCartListing,
				Const.baseurl + Const.URL_GetCartListing, reg_Value.toString());
		return mInstanse;
	}

	public CommunicationHandler CallWSForSetCartDetailsForUser(
			JSONArray cartItems) {
		JSONObject reg_Value = new JSONObject();

		JSONObject dataObject = new JSONObject();
		JSONObject user_info = new JSONObject();

		try {
			// The same numeric conversion and exception behaviour as in CallWSForGetCartListing
			// applies here.
			int partnerUserId = Integer.valueOf(DataAccessManager
					.getPartenerUserId());
			user_info.put(Const.USER_PartnerUerId, partnerUserId);
			// cartItems is placed as given under Data.CartItemList, beside Data.User.
			dataObject.put("CartItemList", cartItems);
			// The user object holds only the numeric partner user id under
			// Const.USER_PartnerUerId.
			dataObject.put("User", user_info);
			reg_Value.put("Data", dataObject);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
		} catch (JSONException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_SetCartDetailsForUser,
				Const.baseurl + Const.URL_SetCartDetailsForUser,
				reg_Value.toString());
		return mInstanse;

	}

	/**
	 * checkoutOBJ becomes the whole Data value, so its field layout is defined entirely by the
	 * caller.
	 */
	public CommunicationHandler CallWSForCheckOut(JSONObject checkoutOBJ) {
		JSONObject reg_Value = new JSONObject();

		try {
			reg_Value.put("Data", checkoutOBJ);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
		} catch (JSONException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_Checkout, Const.baseurl + Const.URL_Checkout,
				reg_Value.toString());
		return mInstanse;
	}

	/**
	 * The body carries only the three credential fields, with no Data object.
	 */
	public CommunicationHandler CallWSForGetShippingMethods() {
		JSONObject reg_Value = new JSONObject();

		try {

			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
		} catch (JSONException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_GetShippingMethods,
				Const.baseurl + Const.URL_GetShippingMethods,
				reg_Value.toString());
		return mInstanse;
	}

	/**
	 * PartnerUserId goes at the top level of the body, not inside Data as in the cart and billing
	 * requests.
	 */
	public CommunicationHandler CallWSForGetBorder(String partnerUserId) {
		JSONObject reg_Value = new JSONObject();

		try {
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
			reg_Value.put("PartnerUserId", partnerUserId);
		} catch (JSONException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_GetPartnerBorderV1,
				Const.baseurl + Const.URL_GetPartnerBorderV1,
				reg_Value.toString());
		return mInstanse;
	}

	/**
	 * The body has the same shape as the border request, with PartnerUserId at the top level.
	 */
	public CommunicationHandler CallWSForGetPartenerGraphics(
			String partnerUserId) {
		JSONObject reg_Value = new JSONObject();

		try {
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
			reg_Value.put("PartnerUserId", partnerUserId);

		} catch (JSONException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_GetPartnerGraphicsV1,
				Const.baseurl + Const.URL_GetPartnerGraphicsV1,
				reg_Value.toString());
		return mInstanse;
	}

	/**
	 * Any exception while building the body is swallowed silently, and the request is still sent
	 * with whatever was put.
	 */
	public CommunicationHandler CallWSForGetBillingShippingDetails() {
		JSONObject reg_Value = new JSONObject();
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("PartnerUserID",
					DataAccessManager.getPartenerUserId());

			reg_Value.put("Data", dataObject);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);

		} catch (Exception e) {

		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_GetUserBillingShippingDetails,
				Const.baseurl + Const.URL_GetUserBillingShippingDetails,
				reg_Value.toString());
		return mInstanse;

	}

	/**
	 * Both address objects are placed as given under Data, beside PartnerUserID.
	 */
	public CommunicationHandler CallWSForSetBillingShippingDetails(
			JSONObject shippingAddressObj, JSONObject billingAddressObj) {
		JSONObject reg_Value = new JSONObject();
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("ShippingAddress", shippingAddressObj);
			dataObject.put("BillingAddress", billingAddressObj);
			dataObject.put("PartnerUserID",
					DataAccessManager.getPartenerUserId());

			reg_Value.put("Data", dataObject);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);

		} catch (Exception e) {

		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_SetUserBillingShippingDetails,
				Const.baseurl + Const.URL_SetUserBillingShippingDetails,
				reg_Value.toString());
		return mInstanse;

	}

	/**
	 * The body has the same shape as the billing-details request: Data holds only PartnerUserID.
	 */
	public CommunicationHandler CallWSForClearCart() {
		JSONObject reg_Value = new JSONObject();
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("PartnerUserID",
					DataAccessManager.getPartenerUserId());

			reg_Value.put("Data", dataObject);
			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);

		} catch (Exception e) {

		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_ClearUserCart,
				Const.baseurl + Const.URL_ClearUserCart, reg_Value.toString());
		return mInstanse;

	}

	/**
	 * The body carries only the credentials, as in the shipping-methods request.
	 */
	public CommunicationHandler CallWSForGetFeedbackForm() {
		JSONObject reg_Value = new JSONObject();
		try {

			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);

		} catch (Exception e) {

		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_FEEDBACK_FORM,
				Const.baseurl + Const.URL_FEEDBACK_FORM, reg_Value.toString());
		return mInstanse;

	}

	/**
	 * The caller's object becomes Data; exceptions while building are swallowed and the request is
	 * still sent.
	 */
	public CommunicationHandler CallWSForSubmitFeedbackForm(JSONObject jsonObject) {
		JSONObject reg_Value = new JSONObject();
		try {

			reg_Value.put("ServicePassword", Const.PASSWORD);
			reg_Value.put("ServiceUserId", Const.UserId);
			reg_Value.put("GUID", Const.GUID);
			reg_Value.put("Data", jsonObject);

		} catch (Exception e) {

		}

		showProgress();
		WebserviceHandler.getInstance(this).WebServicePostCall(mContext,
				Const.URL_SAVE_FEEDBACK_FORM,
				Const.baseurl + Const.URL_SAVE_FEEDBACK_FORM, reg_Value.toString());
		return mInstanse;

	}
	/**
	 * The GET query ends with device=a and type, which is appended exactly as given.
	 */
	public CommunicationHandler callWSForGetStockImages(String type) {

		showProgress();
		WebserviceHandler.getInstance(this).WebServiceGetCall(
				mContext,
				Const.URL_STOCK_IMAGES,
				Const.baseurlDotNet + Const.URL_STOCK_IMAGES
						+ "?userId="
						+ DataAccessManager.getPartenerUserId() + "&partnerId="
						+ Const.UserId + "&device=a&type="+type);

		return mInstanse;
	}
	/**
	 * Builds the same query as the stock-image request, against URL_AUDIO.
	 */
	public CommunicationHandler callWSForGetAudio(String type) {

		showProgress();
		WebserviceHandler.getInstance(this).WebServiceGetCall(
				mContext,
				Const.URL_AUDIO,
				Const.baseurlDotNet + Const.URL_AUDIO
						+ "?userId="
						+ DataAccessManager.getPartenerUserId() + "&partnerId="
						+ Const.UserId + "&device=a&type="+type);

		return mInstanse;
	}
	/**
	 * The only query parameter is id, appended exactly as given.
	 */
	public CommunicationHandler callWSForGetZipFile(String Id) {

		showProgress();
		WebserviceHandler.getInstance(this).WebServiceGetCall(
				mContext,
				Const.URL_DOWNLOAD,
				Const.baseurlDotNet + Const.URL_DOWNLOAD
						+ "?id="+ Id);

		return mInstanse;
	}
	/**
	 * Trims the value and then form-encodes it as UTF-8, so " a b " becomes "a+b"; null gives "",
	 * and so does an encoding failure, which is only logged.
	 */
	private String urlEncode(String value) {
		String encodedText = "";

		try {
			encodedText = value != null ? URLEncoder
					.encode(value.trim(), "UTF-8") : "";

		} catch (UnsupportedEncodingException e) {

			Log.e("Exception", e.getLocalizedMessage());
		}

		return encodedText;
	}

	/**
	 * Each method receives the endpoint constant that was passed first to WebserviceHandler, which
	 * lets one listener tell apart concurrent requests.
	 */
	public interface CommunicationHandlerCallBack {
		public void cacheCBwithMethod(String methodName, String response);

		public void failureCBwithMethod(String methodName, String error);

		public void successCBwithMethod(String methodName, String response);
	}

	/*
	 * showToast method used for displaying alert message from handler.
	 */
	public void showToast(final String msg) {
		// The Toast is posted to the main looper, so showToast can be called from any thread.
		Runnable mShowUI = new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		};
		new Handler(Looper.getMainLooper()).post(mShowUI);
	}

	/**
	 * In case of sucess this function calls
	 */
	@Override
	public void onSuccess(String methodName, String response) {
		// Nothing is forwarded, and the dialog is not dismissed, when no callback is set; the log
		// line below prints in either case.
		if (callback != null) {
			if (methodName.equalsIgnoreCase(Const.URL_Authenticate)) {
			} else {
				dismissDialog();
			}
			callback.successCBwithMethod(methodName, response);
		}

		System.out.println("succeesss -> " + methodName);
	}

	/*
	 * Method for handling failure of server request.
	 */
	@Override
	public void onFailure(String methodName, String error) {

		// For URL_SendToken the failure is passed on without a toast; for every other endpoint the
		// error text is also toasted on the application context.
		if (callback != null) {
			dismissDialog();
			if (methodName.equalsIgnoreCase(Const.URL_SendToken)) {
			} else {

				Toast.makeText(SmartApplication.REF_SMART_APPLICATION, error,
						Toast.LENGTH_SHORT).show();

			}
			callback.failureCBwithMethod(methodName, error);
		}

		System.out.println("error -> " + error);
	}

	/*
	 * Method for caching from server request.
	 */
	@Override
	public void onCache(String methodName, String response) {

		// A cached response leaves the dialog showing, so only onSuccess or onFailure dismisses
		// it.
		if (callback != null) {
			callback.cacheCBwithMethod(methodName, response);
		}
	}

	/*
	 * showProgress for displaying progress dialog while sending server request
	 * to server for data
	 */

	public void showProgress() {
		// Any exception while showing is swallowed, so a dialog failure never stops the request
		// that follows.
		try {
			if (mContext != null) {
				// A dialog that already exists is reused and only shown again if it is hidden; the
				// final true makes the new dialog indeterminate.
				if (progress == null) {
					progress = ProgressDialog
							.show(mContext, mContext.getResources().getString(
									R.string.text_please_wait), mContext
									.getResources().getString(
											R.string.string_loading), true);

				} else if (!progress.isShowing()) {
					progress.show();
				}
			}
		} catch (Exception e) {
		}

	}

	public void dismissDialog() {
		// The dialog is dismissed only while it is showing, and the field is cleared after the
		// dismiss so the next showProgress builds a fresh dialog for the current mContext.
		if (mContext != null && progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

}
