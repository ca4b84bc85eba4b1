/*
 * Stores the logged-in member as Gson JSON and the session cookie through
 * ResetApplication.saveString and loadString. The member stays in memory once saved, and otherwise
 * is parsed from preferences on every access. getLoginUser, isLoggedIn and token all go through
 * that lookup, while the cookie is read from preferences on every use.
 */
package utils

import com.google.gson.Gson
import com.obrodex.fuhaozhuawawaji.ResetApplication
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean

/**
 * The logged-in member and the server's session cookie, kept in catchdoll.pref so that a login
 * survives a restart.
 */
object UserSession {

    private const val KEY_USER = "session_user"
    private const val KEY_COOKIE = "session_cookie"
    private const val KEY_ACCOUNT = "session_account"

    /**
     * The getter parses the saved JSON each time the field is null, without caching the result, so
     * every read after a restart parses it again.
     */
    private var currentUser: PersonalBean? = null
        get() = field ?: ResetApplication.loadString(KEY_USER, null)?.let { Gson().fromJson(it, PersonalBean::class.java) }

    /**
     * Nothing is held in memory: every read and write goes straight to preferences, and clear sets
     * the cookie to null.
     */
    var cookie: String?
        get() = ResetApplication.loadString(KEY_COOKIE, null)
        set(value) = ResetApplication.saveString(KEY_COOKIE, value)

    /** Not null while a member is logged in. */
    val token: String?
        get() = if (currentUser == null) null else cookie ?: ""

    var deviceNo: String? = null

    fun saveUser(user: PersonalBean?) {
        currentUser = user
        ResetApplication.saveString(KEY_USER, user?.let { Gson().toJson(it) })
    }

    fun getLoginUser(): PersonalBean? = currentUser
    fun isLoggedIn(): Boolean = currentUser != null

    fun saveAccount(account: String?, password: String?) = ResetApplication.saveString(KEY_ACCOUNT, account)
    fun clearAccount() = ResetApplication.saveString(KEY_ACCOUNT, null)

    /**
     * Drops the member and the cookie; an account saved by saveAccount is left in place.
     */
    fun clear() {
        saveUser(null)
        cookie = null
    }
}
