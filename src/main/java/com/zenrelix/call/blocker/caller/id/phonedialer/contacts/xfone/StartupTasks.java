package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone;

/**
 * The start-up step CallMasterApp runs between the database and the logging set-up. The code
 * names no task for it, so it runs none.
 */
public class StartupTasks {
    public static void run() {
    }
}
