package com.jallevia.laisim.silver.widget;

/**
 * The medium home-screen widget. PlayerService pushes the views of every widget on one update, so
 * this provider asks it as the tiny one does.
 */
public class MediumWidgetProvider extends TinyWidgetProvider {
}
