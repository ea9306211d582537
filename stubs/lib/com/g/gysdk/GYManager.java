// Stand-in for the one-key login SDK com.g.gysdk (not served by any registry): gives this install a
// gyuid and answers pre-login and login for the phone number the device reports, so that the app's
// one-key login runs end to end against the stand-in server.
//   init(context): the gyuid is kept in the app's SharedPreferences "gysdk" (made once per install) and
//       delivered to the app's GyMessageReceiver by two broadcasts ("init", then "gyuid").
//   ePreLogin: the number is TelephonyManager.getLine1Number() (digits only, a leading 86 of a 13-digit
//       number dropped). None -> onFailed, msg {"errorCode":"-20202","errorMsg":...}; else onSuccess,
//       msg {"number":"138****5678","operatorType":"CM"|"CU"|"CT"|"UNKNOWN"} (from the SIM's MCC+MNC),
//       and isPreLoginResultValid() is true until cancelELogin().
//   eAccountLogin: no valid pre-login -> onFailed, msg {"errorCode":"-20303",...}; else onSuccess,
//       msg {"data":{"token":TOKEN}}, getGyuid() the install's gyuid, where TOKEN is Base64 URL-safe
//       without padding of the UTF-8 text "gysdk:" + gyuid + ":" + number (the server reads it back).
//       There is no authorisation page: the login answers at once.
// Without init() first, ePreLogin fails with errorCode "-20101". Callbacks are posted on the main looper.
package com.g.gysdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.g.gysdk.cta.ELoginThemeConfig;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GYManager {
    private static final GYManager INSTANCE = new GYManager();

    private static final String PREFS_NAME = "gysdk";
    private static final String KEY_GYUID = "gyuid";

    private Context context;
    private String gyuid;
    /** The number of the last successful pre-login; null when there is no valid pre-login. */
    private String preLoginNumber;

    private GYManager() {
    }

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences sp = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = sp.getString(KEY_GYUID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_GYUID, uid).apply();
        }
        gyuid = uid;

        Intent initMessage = message(GyMessageReceiver.TYPE_INIT);
        initMessage.putExtra(GyMessageReceiver.EXTRA_SUCCESS, true);
        this.context.sendBroadcast(initMessage);
        Intent uidMessage = message(GyMessageReceiver.TYPE_GYUID);
        uidMessage.putExtra(GyMessageReceiver.EXTRA_GYUID, gyuid);
        this.context.sendBroadcast(uidMessage);
    }

    private Intent message(String type) {
        Intent intent = new Intent(GyMessageReceiver.ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GyMessageReceiver.EXTRA_TYPE, type);
        return intent;
    }

    public boolean isPreLoginResultValid() {
        return preLoginNumber != null;
    }

    /** timeout is the caller's limit in ms; the answer comes from the device at once. */
    public void ePreLogin(int timeout, GyCallBack callBack) {
        if (context == null) {
            post(callBack, false, "{\"errorCode\":\"-20101\",\"errorMsg\":\"sdk not initialized\"}");
            return;
        }
        String number = phoneNumber();
        if (number == null) {
            preLoginNumber = null;
            post(callBack, false, "{\"errorCode\":\"-20202\",\"errorMsg\":\"no phone number on this device\"}");
            return;
        }
        preLoginNumber = number;
        String masked = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        post(callBack, true, "{\"number\":\"" + masked + "\",\"operatorType\":\"" + operatorType() + "\"}");
    }

    public void eAccountLogin(ELoginThemeConfig config, GyCallBack callBack) {
        if (preLoginNumber == null) {
            post(callBack, false, "{\"errorCode\":\"-20303\",\"errorMsg\":\"no valid pre-login\"}");
            return;
        }
        byte[] plain = ("gysdk:" + gyuid + ":" + preLoginNumber).getBytes(StandardCharsets.UTF_8);
        String token = Base64.encodeToString(plain, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        post(callBack, true, "{\"data\":{\"token\":\"" + token + "\"}}");
    }

    /** No loading indicator is shown (there is no authorisation page), so there is nothing to stop. */
    public void stopLoading() {
    }

    /** No authorisation page is opened, so there is nothing to close. */
    public void finishAuthActivity() {
    }

    /** Ends the one-key session: the pre-login result is no longer valid. */
    public void cancelELogin() {
        preLoginNumber = null;
    }

    /** The device's own number, digits only and without the 86 prefix; null when it has none. */
    private String phoneNumber() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1;
        try {
            line1 = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            line1 = null;
        }
        if (line1 == null) {
            return null;
        }
        String digits = line1.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits.length() < 7 ? null : digits;
    }

    /** China Mobile / Unicom / Telecom from the SIM's MCC+MNC. */
    private String operatorType() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm == null ? null : tm.getSimOperator();
        if (simOperator == null) {
            return "UNKNOWN";
        }
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "CM";
            case "46001":
            case "46006":
            case "46009":
                return "CU";
            case "46003":
            case "46005":
            case "46011":
                return "CT";
            default:
                return "UNKNOWN";
        }
    }

    private void post(GyCallBack callBack, boolean success, String msg) {
        GYResponse response = new GYResponse(success, gyuid, msg);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                callBack.onSuccess(response);
            } else {
                callBack.onFailed(response);
            }
        });
    }
}
