/*
 * On each timer tick, flips MainCanvas's static stroke flag and repaints the canvas, then has the
 * controller recompute the countdown and status. This runs on the timer thread, not the display
 * thread.
 */
package com.telnelio.pillreminder.javame.midlet;

import java.util.TimerTask;

import unnamed.MainCanvas;
import unnamed.ReminderController;

public final class ReminderTask extends TimerTask {

    private PillReminderApp app;

    protected ReminderTask(PillReminderApp app) {
        this.app = app;
    }

    public final void run() {
        if (app.canvas != null) {
            MainCanvas.setStrokeSelected(!MainCanvas.getStrokeSelected());
            app.canvas.repaint();
        }
        final ReminderController reminderController = ReminderController.getInstance();
        reminderController.updateView();
    }
}
