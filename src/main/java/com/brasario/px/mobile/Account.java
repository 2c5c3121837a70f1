package com.brasario.px.mobile;

/**
 * The account (academy) a user is identified with: an id and traits such as its name.
 */
public class Account extends ValueMap {

    private static final String ID_KEY = "id";

    public Account(String id) {
        super();
        put(ID_KEY, id);
    }

    public String id() {
        return getString(ID_KEY);
    }

    /**
     * A copy that later changes to this account do not reach.
     */
    public Account unmodifiableCopy() {
        Account copy = new Account(id());
        copy.putAll(this);
        return copy;
    }
}
