/*
 * Holds the settings an app supplies: numeric id, key and secret, target server and country, an
 * adult-auth flag, and a block of optional tunables. The constructor stores a copy of the optional
 * block, or a default one when null, so later changes to the caller's object don't reach this
 * config. It then builds a read-only map of the three credentials for toMap to hand out.
 */
package com.brareno.core;

import android.content.res.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PPConfig {

    public enum ApiServer {
        DEV,
        QA,
        REAL,
        REAL_GLOBAL,
        ;
    }

    public enum Country {
        KOR("KRW"),
        JPN("JPY"),
        CHN("USD"),
        GLOBAL("USD"),
        ;
        public final String currency;
        private Country(String currency) {
            this.currency = currency;
        }
    }

    public enum PG {
        NONE,
        PAYGATE,
        MOBILI,
        MOP,
        CHINAPAYMENT,
        TSTORE,
        GOOGLEPLAY,
        OLLEHMARKET,
        OZSTORE,
        ;
    }

    public enum PopupBannerType {
        NONE, TSTORE, GOOGLEPLAY, OLLEHMARKET, OZMARKET
    }

    public enum ScreenOrientation {
        /**
         * Each constant carries the matching Android Configuration orientation value, read through
         * configOrientation.
         */
        UNDEFINED(Configuration.ORIENTATION_UNDEFINED), PORTRAIT(Configuration.ORIENTATION_PORTRAIT), LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE),
        ;

        public final int configOrientation;

        private ScreenOrientation(int configOrientation) {
            this.configOrientation = configOrientation;
        }
    }

    public static class OptionalConfig implements Cloneable {
        public ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
        public boolean isStandalone = false;
        public PG pg = PG.PAYGATE;
        public PopupBannerType popupBannerType = PopupBannerType.NONE;
        public LogLevel logLevel = LogLevel.WARN;
        public String cacheDirPath = null;
        public String gcmSenderId = null;
        public long expireTime = 0;
        public boolean checkCrackTools = true; // crack tool 체크 default는 value true

        /**
         * Builds the copy field by field instead of calling super.clone(), so any field added to
         * OptionalConfig must also be copied here or the copy keeps that field's default.
         */
        @Override
        public final OptionalConfig clone() {
            OptionalConfig clone = new OptionalConfig();
            clone.screenOrientation = this.screenOrientation;
            clone.isStandalone = this.isStandalone;
            clone.pg = this.pg;
            clone.popupBannerType = this.popupBannerType;
            clone.logLevel = this.logLevel;
            clone.cacheDirPath = this.cacheDirPath;
            clone.gcmSenderId = this.gcmSenderId;
            clone.expireTime = this.expireTime;
            clone.checkCrackTools = this.checkCrackTools;
            return clone;
        }
    }

    public final long appId;
    public final String appKey;
    public final String appSecret;
    public final ApiServer targetServer;
    public final Country targetCountry;
    public final boolean adultAuthRequired;
    public final OptionalConfig optionalConfig;

    /**
     * Package-visible and not final; buildMap sets it once, in the constructor.
     */
    Map<String, String> map;

    public PPConfig(long appId, String appKey, String appSecret, ApiServer targetServer, Country targetCountry, boolean adultAuthRequired,
            OptionalConfig optionalConfig) {
        super();
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.targetServer = targetServer;
        this.targetCountry = targetCountry;
        this.adultAuthRequired = adultAuthRequired;
        // A null argument gives the defaults: landscape orientation, PAYGATE, WARN logging, no
        // popup banner, and crack-tool checks on.
        if (optionalConfig == null)
            this.optionalConfig = new OptionalConfig();
        else
            this.optionalConfig = optionalConfig.clone();
        // Must run after appId, appKey and appSecret are assigned, because buildMap reads them.
        buildMap();
    }

    private void buildMap() {
        map = new HashMap<String, String>();
        map.put("app_id", Long.toString(appId));
        map.put("app_key", appKey);
        map.put("app_secret", appSecret);
        // Wrapping means callers of toMap cannot change it; put throws
        // UnsupportedOperationException. A null key or secret is kept as a null value, since
        // HashMap allows null values.
        map = Collections.unmodifiableMap(map);
    }

    public final Map<String, String> toMap() {
        return map;
    }
}
