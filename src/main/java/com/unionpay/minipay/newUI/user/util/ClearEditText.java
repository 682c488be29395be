/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and contains text, and empties the field when that icon area is tapped. The view registers
 * itself as its own focus listener and text watcher. onFocusChange stores focus in focused, which
 * onTextChanged reads, so edits made while unfocused never show the icon. If other code later
 * calls setOnFocusChangeListener, it replaces this listener and the icon stops tracking focus.
 */
package com.unionpay.minipay.newUI.user.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.unionpay.minipay.app.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    // 是否有焦点
    private boolean focused;

    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 清除图标
    private void initClearIcon() {

        // 左、上、右、下……对应位置，（0，1，2，3）
        clearIcon = getCompoundDrawables()[2];
        // Falls back to the bundled icon when no right drawable was supplied through XML
        // attributes.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.edit_icon_clear_all);
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // fixed here to the icon's natural size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // 设置清除图标隐藏
        setClearIconVisible(false);

        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框文本改变的监听
        addTextChangedListener(this);

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        this.focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (focused) {
            setClearIconVisible(s.length() > 0);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The slot is non-null only while the icon is shown, so taps on a hidden icon do
            // nothing.
            if (getCompoundDrawables()[2] != null) {
                // 点击位置落在清除图标区域内
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                // Only X is tested. With width 400, paddingRight 10 and total right padding 58, a
                // release at x between 342 and 390 counts as a tap on the icon.
                if (isInnerWidth) {
                    // Clearing fires onTextChanged, which hides the icon again while the field is
                    // focused.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);

    }

    protected void setClearIconVisible(boolean visible) {

        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                             right, getCompoundDrawables()[3]);
    }

}
