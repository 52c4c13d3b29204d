/*
 * Stand-in for Yandex AppMetrica's YandexMetricaConfig: holds the API key.
 */
package com.yandex.metrica;

public class YandexMetricaConfig {

    public final String apiKey;

    YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    /**
     * This builder offers only the key, none of AppMetrica's other settings.
     */
    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
