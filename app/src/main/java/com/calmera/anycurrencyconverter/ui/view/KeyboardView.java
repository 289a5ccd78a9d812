/*
 * Turns digit, operator, point, clear and close taps into an arithmetic expression string, shows
 * it, and reports its computed value to a KeyboardCurrencyCallBack. Each input handler edits the
 * shared value field, refreshes the text view through updateTextViewValue, and usually calls
 * sendKeyboardCallBack. That method drops a trailing operator and passes the rest to
 * PolishNotation.calculateExpression. Touches are also tracked here, including those that begin
 * over child buttons, so that a downward drag reports onSwipedDown. The listeners must be set
 * before use: keyboardCallBack is checked for null, but swipeCallback is called directly.
 */
package com.calmera.anycurrencyconverter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmera.anycurrencyconverter.R;
import com.calmera.anycurrencyconverter.ui.fragments.Callback.KeyboardCurrencyCallBack;
import com.calmera.anycurrencyconverter.utils.PolishNotation;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Custom keyboard for main converter layout
 */

public class KeyboardView extends LinearLayout {

    /**
     * Symbols appended to value; the operator and point symbols are also matched with lastIndexOf
     * to find the last operator or point in the expression.
     */
    public static final String ONE_BUTTON_SYMBOL = "1",
                               TWO_BUTTON_SYMBOL = "2",
                               THREE_BUTTON_SYMBOL = "3",
                               FOUR_BUTTON_SYMBOL = "4",
                               FIVE_BUTTON_SYMBOL = "5",
                               SIX_BUTTON_SYMBOL = "6",
                               SEVEN_BUTTON_SYMBOL = "7",
                               EIGHT_BUTTON_SYMBOL = "8",
                               NINE_BUTTON_SYMBOL = "9",
                               ZERO_BUTTON_SYMBOL = "0",
                               MULTIPLY_BUTTON_SYMBOL = "*",
                               DIVIDE_BUTTON_SYMBOL = "/",
                               PLUS_BUTTON_SYMBOL = "+",
                               MINUS_BUTTON_SYMBOL = "-",
                               POINT_BUTTON_SYMBOL = ".";

    /**
     * Digit characters used to test whether the last character of value is a number before an
     * operator or point may follow it.
     */
    private static final String[] decimalNumbers = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    /**
     * Receives computed results, camera start and end-of-editing events; each use checks it for
     * null.
     */
    private KeyboardCurrencyCallBack keyboardCallBack;
    private KeyboardSwipeListener swipeCallback;

    private Button
        oneButton = null,
        twoButton = null,
        threeButton = null,
        fourButton = null,
        fiveButton = null,
        sixButton = null,
        sevenButton = null,
        eightButton = null,
        nineButton = null,
        zeroButton = null;
    private ImageView cameraButton = null,
    plusButton = null, minusButton = null, divideButton = null, multiplyButton = null;
    private TextView keyboardTextView = null;

    /**
     * Expression typed so far, such as "12.5*3"; empty means nothing typed and is shown as "0".
     */
    private String value = new String();

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public interface KeyboardSwipeListener{
        void onSwipedDown();
    }

    public void setKeyboardCallBack(KeyboardCurrencyCallBack keyboardCallBack) {
        this.keyboardCallBack = keyboardCallBack;
    }

