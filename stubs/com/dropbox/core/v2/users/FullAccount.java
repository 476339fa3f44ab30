// Local replacement for the Dropbox SDK: the signed-in account.
package com.dropbox.core.v2.users;

public class FullAccount {

    private final String email;

    public FullAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
