package com.talrobex.google.account

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Google 账号管理：登录、登出、授权检查，交给页面上的 GoogleAccountFragment 完成
 */
class GoogleAccountManager private constructor(holder: GoogleAccountFragment) : GoogleAccountManager2 by holder {

    companion object {
        /** 最近一次登录结果 */
        @JvmField
        val signedIn = AtomicBoolean(false)

        /** 请求的两个 Drive 授权与 GoogleAccountFragment.hasPermissions 检查的一致 */
        @JvmStatic
        fun getSignInOptions(): GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"), Scope("https://www.googleapis.com/auth/drive.file"))
                .build()

        @JvmStatic
        fun getInstance(activity: FragmentActivity) = GoogleAccountManager(GoogleAccountFragment.holderFragmentFor(activity))
    }
}

fun FragmentActivity.getGoogleAccountManager() = GoogleAccountManager.getInstance(this)
