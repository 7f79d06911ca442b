/*
 * Sets up the application process: loads secondary dex files, starts AppMetrica with automatic
 * activity tracking, and on Android P and later gives each non-main process its own WebView data
 * directory.
 */
package com.fendalor.fifteen

import android.app.Application
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import android.webkit.WebView
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

/**
 * Приложение игры.
 */
@Suppress("unused")
class GameApplication : Application() {
    /**
     * Подключает поддержку мультидекса.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Must run in attachBaseContext, before onCreate, so classes from secondary dex files can
        // load.
        MultiDex.install(this)
    }

    /**
     * Инициализирует считывание метрики.
     */
    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/exampledev/fifteen/GameApplication;->onCreate()V")
        // The SafeDK hook runs before super.onCreate, ahead of the rest of startup.
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (packageName != processName) { // Отдельный каталог данных WebView для неосновного процесса
                // Android P and later forbid processes from sharing one WebView data directory, so
                // the process name keeps them apart.
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }
}
