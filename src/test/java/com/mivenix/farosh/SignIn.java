package com.mivenix.farosh;

import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;

/** Signs a backend stand-in's user into the app as a finished login does (the areas' tests share it). */
public final class SignIn {
    private SignIn() {
    }

    /** The app's user with the given id and extension (null for none), logged in with fresh tokens. */
    public static User as(Environment env, Store store, Store.User user, UserExtension extension) {
        final User stored = new User();
        stored.setUserId(user.userId);
        stored.setExtension(extension);
        env.currentUser().login(stored, store.issueAccessToken(user), store.issueRefreshToken(user));
        return stored;
    }
}