    /**
     * Inflates the layout into this view and wires every key, so it must run before any handler or
     * findViewById result is used; all three constructors call it.
     */
    public void init() {

        setBackgroundResource(R.drawable.main_keyboard_background);

        // Attaches custom_keyboard as children of this LinearLayout; the findViewById calls below
        // depend on this having run first.
        inflate(getContext(), R.layout.custom_keyboard, this);

        keyboardTextView = (TextView) findViewById(R.id.keyboardTextView);

        oneButton = (Button) findViewById(R.id.button1);
        oneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(ONE_BUTTON_SYMBOL);
            }
        });

        twoButton = (Button) findViewById(R.id.button2);
        twoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(TWO_BUTTON_SYMBOL);
            }
        });

        threeButton = (Button) findViewById(R.id.button3);
        threeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(THREE_BUTTON_SYMBOL);
            }
        });

        fourButton = (Button) findViewById(R.id.button4);
        fourButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(FOUR_BUTTON_SYMBOL);
            }
        });

        fiveButton = (Button) findViewById(R.id.button5);
        fiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(FIVE_BUTTON_SYMBOL);
            }
        });

        sixButton = (Button) findViewById(R.id.button6);
        sixButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(SIX_BUTTON_SYMBOL);
            }
        });

        sevenButton = (Button) findViewById(R.id.button7);
        sevenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(SEVEN_BUTTON_SYMBOL);
            }
        });

        eightButton = (Button) findViewById(R.id.button8);
        eightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(EIGHT_BUTTON_SYMBOL);
            }
        });

        nineButton = (Button) findViewById(R.id.button9);
        nineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(NINE_BUTTON_SYMBOL);
            }
        });

        zeroButton = (Button) findViewById(R.id.button0);
        zeroButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pressedNumber(ZERO_BUTTON_SYMBOL);
            }
        });

        cameraButton = (ImageView) findViewById(R.id.buttonCamera);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startCamera();
            }
        });

        plusButton = (ImageView) findViewById(R.id.buttonPlus);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedSymbol(PLUS_BUTTON_SYMBOL);
            }
        });

        minusButton = (ImageView) findViewById(R.id.buttonMinus);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedSymbol(MINUS_BUTTON_SYMBOL);
            }
        });

        divideButton = (ImageView) findViewById(R.id.buttonDivide);
        divideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedSymbol(DIVIDE_BUTTON_SYMBOL);
            }
        });

        multiplyButton = (ImageView) findViewById(R.id.buttonMultiply);
        multiplyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedSymbol(MULTIPLY_BUTTON_SYMBOL);
            }
        });

        Button pointButton = (Button) findViewById(R.id.buttonPoint);
        pointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedPoint();
            }
        });

        // Short tap deletes one character and long tap empties the expression; both refresh the
        // display and report the new result.
        ImageView clearButton = (ImageView) findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //if value empty, it's mean that we don't have more digits to clear
                if(!value.isEmpty()) {
                    value = value.substring(0, value.length() - 1);
                }
                updateTextViewValue();
                sendKeyboardCallBack();
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire and
        // delete one more character.
        clearButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                value = new String();
                updateTextViewValue();
                sendKeyboardCallBack();
                return true;
            }
        });

        // Only signals the callback; hiding the keyboard is left to whoever receives onEndEditing.
        ImageView closeButton = (ImageView) findViewById(R.id.hideKeyboardButton);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(keyboardCallBack != null) {
                    keyboardCallBack.onEndEditing();
                }
            }
        });

    }

    //Обрабатываем вертикальный свайп
    private static final int MIN_DISTANCE = 25; //минимальная дистанция до того как мы решим что это свайп

    /**
     * Y positions of the last press and release, kept between events so the release can measure
     * the drag.
     */
    private float downY, upY;

    //NOTE: we wait result of onInterceptTouchEvent, but parent view also will be notify about this event
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Feeds every gesture to the swipe tracker, even one that starts on a child button, then
        // returns the default intercept decision so the buttons still receive their clicks.
        onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning true on press keeps the later ACTION_UP flowing to this view.
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upY = event.getY();
                // Screen Y grows downward, so a drag from 100 to 140 gives deltaY -40; its
                // magnitude exceeds MIN_DISTANCE and the sign marks a downward swipe.
                float deltaY = downY - upY;

                // Detect swipe down
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    if (deltaY < 0) {
                        // A swipe down returns false; an upward drag or one within MIN_DISTANCE
                        // returns true.
                        swipeCallback.onSwipedDown();
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Appends one digit with two rules: a lone "0" is replaced rather than extended, and a "0"
     * right after "/" is ignored. For example "0" then "5" gives "5", and "8/" then "0" stays
     * "8/".
     */
    private void pressedNumber(String pressedNumber) {

        if (value.equalsIgnoreCase("0")) {
            value = new String();
        }
        // Zero on empty input falls to the else branch, so the first zero can still be typed.
        if (!value.isEmpty() && pressedNumber.equalsIgnoreCase("0")) {
            if (!value.substring(value.length() - 1).equalsIgnoreCase("/")) {
                value += pressedNumber;
            }
        } else {
            value += pressedNumber;
        }

        updateTextViewValue();
        sendKeyboardCallBack();
    }

    /**
     * An operator is appended only after a digit, so "12+" then "-" stays "12+", and "1." then "*"
     * is ignored. No result is sent, since a trailing operator would be stripped anyway.
     */
    private void pressedSymbol(String pressedSymbol) {

        if (!value.isEmpty()) {
            String lastItem = value.substring(value.length() - 1);
            if (Arrays.asList(decimalNumbers).contains(lastItem)) {
                value += pressedSymbol;
            }

            updateTextViewValue();
        }
    }

    /**
     * Adds a point only when the current number has none. Empty input becomes "0.".
     */
    private void pressedPoint() {

        if (!value.isEmpty()) {
            int lastPointIndex = value.lastIndexOf(POINT_BUTTON_SYMBOL);
            int lastSymbolIndex = getLastSymbolIndex(value);
            String lastItem = value.substring(value.length() - 1);

            // Allowed when no point exists or an operator comes after the last point: "1.5+2" has
            // its point at 1 and "+" at 3, so it becomes "1.5+2."; "1.5" stays unchanged.
            if( Arrays.asList(decimalNumbers).contains(lastItem)
                        && (lastPointIndex == -1 ||
                            lastSymbolIndex > lastPointIndex ) ) {
                value += POINT_BUTTON_SYMBOL;
            }

        } else {
            value = "0.";
        }

        updateTextViewValue();
    }

    /**
     * Shows "0" for an empty expression so the display is never blank.
     */
    private void updateTextViewValue() {
        if (value.isEmpty()) {
            keyboardTextView.setText("0");
        } else {
            keyboardTextView.setText(value);
        }
    }

    /**
     * Works out the number to report: an empty value sends "0", and a trailing operator is cut
     * off, so "12+" is calculated as "12".
     */
    private void sendKeyboardCallBack() {
        if (keyboardCallBack != null) {

            String expression = "0";
            if (!value.isEmpty()) {
                if (getLastSymbolIndex(value) == value.length() - 1) {
                    //NOTE: don't send to calculator string with last symbol (it's looks like: + * / -)
                    expression = value.substring(0, value.length() - 1);
                } else {
                    expression = new String(value);
                }

            } else {
                // An empty value is stored as "0" here; the next digit replaces it through the
                // lone-zero rule in pressedNumber.
                value = "0";
            }

            // Every path through this method assigns expression a non-empty string before it
            // reaches the calculator.
            BigDecimal calculateResult = PolishNotation.calculateExpression(expression);
            Log.v("PolishNotation result", calculateResult.toString());
            keyboardCallBack.onChangeValue(calculateResult);
        }
    }

    private void startCamera() {
        if (keyboardCallBack != null) {
            keyboardCallBack.onCameraStart();
        }
    }

    /**
     * Returns the largest index of any of + - * /, or -1 when there is none; for "3*4-2" the "-"
     * at 3 beats the "*" at 1.
     */
    private int getLastSymbolIndex(String value) {
        int lastSymbolIndex = value.lastIndexOf(PLUS_BUTTON_SYMBOL);
        if(lastSymbolIndex < value.lastIndexOf(MINUS_BUTTON_SYMBOL)) {
            lastSymbolIndex = value.lastIndexOf(MINUS_BUTTON_SYMBOL);
        }
        if(lastSymbolIndex < value.lastIndexOf(MULTIPLY_BUTTON_SYMBOL)) {
            lastSymbolIndex = value.lastIndexOf(MULTIPLY_BUTTON_SYMBOL);
        }
        if(lastSymbolIndex < value.lastIndexOf(DIVIDE_BUTTON_SYMBOL)) {
            lastSymbolIndex = value.lastIndexOf(DIVIDE_BUTTON_SYMBOL);
        }

        return lastSymbolIndex;
    }

    /**
     * Clears the expression and display without notifying the callback, so the last reported
     * result stays in place.
     */
    public void prepareToShow() {
        value = new String();
        updateTextViewValue();
    }

    public void setValue(String newValue) {
        // Commas become points, so "1,5" is stored as "1.5", which the point and calculation logic
        // expect.
        this.value = newValue.contains(",") ? newValue.replace(',', '.') : newValue;
        updateTextViewValue();
        sendKeyboardCallBack();
    }

    /**
     * Must be set before the first vertical drag, since onTouchEvent calls it without a null
     * check.
     */
    public void setSwipeCallbackListener(KeyboardSwipeListener swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

}
