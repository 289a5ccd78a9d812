package com.calmera.anycurrencyconverter.ui.fragments.Callback;

import java.math.BigDecimal;

/**
 * Events of the custom keyboard.
 */
public interface KeyboardCurrencyCallBack {

    /**
     * The evaluated value of the typed expression.
     */
    void onChangeValue(BigDecimal newValue);

    void onCameraStart();

    void onEndEditing();
}
