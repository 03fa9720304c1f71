package com.welsazo.advancedengineering.db.service;

import com.welsazo.advancedengineering.Shared;

/**
 * Runs the sync with the office server off the UI thread. A screen asks for one by setting
 * UpdateNow; the worker then calls Shared.db.Update with the screen in front and that screen's
 * UpdateUI. IsUpdating stays true while a sync runs, so two never overlap.
 */
public class DatabaseService {

    public static volatile boolean UpdateNow = false;
    public static volatile boolean IsUpdating = false;

    private static volatile IReceiver receiver;
    private static Thread worker;

    /** Makes the screen the one in front and starts the worker if it is not running. */
    public static synchronized void Start(IReceiver screen) {
        receiver = screen;
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (UpdateNow && !IsUpdating && Shared.db != null) {
                            RunUpdate();
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "DatabaseService");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** The screen leaves the front. */
    public static synchronized void Stop(IReceiver screen) {
        if (receiver == screen) {
            receiver = null;
        }
    }

    private static void RunUpdate() {
        IReceiver screen = receiver;
        IsUpdating = true;
        try {
            Shared.db.Update(screen);
            if (screen != null) {
                screen.UpdateUI();
            }
        } finally {
            IsUpdating = false;
            UpdateNow = false;
        }
    }
}
