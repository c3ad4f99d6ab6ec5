/*
 * Empty event class whose type alone carries the signal; holds no data.
 */
package com.welrolio.android.ui.event;

public class StanceChangedEvent {}
