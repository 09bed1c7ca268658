/*
 * Holds the backend's base addresses, built from SERVER so that one change moves them all. It also
 * holds the names of the server methods and a few mutable static values shared by the screens. The
 * callbacks' method argument is compared with the URL_ names, as CheckOutActivity does with the
 * billing and shipping pair.
 */
package com.zalmevik.android.communicationhandler;

import android.content.Context;
import android.widget.Toast;

/**
 * Settings of the backend and values shared by the screens.
 * The backend runs on this machine (stubs/server), at the port below.
 */
public class Const {

	public static final int SERVER_PORT = 8765;
	private static final String SERVER = "http://localhost:" + SERVER_PORT;

	public static final String baseurl = SERVER + "/api/";
	public static final String baseurlDotNet = SERVER + "/net/";
	public static final String baseurlForFileUpload = SERVER + "/upload/";

	public static final String PASSWORD = "service-password";
	public static final String UserId = "1";
	public static final String GUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Screens compare callback method names with these using equalsIgnoreCase, so each must stay
	 * distinct ignoring case.
	 */
	public static final String URL_Authenticate = "Authenticate";
	public static final String URL_FACEBOOK_LOGIN = "FacebookLogin";
	public static final String URL_GOOGLE_LOGIN = "GoogleLogin";
	public static final String URL_REGISTER = "Register";
	public static final String URL_ResetPassword = "ResetPassword";
	public static final String URL_SendToken = "SendToken";
	public static final String URL_GetPushNotification = "GetPushNotification";
	public static final String URL_ClaimQRCode = "ClaimQRCode";
	public static final String URL_DOWNLOAD = "Download";
	public static final String URL_GetProductList = "GetProductList";
	public static final String URL_GetCartListing = "GetCartListing";
	public static final String URL_SetCartDetailsForUser = "SetCartDetailsForUser";
	public static final String URL_ClearUserCart = "ClearUserCart";
	public static final String URL_GetUserBillingShippingDetails = "GetUserBillingShippingDetails";
	public static final String URL_SetUserBillingShippingDetails = "SetUserBillingShippingDetails";
	public static final String URL_GetShippingMethods = "GetShippingMethods";
	public static final String URL_Checkout = "Checkout";
	public static final String URL_GetPartnerBorderV1 = "GetPartnerBorderV1";
	public static final String URL_GetPartnerGraphicsV1 = "GetPartnerGraphicsV1";
	public static final String URL_GetEditDetail = "GetEditDetail";
	public static final String URL_RESTORE = "Restore";
	public static final String URL_FILE_UPLOAD_REST = "FileUpload";
	public static final String URL_FEEDBACK_FORM = "FeedbackForm";
	public static final String URL_SAVE_FEEDBACK_FORM = "SaveFeedbackForm";
	public static final String URL_STOCK_IMAGES = "StockImages";
	public static final String URL_AUDIO = "Audio";
	public static final String URL_SHARE_OBJECT = "ShareObject";

	public static final String USER_PartnerUerId = "PartnerUserID";

	public static final String MEDIA_IMAGE = "1";
	public static final String MEDIA_VIDEO = "2";

	public static final String DIR_MY_ALBUMS = "MyAlbums";
	public static final String DIR_MY_Collage = "MyCollage";

	/**
	 * Mutable and static, these are shared by every screen in the process, start from these values
	 * only when the process starts, and are not saved with any activity's state.
	 */
	public static boolean ISCOLLAGE = false;
	public static boolean ISMYALBUM = false;
	public static int POSITION = 0;

	public static final int REQUEST_CODE_TAKE_PICTURE = 10001;

	/** Payment gateway (the stand-in in stubs/server); the keys are placeholders. */
	public static final String PaymentUrl = SERVER + "/gateway/";
	public static final String PaymentCallBack = SERVER + "/";
	public static final String PaymentProfileId = "placeholder-profile";
	public static final String PaymentAccessKey = "placeholder-access-key";
	public static final String PaymentSecretKey = "placeholder-secret-key";

	/**
	 * Shows a short toast; like any Toast, it must be called on the main thread.
	 */
	public static void displayMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
