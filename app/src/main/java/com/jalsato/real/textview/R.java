package com.jalsato.real.textview;

public final class R {
    public static final class attr {
        public static final int autoEnabled = 0x7f010149;
        public static final int font = 0x7f010148;
        public static final int precision = 0x7f010147;
        public static final int fontifyStyle = 0x7f01014a;
        public static final int minTextSize = 0x7f010146;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020179;
    }
    public static final class string {
        public static final int app_name = 0x7f0a006c;
    }
    public static final class styleable {
        /** Attributes that can be used with a RealTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RealTextView_autoEnabled com.jalsato.real.textview:autoEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #RealTextView_font com.jalsato.real.textview:font}</code></td><td></td></tr>
           <tr><td><code>{@link #RealTextView_minTextSize com.jalsato.real.textview:minTextSize}</code></td><td></td></tr>
           <tr><td><code>{@link #RealTextView_precision com.jalsato.real.textview:precision}</code></td><td></td></tr>
           </table>
           @see #RealTextView_autoEnabled
           @see #RealTextView_font
           @see #RealTextView_minTextSize
           @see #RealTextView_precision
         */
        public static final int[] RealTextView = {
            0x7f010146, 0x7f010147, 0x7f010148, 0x7f010149
        };
        /**
          <p>This symbol is the offset where the {@link com.jalsato.real.textview.R.attr#autoEnabled}
          attribute's value can be found in the {@link #RealTextView} array.
         */
        public static final int RealTextView_autoEnabled = 3;
        /**
          <p>This symbol is the offset where the {@link com.jalsato.real.textview.R.attr#font}
          attribute's value can be found in the {@link #RealTextView} array.
         */
        public static final int RealTextView_font = 2;
        /**
          <p>This symbol is the offset where the {@link com.jalsato.real.textview.R.attr#minTextSize}
          attribute's value can be found in the {@link #RealTextView} array.
         */
        public static final int RealTextView_minTextSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.jalsato.real.textview.R.attr#precision}
          attribute's value can be found in the {@link #RealTextView} array.
         */
        public static final int RealTextView_precision = 1;
        /** Attributes that can be used with a RealTextViewTheme.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RealTextViewTheme_fontifyStyle com.jalsato.real.textview:fontifyStyle}</code></td><td></td></tr>
           </table>
           @see #RealTextViewTheme_fontifyStyle
         */
        public static final int[] RealTextViewTheme = {
            0x7f01014a
        };
        /**
          <p>This symbol is the offset where the {@link com.jalsato.real.textview.R.attr#fontifyStyle}
          attribute's value can be found in the {@link #RealTextViewTheme} array.
         */
        public static final int RealTextViewTheme_fontifyStyle = 0;
    };
}
