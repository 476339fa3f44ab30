// Local replacement for the Dropbox SDK's client: the app folder is the local directory named by the
// system property "dropbox.app.folder" (default: "dropbox" in the app's files directory), and the
// account's e-mail is the system property "dropbox.account.email" (default: <user name>@localhost).
package com.dropbox.core.v2;

import android.app.ActivityThread;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;

public class DbxClientV2 {

    private final DbxUserFilesRequests files;
    private final DbxUserUsersRequests users;

    /**
     * config and accessToken are ignored, so any token works here; the SDK sends the token with
     * each request.
     */
    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        String folder = System.getProperty("dropbox.app.folder");
        files = new DbxUserFilesRequests(folder != null ? new File(folder)
                : new File(ActivityThread.currentApplication().getFilesDir(), "dropbox"));
        users = new DbxUserUsersRequests(System.getProperty("dropbox.account.email",
                System.getProperty("user.name") + "@localhost"));
    }

    public DbxUserFilesRequests files() {
        return files;
    }

    public DbxUserUsersRequests users() {
        return users;
    }
}
