package com.renveren.ototoy

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.FileDownloadMonitor
import com.renveren.ototoy.download.DownloadStatusCounter
import com.renveren.ototoy.models.Account
import com.renveren.ototoy.utils.ConnectivityReceiver
import com.renveren.ototoy.utils.AuthCookieStore
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * The application: holds the application context and the one OkHttpClient that every request goes
 * through, carrying the auth cookie from [AuthCookieStore].
 */
class OTOTOYApplication : Application() {

    private val cookieManager by lazy { CookieManager(AuthCookieStore(this), CookiePolicy.ACCEPT_ALL) }

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cookieJar(JavaNetCookieJar(cookieManager))
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        val account = Account.getInstance()
        account.context = applicationContext
        account.preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        account.load()
        // The downloader's connections read cookies from the default handler.
        CookieHandler.setDefault(cookieManager)
        FileDownloader.setup(this)
        FileDownloadMonitor.setGlobalMonitor(DownloadStatusCounter.getInstance())
        registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    companion object {
        @JvmStatic
        lateinit var instance: OTOTOYApplication
            private set

        /** The application context; Java reads it as `getContext()`. */
        @JvmStatic
        lateinit var context: Context
            private set
    }
}
