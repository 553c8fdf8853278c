/*
 * Stand-in for RootTools, which no registry here serves: a rooted phone's su shell, reduced to the
 * members this app calls. The system property roottools.device names a folder that stands for the
 * phone's file system; root counts as granted while that folder exists.
 */
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {
    public static boolean isAccessGiven() {
        String device = System.getProperty("roottools.device");
        return device != null && new File(device).isDirectory();
    }

    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root && !isAccessGiven()) {
            throw new RootDeniedException("Root access denied");
        }
        return new Shell(System.getProperty("roottools.device"));
    }
}
