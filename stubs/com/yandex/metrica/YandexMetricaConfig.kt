// Stand-in for AppMetrica's configuration (com.yandex.metrica.YandexMetricaConfig): only the API key is kept.
package com.yandex.metrica

/**
 * The metrics configuration for the API key [apiKey].
 */
class YandexMetricaConfig private constructor(val apiKey: String) {

    /**
     * Unlike AppMetrica's builder, no setters beyond the key.
     */
    class Builder(private val apiKey: String) {
        fun build(): YandexMetricaConfig = YandexMetricaConfig(apiKey)
    }

    companion object {
        fun newConfigBuilder(apiKey: String): Builder = Builder(apiKey)
    }
}
