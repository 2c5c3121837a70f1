/*
 * Holds one constant per backend deployment, each carrying four endpoint strings: a main domain, a
 * token login URL, a proxy domain with a trailing slash, and an OpenID domain. Callers resolve a
 * constant in one of three ways: by its exact constant name, by an integer code that the switch
 * maps case by case, or by matching a main-domain string. The number and domain lookups never
 * return null. Unmatched input falls back to a live constant, and the number lookup reads the
 * app-wide context to choose between the two live constants. Enum constants are single shared
 * instances and three of the four fields are writable, so any assignment to them is visible to
 * every caller in the process.
 */
package app.server;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

/**
 * The declaration order of the constants is the order values() returns. The domain lookup scans
 * that order first to last, so moving a constant could change which one wins if two ever shared a
 * main domain.
 */
public enum ServerEnvironment {

    /**
     * LIVE is the domain lookup's default for any unmatched string. It is also the number lookup's
     * default for unmatched codes, unless the data-centre check picks LIVE_UK. Its login URL sits
     * on a separate API host, with a token path that lacks the api segment the staging entries
     * use. It shares its OpenID value only with LIVE_UK.
     */
    LIVE("https://mobile-api.learning.example", "https://api.learning.example/v1/token/", "https://mobile-api.learning.example/","https://openid.learning.example"),
    /**
     * STAGING_DEVELOP follows the staging URL pattern but has no number in its name; the number
     * lookup reaches it only through code 98.
     */
    STAGING_DEVELOP("https://develop.learning.example", "https://develop.learning.example/api/v1/token/", "https://develop.learning.example/","https://openid-staging.learning.example"),
    /**
     * For every numbered staging constant, the login URL is the main domain plus an API token
     * path, and the proxy domain is the main domain plus a trailing slash, so a new entry must
     * keep all three in step. The suffix in the name is the code findByNumber maps to it, but only
     * because each case is written out by hand.
     */
    STAGING_1("https://staging.learning.example", "https://staging.learning.example/api/v1/token/", "https://staging.learning.example/","https://openid-staging.learning.example"),
    STAGING_2("https://staging2.learning.example", "https://staging2.learning.example/api/v1/token/", "https://staging2.learning.example/","https://openid-staging.learning.example"),
    STAGING_3("https://staging3.learning.example", "https://staging3.learning.example/api/v1/token/", "https://staging3.learning.example/","https://openid-staging.learning.example"),
    STAGING_4("https://staging4.learning.example", "https://staging4.learning.example/api/v1/token/", "https://staging4.learning.example/","https://openid-staging.learning.example"),
    STAGING_5("https://staging5.learning.example", "https://staging5.learning.example/api/v1/token/", "https://staging5.learning.example/","https://openid-staging.learning.example"),
    STAGING_6("https://staging6.learning.example", "https://staging6.learning.example/api/v1/token/", "https://staging6.learning.example/","https://openid-staging.learning.example"),
    STAGING_7("https://staging7.learning.example", "https://staging7.learning.example/api/v1/token/", "https://staging7.learning.example/","https://openid-staging.learning.example"),
    STAGING_8("https://staging8.learning.example", "https://staging8.learning.example/api/v1/token/", "https://staging8.learning.example/","https://openid-staging.learning.example"),
    STAGING_9("https://staging9.learning.example", "https://staging9.learning.example/api/v1/token/", "https://staging9.learning.example/","https://openid-staging.learning.example"),
    STAGING_10("https://staging10.learning.example", "https://staging10.learning.example/api/v1/token/", "https://staging10.learning.example/","https://openid-staging.learning.example"),
    STAGING_11("https://staging11.learning.example", "https://staging11.learning.example/api/v1/token/", "https://staging11.learning.example/","https://openid-staging.learning.example"),
    STAGING_12("https://staging12.learning.example", "https://staging12.learning.example/api/v1/token/", "https://staging12.learning.example/","https://openid-staging.learning.example"),
    STAGING_13("https://staging13.learning.example", "https://staging13.learning.example/api/v1/token/", "https://staging13.learning.example/","https://openid-staging.learning.example"),
    STAGING_14("https://staging14.learning.example", "https://staging14.learning.example/api/v1/token/", "https://staging14.learning.example/","https://openid-staging.learning.example"),
    STAGING_15("https://staging15.learning.example", "https://staging15.learning.example/api/v1/token/", "https://staging15.learning.example/","https://openid-staging.learning.example"),
    STAGING_16("https://staging16.learning.example", "https://staging16.learning.example/api/v1/token/", "https://staging16.learning.example/","https://openid-staging.learning.example"),
    STAGING_17("https://staging17.learning.example", "https://staging17.learning.example/api/v1/token/", "https://staging17.learning.example/","https://openid-staging.learning.example"),
    STAGING_18("https://staging18.learning.example", "https://staging18.learning.example/api/v1/token/", "https://staging18.learning.example/","https://openid-staging.learning.example"),
    STAGING_19("https://staging19.learning.example", "https://staging19.learning.example/api/v1/token/", "https://staging19.learning.example/","https://openid-staging.learning.example"),
    STAGING_20("https://staging20.learning.example", "https://staging20.learning.example/api/v1/token/", "https://staging20.learning.example/","https://openid-staging.learning.example"),
    STAGING_21("https://staging21.learning.example", "https://staging21.learning.example/api/v1/token/", "https://staging21.learning.example/","https://openid-staging.learning.example"),
    STAGING_22("https://staging22.learning.example", "https://staging22.learning.example/api/v1/token/", "https://staging22.learning.example/","https://openid-staging.learning.example"),
    STAGING_23("https://staging23.learning.example", "https://staging23.learning.example/api/v1/token/", "https://staging23.learning.example/","https://openid-staging.learning.example"),
    STAGING_24("https://staging24.learning.example", "https://staging24.learning.example/api/v1/token/", "https://staging24.learning.example/","https://openid-staging.learning.example"),
    STAGING_25("https://staging25.learning.example", "https://staging25.learning.example/api/v1/token/", "https://staging25.learning.example/","https://openid-staging.learning.example"),
    STAGING_26("https://staging26.learning.example", "https://staging26.learning.example/api/v1/token/", "https://staging26.learning.example/","https://openid-staging.learning.example"),
    STAGING_27("https://staging27.learning.example", "https://staging27.learning.example/api/v1/token/", "https://staging27.learning.example/","https://openid-staging.learning.example"),
    STAGING_28("https://staging28.learning.example", "https://staging28.learning.example/api/v1/token/", "https://staging28.learning.example/","https://openid-staging.learning.example"),
    STAGING_29("https://staging29.learning.example", "https://staging29.learning.example/api/v1/token/", "https://staging29.learning.example/","https://openid-staging.learning.example"),
    STAGING_30("https://staging30.learning.example", "https://staging30.learning.example/api/v1/token/", "https://staging30.learning.example/","https://openid-staging.learning.example"),
    STAGING_31("https://staging31.learning.example", "https://staging31.learning.example/api/v1/token/", "https://staging31.learning.example/","https://openid-staging.learning.example"),
    STAGING_32("https://staging32.learning.example", "https://staging32.learning.example/api/v1/token/", "https://staging32.learning.example/","https://openid-staging.learning.example"),
    STAGING_33("https://staging33.learning.example", "https://staging33.learning.example/api/v1/token/", "https://staging33.learning.example/","https://openid-staging.learning.example"),
    STAGING_34("https://staging34.learning.example", "https://staging34.learning.example/api/v1/token/", "https://staging34.learning.example/","https://openid-staging.learning.example"),
    STAGING_35("https://staging35.learning.example", "https://staging35.learning.example/api/v1/token/", "https://staging35.learning.example/","https://openid-staging.learning.example"),
    STAGING_36("https://staging36.learning.example", "https://staging36.learning.example/api/v1/token/", "https://staging36.learning.example/","https://openid-staging.learning.example"),
    STAGING_37("https://staging37.learning.example", "https://staging37.learning.example/api/v1/token/", "https://staging37.learning.example/","https://openid-staging.learning.example"),
    STAGING_38("https://staging38.learning.example", "https://staging38.learning.example/api/v1/token/", "https://staging38.learning.example/","https://openid-staging.learning.example"),
    STAGING_39("https://staging39.learning.example", "https://staging39.learning.example/api/v1/token/", "https://staging39.learning.example/","https://openid-staging.learning.example"),
    STAGING_40("https://staging40.learning.example", "https://staging40.learning.example/api/v1/token/", "https://staging40.learning.example/","https://openid-staging.learning.example"),
    STAGING_41("https://staging41.learning.example", "https://staging41.learning.example/api/v1/token/", "https://staging41.learning.example/","https://openid-staging.learning.example"),
    STAGING_42("https://staging42.learning.example", "https://staging42.learning.example/api/v1/token/", "https://staging42.learning.example/","https://openid-staging.learning.example"),
    STAGING_43("https://staging43.learning.example", "https://staging43.learning.example/api/v1/token/", "https://staging43.learning.example/","https://openid-staging.learning.example"),
    STAGING_44("https://staging44.learning.example", "https://staging44.learning.example/api/v1/token/", "https://staging44.learning.example/","https://openid-staging.learning.example"),
    STAGING_45("https://staging45.learning.example", "https://staging45.learning.example/api/v1/token/", "https://staging45.learning.example/","https://openid-staging.learning.example"),
    STAGING_46("https://staging46.learning.example", "https://staging46.learning.example/api/v1/token/", "https://staging46.learning.example/","https://openid-staging.learning.example"),
    STAGING_47("https://staging47.learning.example", "https://staging47.learning.example/api/v1/token/", "https://staging47.learning.example/","https://openid-staging.learning.example"),
    STAGING_48("https://staging48.learning.example", "https://staging48.learning.example/api/v1/token/", "https://staging48.learning.example/","https://openid-staging.learning.example"),
    STAGING_49("https://staging49.learning.example", "https://staging49.learning.example/api/v1/token/", "https://staging49.learning.example/","https://openid-staging.learning.example"),
    STAGING_50("https://staging50.learning.example", "https://staging50.learning.example/api/v1/token/", "https://staging50.learning.example/","https://openid-staging.learning.example"),
    STAGING_51("https://staging51.learning.example", "https://staging51.learning.example/api/v1/token/", "https://staging51.learning.example/","https://openid-staging.learning.example"),
    STAGING_52("https://staging52.learning.example", "https://staging52.learning.example/api/v1/token/", "https://staging52.learning.example/","https://openid-staging.learning.example"),
    STAGING_53("https://staging53.learning.example", "https://staging53.learning.example/api/v1/token/", "https://staging53.learning.example/","https://openid-staging.learning.example"),
    STAGING_54("https://staging54.learning.example", "https://staging54.learning.example/api/v1/token/", "https://staging54.learning.example/","https://openid-staging.learning.example"),
    STAGING_55("https://staging55.learning.example", "https://staging55.learning.example/api/v1/token/", "https://staging55.learning.example/","https://openid-staging.learning.example"),
    STAGING_56("https://staging56.learning.example", "https://staging56.learning.example/api/v1/token/", "https://staging56.learning.example/","https://openid-staging.learning.example"),
    STAGING_57("https://staging57.learning.example", "https://staging57.learning.example/api/v1/token/", "https://staging57.learning.example/","https://openid-staging.learning.example"),
    STAGING_58("https://staging58.learning.example", "https://staging58.learning.example/api/v1/token/", "https://staging58.learning.example/","https://openid-staging.learning.example"),
    STAGING_59("https://staging59.learning.example", "https://staging59.learning.example/api/v1/token/", "https://staging59.learning.example/","https://openid-staging.learning.example"),
    STAGING_60("https://staging60.learning.example", "https://staging60.learning.example/api/v1/token/", "https://staging60.learning.example/","https://openid-staging.learning.example"),
    STAGING_61("https://staging61.learning.example", "https://staging61.learning.example/api/v1/token/", "https://staging61.learning.example/","https://openid-staging.learning.example"),
    STAGING_62("https://staging62.learning.example", "https://staging62.learning.example/api/v1/token/", "https://staging62.learning.example/","https://openid-staging.learning.example"),
    STAGING_63("https://staging63.learning.example", "https://staging63.learning.example/api/v1/token/", "https://staging63.learning.example/","https://openid-staging.learning.example"),
    STAGING_64("https://staging64.learning.example", "https://staging64.learning.example/api/v1/token/", "https://staging64.learning.example/","https://openid-staging.learning.example"),
    STAGING_65("https://staging65.learning.example", "https://staging65.learning.example/api/v1/token/", "https://staging65.learning.example/","https://openid-staging.learning.example"),
    STAGING_66("https://staging66.learning.example", "https://staging66.learning.example/api/v1/token/", "https://staging66.learning.example/","https://openid-staging.learning.example"),
    STAGING_67("https://staging67.learning.example", "https://staging67.learning.example/api/v1/token/", "https://staging67.learning.example/","https://openid-staging.learning.example"),
    STAGING_68("https://staging68.learning.example", "https://staging68.learning.example/api/v1/token/", "https://staging68.learning.example/","https://openid-staging.learning.example"),
    STAGING_69("https://staging69.learning.example", "https://staging69.learning.example/api/v1/token/", "https://staging69.learning.example/","https://openid-staging.learning.example"),
    STAGING_70("https://staging70.learning.example", "https://staging70.learning.example/api/v1/token/", "https://staging70.learning.example/","https://openid-staging.learning.example"),
    STAGING_71("https://staging71.learning.example", "https://staging71.learning.example/api/v1/token/", "https://staging71.learning.example/","https://openid-staging.learning.example"),
    STAGING_72("https://staging72.learning.example", "https://staging72.learning.example/api/v1/token/", "https://staging72.learning.example/","https://openid-staging.learning.example"),
    STAGING_73("https://staging73.learning.example", "https://staging73.learning.example/api/v1/token/", "https://staging73.learning.example/","https://openid-staging.learning.example"),
    STAGING_74("https://staging74.learning.example", "https://staging74.learning.example/api/v1/token/", "https://staging74.learning.example/","https://openid-staging.learning.example"),
    STAGING_75("https://staging75.learning.example", "https://staging75.learning.example/api/v1/token/", "https://staging75.learning.example/","https://openid-staging.learning.example"),
    STAGING_76("https://staging76.learning.example", "https://staging76.learning.example/api/v1/token/", "https://staging76.learning.example/","https://openid-staging.learning.example"),
    STAGING_77("https://staging77.learning.example", "https://staging77.learning.example/api/v1/token/", "https://staging77.learning.example/","https://openid-staging.learning.example"),
    STAGING_78("https://staging78.learning.example", "https://staging78.learning.example/api/v1/token/", "https://staging78.learning.example/","https://openid-staging.learning.example"),
    STAGING_79("https://staging79.learning.example", "https://staging79.learning.example/api/v1/token/", "https://staging79.learning.example/","https://openid-staging.learning.example"),
    STAGING_80("https://staging80.learning.example", "https://staging80.learning.example/api/v1/token/", "https://staging80.learning.example/","https://openid-staging.learning.example"),
    STAGING_81("https://staging81.learning.example", "https://staging81.learning.example/api/v1/token/", "https://staging81.learning.example/","https://openid-staging.learning.example"),
    STAGING_82("https://staging82.learning.example", "https://staging82.learning.example/api/v1/token/", "https://staging82.learning.example/","https://openid-staging.learning.example"),
    STAGING_83("https://staging83.learning.example", "https://staging83.learning.example/api/v1/token/", "https://staging83.learning.example/","https://openid-staging.learning.example"),
    STAGING_84("https://staging84.learning.example", "https://staging84.learning.example/api/v1/token/", "https://staging84.learning.example/","https://openid-staging.learning.example"),
    STAGING_85("https://staging85.learning.example", "https://staging85.learning.example/api/v1/token/", "https://staging85.learning.example/","https://openid-staging.learning.example"),
    STAGING_86("https://staging86.learning.example", "https://staging86.learning.example/api/v1/token/", "https://staging86.learning.example/","https://openid-staging.learning.example"),
    /**
     * CUSTOM_DOMAIN starts with empty strings in its first three fields and the staging OpenID
     * value, and code 100 returns it. Those three fields are not final, so they can be assigned
     * later, and any assignment changes them for every holder of the constant.
     */
    CUSTOM_DOMAIN("", "", "","https://openid-staging.learning.example"),
    /**
     * LOCAL keeps the staging URL pattern on a local host and the staging OpenID value; code 99
     * selects it.
     */
    LOCAL("https://learning-local.example", "https://learning-local.example/api/v1/token/", "https://learning-local.example/","https://openid-staging.learning.example"),
    /**
     * LIVE_UK mirrors LIVE on a separate host set with the same OpenID value. The number lookup
     * returns it only through the data-centre fallback, and the domain lookup returns it only on
     * an exact match of its main domain.
     */
    LIVE_UK("https://mobile-api.learning-uk.example", "https://api.learning-uk.example/v1/token/", "https://mobile-api.learning-uk.example/","https://openid.learning.example"),
    /**
     * STAGING_UK has no case in the number lookup, so findByNumber never returns it; findByName or
     * an exact main-domain match are the only shown ways to reach it. The semicolon ends the
     * constant list, so new constants go before it.
     */
    STAGING_UK("https://staging.learning-uk.example", "https://staging.learning-uk.example/api/v1/token/", "https://staging.learning-uk.example/","https://openid-staging.learning.example");


