package com.jallevia.laisim.silver.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.jallevia.laisim.silver.service.PlayerService;

/**
 * The medium home-screen widget. PlayerService builds and pushes its views, so an update only
 * asks the service to do that.
 */
public class MediumWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Intent i = new Intent(context, PlayerService.class);
        i.putExtra(PlayerService.INTENT_SERVICE_COMMAND,
                PlayerService.SERVICE_COMMAND_BASE_WIDGET_UPDATE);
        context.startService(i);
    }
}
