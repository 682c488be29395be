/*
 * Handles taps on the digit and clear keys of a SecurityKeyboard and keeps the typed input in the
 * keyboard's own fields. A digit key appends the value held in digitMapping at that key's index,
 * the clear key drops the last character, and then the password field and the OK button are
 * refreshed from the new input. Each view id is looked up by resource name with getIdentifier
 * against packageName on every click. The listener reads and writes the keyboard's input,
 * maxLength, digitMapping, passwordField and okButton fields directly, so they must be set before
 * the first tap.
 */
package com.telmelio.keypad;

import android.view.View;

class DigitClickListener implements View.OnClickListener{

    /**
     * Shared keyboard whose input string this listener changes in place.
     */
    final SecurityKeyboard pad;
    /**
     * Package searched when resource names such as digitkeypad_1 are turned into ids.
     */
    String packageName;
    public DigitClickListener(SecurityKeyboard pad,String packageName){
        this.pad=pad;
        this.packageName=packageName;
    }

    @Override
    public void onClick(View view) {
        // The id is compared with one resolved key after another until one matches; an id that
        // matches none still reaches the refresh at the end.
        int id=view.getId();
        if(id == pad.getResources().getIdentifier("digitkeypad_1", "id", packageName)) {
            // At the limit the method returns at once, so the field and the OK button are not
            // refreshed; equality is the only test, so input already longer than maxLength would
            // still grow.
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            // The appended text is digitMapping[1] and not the digit printed on the key: if
            // digitMapping[1] is 7, pressing this key adds "7".
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[1])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_2", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[2])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_3", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[3])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_4", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[4])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_5", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[5])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_6", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[6])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_7", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[7])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_8", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[8])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_9", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[9])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_0", "id", packageName)) {
            if (pad.input.length() == pad.maxLength)
                return;
            SecurityKeyboard keypad  = pad;
            String current = keypad.input;
            keypad.input = (new StringBuilder(current)).append(String.valueOf(pad.digitMapping[0])).toString();
        }else if(id == pad.getResources().getIdentifier("digitkeypad_c", "id", packageName)) {
            if (pad.input.length() > 0)
                pad.input = pad.input.substring(0, pad.input.length() - 1);
        }


        // Runs after every key that did not return early, so the field always shows the full
        // input.
        pad.passwordField.setText(pad.input);
        // Moves the cursor to the end of the text, so the next digit appears after the last one.
        pad.passwordField.setSelection(pad.input != null ? pad.input.length() : 0);
        // OK is enabled only while something has been typed; clearing the last digit disables it
        // and switches it to the keyboard_grey_c drawable.
        if (pad.input.length() > 0) {
            pad.okButton.setEnabled(true);
           pad.okButton.setBackground(pad.getResources().getDrawable(pad.getResources().getIdentifier("keyboard_grey", "drawable", packageName)));
        }
        else {
            pad.okButton.setEnabled(false);
            pad.okButton.setBackground(pad.getResources().getDrawable(pad.getResources().getIdentifier("keyboard_grey_c", "drawable", packageName)));
        }


    }
}
