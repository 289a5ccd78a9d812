/*
 * Supplies the widget's list by building a WidgetRemoteViewsFactory per request, passing along the
 * request's intent.
 */
package com.calmera.anycurrencyconverter.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
