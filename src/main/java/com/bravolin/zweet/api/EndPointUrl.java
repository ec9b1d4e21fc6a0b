/*
 * Gathers the constants the client uses to talk to its backend: REST endpoint addresses built on
 * one root, web page and store links, a support mail address, a font asset path, and event tags.
 * Every field of an interface is implicitly public, static and final, so these values are fixed
 * when the class loads and any class can read them without implementing the interface.
 */
package com.bravolin.zweet.api;

public interface EndPointUrl {

    /**
     * Every endpoint below is this root plus a path, so changing the root moves all of them at
     * once.
     */
    public static String root = "https://api.shop-rewards.example/v5";
    /**
     * An asset path for a font file, not a network address.
     */
    public static String FONT = "fonts/GothamRnd-Light.otf";

    public static String ZWEET_REGISTER_PATH = root + "/register";
    public static String ZWEET_SIGN_IN_PATH = root + "/sign_in";
    public static String ZWEET_SIGN_OUT_PATH = root + "/sign_out";
    public static String ZWEET_CONFIRM_PATH = root + "/confirm";
    public static String ZWEET_ACCOUNT_INFOS_PATH = root + "/account";
    public static String ZWEET_ACCOUNT_UPDATE_PATH = root + "/registrations";
    public static String ZWEET_ACCOUNT_RESET_PASSWORD_PATH = root +"/password";

    public static String ZWEET_FACEBOOK_AUTH_PATH = root + "/facebook_sessions";
    public static String ZWEET_REGIONS_PATH = root + "/countries";
    public static String ZWEET_OFFERS_PER_REGION_PATH = root + "/regions/@region_id/offers?locale=@lng";
    public static String ZWEET_OFFERS_PER_COUNTRY_PATH = root + "/countries/@country_id/offers?locale=@lng";
    public static String ZWEET_REQUEST_REWARD_PATH = root + "/reward_requests";
    public static String ZWEET_REGION_PATH = root + "/regions";
    public static String ZWEET_RECEIPT_PATH = root + "/receipts";
    public static String ZWEET_OFFER_PATH = root + "/offers";
    public static String ZWEET_REWARDS_PATH = root + "/rewards";
    public static String ZWEET_PAYMENTS_PATH = root + "/payments";
    public static String ZWEET_WITHDRAWAL_PATH = root +"/withdrawal";
    public static String ZWEET_DEVICE_CHECKINGS = root + "/device_checkins";
    public static String ZWEET_AGE_GROUPS = root + "/age_groups";
    public static String ZWEET_SURVEY_QUESTIONS = root + "/survey_questions";
    public static String ZWEET_SURVEY_ANSWERS = root + "/survey_answers";
    public static String ZWEET_ACCOUNT_RESEND_CONFIRMATION = root + "/confirmation";
    public static String ZWEET_PROMOTIONS_PATH = root + "/promotions";

    //web links
    public static String ZWEET_SUPPORT_EMAIL = "support@shop-rewards.example";
    /**
     * The page links carry a %@ token inside the page name, so they are templates rather than
     * finished addresses; this one and the cashout link hold the same text.
     */
    public static String ZWEET_HOW_TO_CASHOUT_URL = "http://www.shop-rewards.example/cashout%@-mobile.html";
    public static String ZWEET_CASHOUT_URL = "http://www.shop-rewards.example/cashout%@-mobile.html";
    /**
     * The explicit final changes nothing, since interface fields are final anyway.
     */
    public static final String ZWEET_TOS_URL = "http://www.shop-rewards.example/tos%@-mobile.html";
    public static String ZWEET_FAQ_URL = "http://www.shop-rewards.example/faq%@-mobile.html";
    public static String ZWEET_PRIVACY_POLICY_URL = "http://www.shop-rewards.example/privacy%@-mobile.html";
    public static String ZWEET_EMAIL = "support@shop-rewards.example";
    public static String ZWEET_PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=com.bravolin.zweet.app";

    //actions
    public static String ZWEET_EVENT_OFFER = "offer";
    /**
     * Event tags are the strings handed to APICaller.onSuccess to say which request answered;
     * AgeGroupActivity compares against the same text as ZWEET_EVENT_AGE_GROUP.
     */
    public static String ZWEET_EVENT_RECEIPT_UPLOAD = "receiptUpload";
    public static String ZWEET_EVENT_RECEIPT_DONE = "receiptUploaddone";
    public static String ZWEET_EVENT_RECEIPT_MATCH_UPDATES = "match_updates";
    public static String ZWEET_EVENT_RECEIPT_MATCH_UPDATES_FINISH = "match_updates_finish";
    public static String ZWEET_EVENT_REGISTER = "register";
    public static String ZWEET_EVENT_UPDATE_ACCOUNT = "update_account";
    public static String ZWEET_EVENT_ACCOUNT = "account";
    public static String ZWEET_EVENT_REWARD_REQUEST = "reward_request";
    public static String ZWEET_EVENT_REGION = "view_region";
    public static String ZWEET_EVENT_RECEIPT = "receipt";
    public static String ZWEET_EVENT_COUNTRIES = "event_countries";
    public static String ZWEET_EVENT_AGE_GROUP = "event_age_group";
    public static String ZWEET_EVENT_CONFIRMATION = "confirmation_resend";


}
