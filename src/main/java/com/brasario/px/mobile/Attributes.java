package com.brasario.px.mobile;

/**
 * The attributes of one event: user and account traits, app versions, the global context and the
 * engagement on screen.
 */
class Attributes extends ValueMap {

    @Override
    public Attributes putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    Attributes previousVersion(String previousVersion) {
        return putValue("previousVersion", previousVersion);
    }

    Attributes previousBuild(int previousBuild) {
        return putValue("previousBuild", previousBuild);
    }

    void putUser(User user) {
        put("user", user);
    }

    void putAccount(Account account) {
        put("account", account);
    }

    /** The identified user; a user read back from JSON is turned into a User again. */
    User getUser() {
        ValueMap map = getValueMap("user");
        if (map == null || map instanceof User)
            return (User) map;
        User user = new User(map.getString("id"));
        user.putAll(map);
        put("user", user);
        return user;
    }

    void addValues(ValueMap values) {
        putAll(values);
    }

    void globalContext(GlobalContextData globalContext) {
        put("globalContext", globalContext);
    }

    void engagement(ValueMap engagement) {
        put("engagement", engagement);
    }
}