    /**
     * Assigns the four arguments in order to the fields below. The argument order must match each
     * constant's list, because swapping two strings would still compile and quietly give a field
     * the wrong value.
     */
    ServerEnvironment(String schooxDomain, String loginURL, String proxyDomain, String openIdDomain) {
        this.schooxDomain = schooxDomain;
        this.loginURL = loginURL;
        this.proxyDomain = proxyDomain;
        this.openIdDomain = openIdDomain;
    }

    /**
     * Main domain, and no non-empty value of it ends with a slash. It is the only field the domain
     * lookup compares, and because it is public and not final, a runtime assignment changes what
     * findBySchooxDomain matches.
     */
    public String schooxDomain;
    /**
     * Token login URL; it is public and writable, so readers see its value at call time, not
     * necessarily the one declared above.
     */
    public String loginURL;
    /**
     * Proxy domain, which in every non-empty constant is the main domain with a slash appended, so
     * the two differ only by that slash. Passing this value to the domain lookup therefore matches
     * no constant and yields LIVE.
     */
    public String proxyDomain;
    /**
     * OpenID domain, the only final field, so it keeps its declared value for the life of the
     * process; LIVE and LIVE_UK share one value and every other constant shares the other.
     */
    public final String openIdDomain;

    /**
     * Resolves by exact, case-sensitive constant name, for example "STAGING_3". Unlike the other
     * lookups it has no fallback: valueOf throws IllegalArgumentException for an unknown name and
     * NullPointerException for null.
     */
    public static ServerEnvironment findByName(String name) {
        return ServerEnvironment.valueOf(name);
    }

