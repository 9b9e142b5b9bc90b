/*
 * Pulls a one-time code out of incoming SMS and hands it to one listener. Each PDU is decoded and
 * parsed on its own, so a message split over several PDUs gives one parse attempt per part. A
 * parse failure is logged and that part skipped. Errors reading the PDU array are dropped
 * silently.
 */
package com.brarano.avmessage.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class OTPReceiver extends BroadcastReceiver {
    private OnSmsReceivedListener listener = null;
    @Override
    public void onReceive(Context context, Intent intent) {

        String code="";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Object[] objArray = (Object[]) bundle.get("pdus");
                for (int i = 0; i < objArray.length; i++) {
                    SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) objArray[i]);
                    String sender = smsMsg.getDisplayOriginatingAddress();
                    String messageBody = smsMsg.getDisplayMessageBody();
                    try{
                        code = getVerificationCode(messageBody);
                        if(listener != null){
                            listener.onSmsReceived(code);
                        }
                    }catch (Exception e){
                        Log.e("OTPReceiver", "Exception:"+e.getLocalizedMessage());
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    public interface OnSmsReceivedListener{
        void onSmsReceived(String otp);
    }

    public void setOnSmsReceivedListener(Context context){
        // Casts the context, so it must implement OnSmsReceivedListener; this replaces any earlier
        // listener.
        listener = (OnSmsReceivedListener) context;
    }

    // The code is the text after the first ':' of the message
    private String getVerificationCode(String message) {
        String SMS_DELIM = ":";

        // Returns the piece between the first and second ':', trimmed: "Code: 4821" gives "4821"
        // and "A:B:C" gives "B". With no ':', index 1 is out of range and the caller's catch logs
        // it.
        String[] smsSplit = message.split(SMS_DELIM);
        String code = smsSplit[1].trim().toString();
        return code;
    }
}
