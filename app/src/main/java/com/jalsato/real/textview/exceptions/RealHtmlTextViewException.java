package com.jalsato.real.textview.exceptions;

/**
 * Custom exeption class when image URL is invalid
 */
public class RealHtmlTextViewException extends RuntimeException {

    /**
     * Unchecked, so parseUrl can throw it out of getDrawable without a throws clause.
     */
    public RealHtmlTextViewException(final String message){
        super(message);
    }
}