    /**
     * Maps an integer code to a constant: 1 to 86 give the staging constant with that suffix, and
     * 98, 99 and 100 give STAGING_DEVELOP, LOCAL and CUSTOM_DOMAIN. Every other value, including
     * 0, negatives and 87 to 97, leaves the switch without a match and goes to the live fallback,
     * so the method never returns null and never throws for an unknown code. For example, 42
     * returns STAGING_42 directly, while 87 reaches the data-centre check.
     */
    public static ServerEnvironment findByNumber(int stagingNumber) {
        // Each case returns, so no break is needed and no case falls into the next. A new staging
        // constant needs its own case added here, or its number silently resolves to a live
        // constant.
        switch (stagingNumber) {
            case 1:
                return STAGING_1;
            case 2:
                return STAGING_2;
            case 3:
                return STAGING_3;
            case 4:
                return STAGING_4;
            case 5:
                return STAGING_5;
            case 6:
                return STAGING_6;
            case 7:
                return STAGING_7;
            case 8:
                return STAGING_8;
            case 9:
                return STAGING_9;
            case 10:
                return STAGING_10;
            case 11:
                return STAGING_11;
            case 12:
                return STAGING_12;
            case 13:
                return STAGING_13;
            case 14:
                return STAGING_14;
            case 15:
                return STAGING_15;
            case 16:
                return STAGING_16;
            case 17:
                return STAGING_17;
            case 18:
                return STAGING_18;
            case 19:
                return STAGING_19;
            case 20:
                return STAGING_20;
            case 21:
                return STAGING_21;
            case 22:
                return STAGING_22;
            case 23:
                return STAGING_23;
            case 24:
                return STAGING_24;
            case 25:
                return STAGING_25;
            case 26:
                return STAGING_26;
            case 27:
                return STAGING_27;
            case 28:
                return STAGING_28;
            case 29:
                return STAGING_29;
            case 30:
                return STAGING_30;
            case 31:
                return STAGING_31;
            case 32:
                return STAGING_32;
            case 33:
                return STAGING_33;
            case 34:
                return STAGING_34;
            case 35:
                return STAGING_35;
            case 36:
                return STAGING_36;
            case 37:
                return STAGING_37;
            case 38:
                return STAGING_38;
            case 39:
                return STAGING_39;
            case 40:
                return STAGING_40;
            case 41:
                return STAGING_41;
            case 42:
                return STAGING_42;
            case 43:
                return STAGING_43;
            case 44:
                return STAGING_44;
            case 45:
                return STAGING_45;
            case 46:
                return STAGING_46;
            case 47:
                return STAGING_47;
            case 48:
                return STAGING_48;
            case 49:
                return STAGING_49;
            case 50:
                return STAGING_50;
            case 51:
                return STAGING_51;
            case 52:
                return STAGING_52;
            case 53:
                return STAGING_53;
            case 54:
                return STAGING_54;
            case 55:
                return STAGING_55;
            case 56:
                return STAGING_56;
            case 57:
                return STAGING_57;
            case 58:
                return STAGING_58;
            case 59:
                return STAGING_59;
            case 60:
                return STAGING_60;
            case 61:
                return STAGING_61;
            case 62:
                return STAGING_62;
            case 63:
                return STAGING_63;
            case 64:
                return STAGING_64;
            case 65:
                return STAGING_65;
            case 66:
                return STAGING_66;
            case 67:
                return STAGING_67;
            case 68:
                return STAGING_68;
            case 69:
                return STAGING_69;
            case 70:
                return STAGING_70;
            case 71:
                return STAGING_71;
            case 72:
                return STAGING_72;
            case 73:
                return STAGING_73;
            case 74:
                return STAGING_74;
            case 75:
                return STAGING_75;
            case 76:
                return STAGING_76;
            case 77:
                return STAGING_77;
            case 78:
                return STAGING_78;
            case 79:
                return STAGING_79;
            case 80:
                return STAGING_80;
            case 81:
                return STAGING_81;
            case 82:
                return STAGING_82;
            case 83:
                return STAGING_83;
            case 84:
                return STAGING_84;
            case 85:
                return STAGING_85;
            case 86:
                return STAGING_86;
            // Codes 98 to 100 are the only non-staging cases, and nothing between 86 and 98 is
            // mapped.
            case 98:
                return STAGING_DEVELOP;
            case 99:
                return LOCAL;
            // CUSTOM_DOMAIN is returned with whatever its writable fields hold at call time, which
            // are the declared empty strings unless something has assigned them.
            case 100:
                return CUSTOM_DOMAIN;
        }
        // Unknown numbers fall back to the live server of the user's data centre (23 is the UK one)
        int dataCentre = AppUtils.getDataCentre(Application_Schoox.getContext());
        // The data centre is fetched from the app-wide context on every unmatched call and is not
        // cached here, so the same unknown code can yield a different live constant if that value
        // changes between calls.
        if (dataCentre == 23) {
            return LIVE_UK;
        } else {
            // Any other data-centre value selects LIVE, so there is no separate branch for an
            // unrecognised data centre.
            return LIVE;
        }
    }

    /**
     * Returns the first constant whose main domain equals the argument, ignoring case, and
     * otherwise LIVE. Unlike findByNumber it ignores the data centre, so an unmatched domain on a
     * UK install still yields LIVE. A null argument throws NullPointerException, because the
     * argument, not the constant's field, is the receiver of equalsIgnoreCase.
     */
    public static ServerEnvironment findBySchooxDomain(String schooxDomain) {
        // values() returns a fresh array in declaration order on each call, so the scan is linear
        // over all constants and stops at the first match.
        for (ServerEnvironment se : values()) {
            // The match is on the whole string, so a trailing slash, path or port makes it miss.
            // Passing a proxy domain or a login URL therefore falls through to LIVE, while case
            // differences alone do not matter.
            if (schooxDomain.equalsIgnoreCase(se.schooxDomain)) {
                return se;
            }
        }
        // The default is LIVE even when the argument was a staging or UK host that only failed the
        // exact comparison, so callers cannot tell a miss from a real LIVE match.
        return LIVE;
    }
}
