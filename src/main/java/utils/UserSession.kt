package utils

import com.google.gson.Gson
import com.obrodex.fuhaozhuawawaji.ResetApplication
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean

/**
 * The logged-in member and the server's session cookie, kept in catchdoll.pref so that a login
 * survives a restart. The screens name the same store in several ways; each name is one line here.
 */
object UserSession {

    private const val KEY_USER = "session_user"
    private const val KEY_COOKIE = "session_cookie"
    private const val KEY_ACCOUNT = "session_account"

    var currentUser: PersonalBean? = null
        get() = field ?: ResetApplication.loadString(KEY_USER, null)?.let { Gson().fromJson(it, PersonalBean::class.java) }
        private set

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

    fun update(user: PersonalBean?) = saveUser(user)
    fun saveUserInfo(user: PersonalBean?) = saveUser(user)
    fun setPersonalBean(user: PersonalBean?) = saveUser(user)
    fun getUser(): PersonalBean? = currentUser
    fun getUserInfo(): PersonalBean? = currentUser
    fun getPersonalBean(): PersonalBean? = currentUser
    fun getLoginUser(): PersonalBean? = currentUser
    fun isLoggedIn(): Boolean = currentUser != null
    fun saveDeviceNo(deviceNo: String?) {
        this.deviceNo = deviceNo
    }

    fun saveAccount(account: String?, password: String?) = ResetApplication.saveString(KEY_ACCOUNT, account)
    fun clearAccount() = ResetApplication.saveString(KEY_ACCOUNT, null)

    fun clear() {
        saveUser(null)
        cookie = null
    }

    fun logout() = clear()
}
