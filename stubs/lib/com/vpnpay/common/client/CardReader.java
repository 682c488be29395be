package com.vpnpay.common.client;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.unionpay.minipay.newUI.util.HexUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's phone-NFC card library (not available). On the phone it answers where a
 * reader would: the card commands of the gateway's script go to the card tapped on the phone
 * (IsoDep); the reader commands that need the user are handed to the session instead: 7E30 01xx
 * (PIN, data = card number) as outCode 3, 7E30 03xx (confirm, data = UTF-8 text) as outCode 8.
 * A card command with no card tapped (or one taken away) gives outCode 4 and is repeated after the tap. Answers come
 * in ResultBuilder's envelope: 2 error, 6 first request, 7 reply data and status for the gateway.
 */
public class CardReader {
    private static IsoDep card;
    private static String cardNumber;

    public CardReader(int slot) {
    }

    public static boolean isNfcSupported(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /** Takes the card of a tag intent: 0 when it is an ISO-DEP card. */
    public static int readIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = tag == null ? null : IsoDep.get(tag);
        if (isoDep == null) {
            return -1;
        }
        card = isoDep;
        return 0;
    }

    /** Sends the tags seen while the activity is in front to it (onNewIntent). */
    public static void enableReader(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            adapter.enableForegroundDispatch(activity,
                    PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    public static void disableReader(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /** The first request: "CMD", the transaction type (03 load, 04 balance, 05 purchase, 09 transfer), 00, key=value&... */
    public String encodeRequest(String json, int mode) {
        try {
            JSONObject request = new JSONObject(json);
            String tradeType = request.getString("trade_type");
            int type = tradeType.equals("01") ? 5 : tradeType.equals("02") ? 3 : tradeType.equals("03") ? 4 : 9;
            StringBuilder query = new StringBuilder();
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("trade_type")) {
                    query.append(query.length() == 0 ? "" : "&").append(key).append('=').append(request.getString(key));
                }
            }
            byte[] text = query.toString().getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[5 + text.length];
            System.arraycopy("CMD".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 3);
            out[3] = (byte) type;
            System.arraycopy(text, 0, out, 5, text.length);
            return ResultBuilder.buildRequest(6, HexUtil.bytesToHexUpper(out));
        } catch (JSONException e) {
            return ResultBuilder.buildRequest(2, "交易参数错误");
        }
    }

    public String processCardData(String commandHex) {
        byte[] command = HexUtil.hexToBytes(commandHex);
        if (command == null || command.length < 4) {
            return ResultBuilder.buildRequest(2, "指令错误");
        }
        if (command[0] == 0x7E && command[1] == 0x30) {
            String data = command.length > 5 ? new String(command, 5, command.length - 5, StandardCharsets.UTF_8) : "";
            if (command[2] == 0x01) {
                cardNumber = data;
                return ResultBuilder.buildRequest(3, "请输入PIN");
            }
            if (command[2] == 0x03) {
                return ResultBuilder.buildRequest(8, data);
            }
        }
        if (card == null) {
            return ResultBuilder.buildRequest(4, "请刷您的IC卡");
        }
        try {
            if (!card.isConnected()) {
                card.connect();
            }
            return ResultBuilder.buildRequest(7, HexUtil.bytesToHexUpper(card.transceive(command)));
        } catch (IOException e) {
            // the card was taken away: as with none, it is asked for again
            card = null;
            return ResultBuilder.buildRequest(4, "请刷您的IC卡");
        }
    }

    /** The PIN block for the gateway, as the reply to its PIN command. */
    public String processPin(String pinBlockHex) {
        return ResultBuilder.buildRequest(7, pinBlockHex + "9000");
    }

    /** The user confirmed: the reply to the confirm command. */
    public String resetCard() {
        return ResultBuilder.buildRequest(7, "9000");
    }

    /** 2: the number of the card the PIN is for. */
    public String readCard(int item) {
        return cardNumber == null ? ErrorCodeList.ERR_NOTAG : cardNumber;
    }

    /** 1: the electronic cash balance in fen (GET DATA 9F79), status 36864 when read. */
    public String readBalance(int item) {
        String reply = ResultBuilder.getData(processCardData("80CA9F7900"));
        if (reply == null || reply.length() != 22 || !reply.endsWith("9000")) {
            return ResultBuilder.buildRequest(-1, "");
        }
        return ResultBuilder.buildRequest(36864, String.valueOf(Long.parseLong(reply.substring(6, 18))));
    }
}
