/* Stand-in for Mobilians' carrier-billing library base activity (kr.co.mobilians.MopLib.MopPayment): a member check answers
 * "returning user" ("0000") and every charge is declined ("9999"), so carrier billing never pays. */
package kr.co.mobilians.MopLib;

import android.app.Activity;

public class MopPayment extends Activity {
	private String resultMsg = "";

	public String checkMop(String mopAppId, String phoneNo, String mnoName, boolean isRealServer) {
		resultMsg = "";
		return "0000";
	}

	public String sendPayMopA(String mopAppId, String phoneNo, String mnoName, String price, String ssn, String productName, String s1,
			String email, String s2, String s3, String s4, boolean isRealServer) {
		return decline();
	}

	public String sendPayMopB(String mopAppId, String phoneNo, String mnoName, String price, String ssn, String productName, String s1,
			String email, String s2, String s3, String s4, boolean isRealServer) {
		return decline();
	}

	private String decline() {
		resultMsg = "Declined";
		onPaymentFailMop("9999", resultMsg);
		return "9999";
	}

	public String getResultMsg() {
		return resultMsg;
	}

	protected void onPaymentSuccessMop(String code, String trxId) {
	}

	protected void onPaymentFailMop(String code, String msg) {
	}

	public String getKorPhoneNumber() {
		return null;
	}

	public String getMnoName() {
		return null;
	}
}
