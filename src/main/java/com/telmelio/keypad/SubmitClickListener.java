/*
 * On the OK key, builds a PIN block from the typed PIN and the keyboard's prompt digits,
 * RSA-encrypts it with the keyboard's public key, hands the hex ciphertext to the host Transformer
 * and removes the keyboard view. If the key cannot be built or encryption fails, the view is
 * removed and the host is never called.
 */
package com.telmelio.keypad;

import android.view.View;

import java.security.PublicKey;

class SubmitClickListener
        implements View.OnClickListener {
    public SubmitClickListener(SecurityKeyboard pad,String packageName) {
        this.pad=pad;
        this.packageName=packageName;
    }

    String packageName;
    final SecurityKeyboard pad;

    public void onClick(View view) {
        int id=view.getId();
        if (id == pad.getResources().getIdentifier("digitkeypad_ok", "id", packageName)){
            // The length is taken before padding, so the block records the real PIN length:
            // "123456" becomes "123456FFFFFFFF" and then pinBlock "06123456FFFFFFFF".
            int length=pad.input.length();
            // pad the entered PIN with 'F' up to 14 digits
            for (int i = length; i < 14; i++) {
                pad.input = (new StringBuilder(pad.input)).append("F").toString();
            }
            // PIN field: "0", PIN length, padded PIN
            String pinBlock = (new StringBuilder("0"))
                    .append(String.valueOf(length))
                    .append(pad.input)
                    .toString();
            // account field: "0000" and the last 12 digits before the check digit
            String digitsOnly =pad.prompt.replace("F","");
            int endIndex = digitsOnly.length() - 1;
            // Drops the last digit, then keeps the 12 before it: "6222021234567890123" gives
            // "123456789012" and panBlock "0000123456789012".
            String withoutCheckDigit = digitsOnly.substring(0, endIndex);
            int from = withoutCheckDigit.length() - 12;
            int to = withoutCheckDigit.length();
            String lastTwelve = withoutCheckDigit.substring(from, to);
            String panBlock = (new StringBuilder("0000")).append(lastTwelve).toString();
            String xored = "";
            // XOR both fields digit by digit
            for (int i = 0; i < 16; i++) {
                String pinNibble = pinBlock.substring(i, i + 1);
                String panNibble = panBlock.substring(i, i + 1);
                int xor=Integer.parseInt(pinNibble, 16) ^ Integer.parseInt(panNibble, 16);
                byte xorBytes[]=SecurityKeyboard.intToBytes(xor);
                byte lowByte[]=new byte[1];
                // Index 3 of intToBytes' result is the byte that holds the XOR value.
                lowByte[0]=xorBytes[3];
                String xorHex=SecurityKeyboard.bytesToHex(lowByte,0,1);
                xored = (new StringBuilder(xored)).append(xorHex).toString();
            }
            // The 6 subtracted covers "0002" and "00", so with a random part of exactly that many
            // characters the block is as long as publicKeyHex.
            String padding = (new StringBuilder("0002")).append(pad.randomHexString(pad.publicKeyHex.length() - 6 - xored.length())).toString();
            String encryptBlock = (new StringBuilder(padding)).append("00").append(xored).toString();
            PublicKey publickey;
            try {
                // The public exponent is passed as the decimal text "65537".
                publickey=SecurityKeyboard.createPublicKey(pad.publicKeyHex,"65537");
            }catch (Exception e){
                pad.windowManager.removeView(pad.keyboardView);
                return;
            }
            if (null==publickey){
                pad.windowManager.removeView(pad.keyboardView);
                return;
            }

            byte encrypted[]=null;
            try {
                encrypted = SecurityKeyboard.rsaEncrypt(encryptBlock, publickey,false);
            }catch (Exception e){
                e.printStackTrace();
                pad.windowManager.removeView(pad.keyboardView);
                return;
            }

            if (encrypted==null){
                pad.windowManager.removeView(pad.keyboardView);
                return;
            }
            String encryptedHex=SecurityKeyboard.bytesToHex(encrypted,0,encrypted.length);
            // The hex string is sent to the host, and transform's return value is not used; the
            // view is removed only after transform returns.
            pad.host.transform(encryptedHex);
            pad.windowManager.removeView(pad.keyboardView);

        }
    }
}
