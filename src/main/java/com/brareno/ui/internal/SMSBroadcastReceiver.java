package com.brareno.ui.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the 6-digit code of an incoming SMS (the adult-verification code) for the verification page,
 * which reads it and sets it back to "".
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	public static String receivedSMS = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (msgs == null)
			return;
		for (SmsMessage msg : msgs) {
			Matcher m = Pattern.compile("\\d{6}").matcher(String.valueOf(msg.getMessageBody()));
			if (m.find())
				receivedSMS = m.group();
		}
	}
}
