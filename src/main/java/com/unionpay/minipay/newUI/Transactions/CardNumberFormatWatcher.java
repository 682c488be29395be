/*
 * Reformats a card-number EditText into groups of four digits separated by spaces as the user
 * types. beforeTextChanged records the old length and space count and clears the digits buffer.
 * onTextChanged copies the new text into the buffer and decides whether to reformat.
 * afterTextChanged strips the spaces, reinserts them, writes the text back and restores the
 * cursor.
 */
package com.unionpay.minipay.newUI.Transactions;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

class CardNumberFormatWatcher implements TextWatcher {

	private char[] chars;
	private StringBuffer digits; // 用来存放改变后的值
	int newLength; // 用来存放改变后的值的长度
	int cursorPos; // 用来记住光标所在位置
	int prevLength; // 用来存放改变之前的长度
	/**
	 * Set by onTextChanged. It also stops recursion: the nested onTextChanged caused by setText
	 * sees it true and resets it to false, so the nested afterTextChanged does nothing.
	 */
	boolean pendingFormat; // 用于判断是否已改变 text
	int spaceCount;

	final TransactionTransferActivity activity;

	private final EditText editText;

	CardNumberFormatWatcher(TransactionTransferActivity activity,
			EditText editText) {
		this.activity = activity;
		this.editText = editText;
		newLength = 0;
		prevLength = 0;
		pendingFormat = false; // 设置为未更改
		cursorPos = 0;
		digits = new StringBuffer();
		spaceCount = 0;
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (pendingFormat) {

			this.cursorPos = this.editText.getSelectionEnd();

			// 将空格剔除掉
			for (int i = 0; i < this.digits.length(); i++) {
				if (this.digits.charAt(i) == ' ') {
					this.digits.deleteCharAt(i);
					i--;
				}
			}
			// 加上空格
			int tempSpaceCount = 0;
			for (int i = 0; i < this.digits.length(); i++) {
				// Indexes are checked against the growing buffer, so 1234567890123456 becomes
				// "1234 5678 9012 3456"; a fifth space appears only after more than 19 digits.
				if (i == 4 || i == 9 || i == 14 || i == 19) {
					this.digits.insert(i, ' ');
					tempSpaceCount++;
				}
			}
			// The cursor moves right by the number of added spaces; for example, typing the fifth
			// digit adds one space and shifts the cursor by one. When spaces are removed, the
			// cursor is not moved back.
			if (tempSpaceCount > spaceCount) {
				this.cursorPos = this.cursorPos + tempSpaceCount - spaceCount;
			}

			this.chars = new char[digits.length()];
			this.digits.getChars(0, this.digits.length(), this.chars, 0);

			String str = this.digits.toString();

			if (this.cursorPos > str.length()) {
				this.cursorPos = str.length();
			} else if (this.cursorPos < 0) {
				this.cursorPos = 0;
			}

			this.editText.setText(str);
			Editable etable = this.editText.getText();
			Selection.setSelection(etable, this.cursorPos);

			pendingFormat = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		this.prevLength = s.length();
		if (this.digits.length() > 0)
			this.digits.delete(0, this.digits.length());

		this.spaceCount = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ') {
				spaceCount++;
			}
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.newLength = s.length();
		this.digits.append(s.toString());

		// Text of three characters or fewer, or an edit that leaves the length unchanged, is never
		// reformatted.
		if (this.newLength != this.prevLength && this.newLength > 3
				&& !this.pendingFormat) {
			this.pendingFormat = true;

		} else {
			this.pendingFormat = false;
		}

	}
}
