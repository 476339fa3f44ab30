// Local replacement for the Dropbox SDK: the account calls.
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;

public class DbxUserUsersRequests {

    private final String email;

    public DbxUserUsersRequests(String email) {
        this.email = email;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        return new FullAccount(email);
    }
}
