package com.jalsato.real.textview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.jalsato.real.textview.exceptions.RealHtmlTextViewException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class to retrieve an image from an URL source string asynchronously and render into a TextView into the main thread
 */
public class UrlImageGetter implements Html.ImageGetter {
    /**
     * mUrl, mWidth, mHeight and mGravity are overwritten by every parseUrl call and read right
     * after it in getDrawable. Calls must not overlap. A source that lacks one of the tags keeps
     * that value from the previous source.
     */
    private Context context;
    private View container;
    private String mUrl;
    private int mWidth;
    private int mHeight;
    private int mGravity;
    /**
     * Construct the URLImageParser which will execute AsyncTask and refresh the container
     * @param container desired TextView to refresh when the image is loaded
     * @param context the application context
     */
    public UrlImageGetter(View container, Context context) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Throws RealHtmlTextViewException for a null or empty source, or for one without
        // TAG_SPLITER.
        parseUrl (source);
        Log.d("MPB", "URL: " + mUrl + " width: " + mWidth + " height "+mHeight);
        UrlDrawable urlDrawable = new UrlDrawable();
        // The placeholder takes the parsed size at once, so the text reserves that space before
        // the image arrives.
        urlDrawable.setBounds(0, 0, mWidth, mHeight);
        // A gravity of 0, or no gravity tag, leaves the BitmapDrawable default.
        if (mGravity > 0){
            urlDrawable.setGravity(mGravity);
        }

        // get the actual source
        ImageGetterAsyncTask asyncTask =
                new ImageGetterAsyncTask( urlDrawable);

        asyncTask.execute(mUrl);

        // return reference to URLDrawable which will asynchronously load the image specified in the src tag
        return urlDrawable;
    }

    /**
     * Fetch the parameters from the Url given from the <img title="params"/> source tag
     * @param source spetifically crafted to retrieve the image
     */
    private void parseUrl(String source){
        if (source == null || source.isEmpty()){
            throw new RealHtmlTextViewException("The url is invalid");
        }

        // lastIndexOf keeps any earlier "&&&" inside the url.
        int index = source.lastIndexOf(RealUrl.TAG_SPLITER);

        if (index < 0){
            throw new RealHtmlTextViewException("No spliter tag found for remote image");
        }

        mUrl = source.substring(0, index);

        int offset = index + RealUrl.TAG_SPLITER.length();
        source = source.substring(offset, source.length());
        String[] args = source.split(RealUrl.TAG_PARAM_SPLITER);

        for(String item: args){
            if (item.contains(RealUrl.TAG_WIDTH)){
                // replaceAll keeps only digits and dots, so "width=120" becomes "120". A value
                // with a dot, or with no digits, makes parseInt throw NumberFormatException. Width
                // and height go through SizeUtils.convertPixtoDip. Gravity is used as written.
                mWidth = SizeUtils.convertPixtoDip(context, Integer.parseInt(item.replaceAll("[^\\d.]","")));
            }else if (item.contains(RealUrl.TAG_HEIGHT)){
                mHeight = SizeUtils.convertPixtoDip(context, Integer.parseInt(item.replaceAll("[^\\d.]","")));
            }else if (item.contains(RealUrl.TAG_GRAVITY)){
                mGravity = Integer.parseInt(item.replaceAll("[^\\d.]",""));
            }
        }
    }

    /**
     * Background task to fetch the image associated with URL provided by HTML source tag
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        UrlDrawable urlDrawable;

        public ImageGetterAsyncTask(UrlDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // set the correct bound according to the result from HTTP call
            if (result == null) {
                Log.e("MPB", "RealTextView could not retrieve image");
            }else {
                Log.d("MPB", "HTML img retrieved: " + result.getIntrinsicWidth() + " " + result.getIntrinsicHeight());
                // Runs on the main thread. The fetched drawable takes the placeholder's bounds,
                // the parsed size, so it fills the space the text reserved. The invalidate makes
                // the container redraw with the image.
                result.setBounds(urlDrawable.getBounds());
                urlDrawable.drawable = result;
                container.invalidate();
            }
        }

        /***
         * Get the Drawable from Image URL
         * @param urlString
         * @return Image Drawable
         */
        public Drawable fetchDrawable(String urlString) {
            Log.d("MPB", "RealTextView html url: " + urlString);

            // Any failure returns null. This covers a network error, and a stream that
            // createFromStream cannot decode, which returns null and then throws on setBounds.
            try {
                Drawable drawable = Drawable.createFromStream(fetch(urlString),"src");

                drawable.setBounds(
                        0,
                        0,
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight()
                );

                return drawable;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
            // A new client is made for each image.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            return response.getEntity().getContent();
        }

    }

    /***
     * Empty UrlDrawable extends BitMampDrawable
     * Is the emtpy object that represents the BitmapDrawable
     * that will be inflated onto the TextView as <img />
     */
    public class UrlDrawable extends BitmapDrawable {
        protected Drawable drawable;

        /**
         * Draws nothing until onPostExecute sets the fetched drawable.
         */
        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
