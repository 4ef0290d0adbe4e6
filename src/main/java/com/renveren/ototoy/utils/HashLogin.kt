/*
 * Logs a user in with a one-time hash and reconciles the answer with the account already on the
 * device. loginWithHash reads the current app_token cookie, sends the hash to the alternate API
 * service on a new thread, and handles the reply on the main thread. A refused hash or a failed
 * request shows a toast and posts OTQRCodeAuthEvent(false). An accepted hash either marks a
 * signed-out account as authed, confirms the same account, asks through a dialog, or merges two
 * accounts through mergeAuth. Results reach other screens as OTAuthMergeEvent and
 * OTQRCodeAuthEvent on the default EventBus.
 */
package com.renveren.ototoy.utils

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.Toast
import analytics.core.tracking.client.EventTracker
import com.renveren.ototoy.OTOTOYApplication
import com.renveren.ototoy.R
import com.renveren.ototoy.data.ContentLoader
import com.renveren.ototoy.events.OTAuthMergeEvent
import com.renveren.ototoy.events.OTQRCodeAuthEvent
import com.renveren.ototoy.models.Account
import com.renveren.ototoy.models.OTAuthMerge
import com.renveren.ototoy.models.OTAuthOneTimeHash
import java.net.HttpCookie
import org.greenrobot.eventbus.EventBus
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HashLogin {
    companion object {
        fun loginWithHash(hash: String, activity: Activity){
            val cookieStore = AuthCookieStore(OTOTOYApplication.context)
            // appToken starts as an app_token cookie with an empty value and is read before the
            // request is sent. If the store holds more than one app_token, the last one iterated
            // wins.
            var appToken : HttpCookie = HttpCookie("app_token","")
            cookieStore.cookies.forEach {
                if (it.name == "app_token"){
                    appToken = it
                }
            }
            // Callbacks are observed on the main thread because they show toasts and an
            // AlertDialog.
            ApiClients.getAlternateApiService().loginWithOneTimeHash(hash)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<OTAuthOneTimeHash> {
                        override fun onCompleted() {}

                        override fun onError(e: Throwable) {
                            // A request that fails ends like a refused hash, so the QR screen closes.
                            Toast.makeText(OTOTOYApplication.context, R.string.hash_login_failed, Toast.LENGTH_LONG).show()
                            EventBus.getDefault().post(OTQRCodeAuthEvent(false))
                        }

                        override fun onNext(t: OTAuthOneTimeHash) {
                            // The early return means OTQRCodeAuthEvent(true) at the end of onNext
                            // is posted only for accepted hashes.
                            if (!t.result) {
                                Toast.makeText(OTOTOYApplication.context, R.string.hash_login_failed, Toast.LENGTH_LONG).show()
                                EventBus.getDefault().post(OTQRCodeAuthEvent(false))
                                return
                            }
                            // No authed account on the device, so nothing needs merging: the hash
                            // login becomes the session, and the weekly free content is reloaded.
                            if (!Account.getInstance().authed) {
                                Account.getInstance().setAuthed(true)
                                EventTracker.getInstance().logEvent("login", null)
                                ContentLoader.loadWeeklyFree()
                                EventBus.getDefault().post(OTAuthMergeEvent())
                                Toast.makeText(OTOTOYApplication.context, R.string.hash_login_done, Toast.LENGTH_LONG).show()
                            } else {
                                // The stored code is compared with the returned code as text. For
                                // example, stored "42" and t.code 42 count as the same account.
                                if (Account.getInstance().code == t.code.toString()) {
                                    EventBus.getDefault().post(OTAuthMergeEvent())
                                    Toast.makeText(OTOTOYApplication.context, R.string.hash_login_done, Toast.LENGTH_LONG).show()
                                } else {
                                    // When accountStatus equals the current userName, the user
                                    // chooses in a dialog. One button runs LoginDoneListener. The
                                    // other puts the app_token captured before the request back
                                    // into the store.
                                    if (t.accountStatus == Account.getInstance().userName) {

                                        AlertDialog.Builder(activity)
                                                .setTitle(R.string.hash_login_account_switch)
                                                .setMessage(R.string.hash_login_new_account)
                                                    .setNegativeButton("OK", LoginDoneListener)
                                                    .setPositiveButton("Cancel", { di, i -> cookieStore.add(null, appToken) }).show()
                                    } else {
                                        var appTokenWeb: HttpCookie = HttpCookie("app_token", "")
                                        var keepingCode = ""
                                        var vanishingCode = ""

                                        var keepingToken = HttpCookie("app_token", "")
                                        var vanishingToken = HttpCookie("app_token", "")
                                        // appTokenWeb is read after the login reply, while
                                        // appToken was read before the request was sent.
                                        cookieStore.cookies.forEach {
                                            if (it.name == "app_token") {
                                                appTokenWeb = it
                                            }
                                        }

                                        // The roles depend on whether userName equals "u". If it
                                        // does, the device account is kept: its code and the
                                        // pre-request token are kept, and the hash account's are
                                        // dropped. Otherwise the roles swap. For example, with a
                                        // current code of "5" and t.code 9, the first case gives
                                        // keepingCode "5" and vanishingCode "9".
                                        if (Account.getInstance().userName == "u") {
                                            print("アプリアカウントにマージ")
                                            keepingCode = Account.getInstance().code
                                            vanishingCode = t.code.toString()
                                            keepingToken = appToken
                                            vanishingToken = appTokenWeb
                                        } else {
                                            print("webアカウントにマージ")
                                            keepingCode = t.code.toString()
                                            vanishingCode = Account.getInstance().code
                                            keepingToken = appTokenWeb
                                            vanishingToken = appToken

                                        }
                                        val mergeCookieStore = AuthCookieStore(OTOTOYApplication.context)
                                        // vanishingToken is stored before the merge call. keepingToken is stored
                                        // once the call answers or fails, whatever the result.
                                        mergeCookieStore.add(null, vanishingToken)
                                        // The arguments are ordered keeping code, vanishing code,
                                        // keeping token value, vanishing token value.
                                        ApiClients.getAlternateApiService().mergeAuth(keepingCode, vanishingCode, keepingToken.value, vanishingToken.value)
                                                .subscribeOn(Schedulers.newThread())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : Observer<OTAuthMerge> {
                                                    override fun onCompleted() {}
                                                    override fun onError(e: Throwable) {
                                                        mergeCookieStore.add(null, keepingToken)
                                                        EventBus.getDefault().post(OTAuthMergeEvent())
                                                    }

                                                    // The t here is the merge reply, which shadows the
                                                    // login reply of the enclosing onNext.
                                                    override fun onNext(t: OTAuthMerge) {
                                                        // Only a successful merge reloads the library and
                                                        // shows the done toast.
                                                        if (t.result) {
                                                            mergeCookieStore.add(null, keepingToken)
                                                            ContentLoader.loadLibrary()
                                                            Toast.makeText(OTOTOYApplication.context, R.string.hash_login_done, Toast.LENGTH_LONG).show()
                                                        } else {
                                                            mergeCookieStore.add(null, keepingToken)

                                                        }
                                                        // This is posted for both merge results, and by
                                                        // onError when the merge call fails.
                                                        EventBus.getDefault().post(OTAuthMergeEvent())
                                                    }
                                                })
                                    }

                                }
                            }
                            // This is reached for every accepted hash, including while the dialog
                            // is still open and before the mergeAuth reply arrives.
                            EventBus.getDefault().post(OTQRCodeAuthEvent(true))
                        }
                    })

        }

        /**
         * Ignores its dialog and which arguments. It reloads the library, posts OTAuthMergeEvent
         * and shows the done toast, as a successful merge does.
         */
        private object LoginDoneListener : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface?, which: Int) {
                ContentLoader.loadLibrary()
                EventBus.getDefault().post(OTAuthMergeEvent())
                Toast.makeText(OTOTOYApplication.context, R.string.hash_login_done, Toast.LENGTH_LONG).show()
            }
        }
    }
}
