package unnamed

import android.app.role.RoleManager

/** The browser role (API 29+): whether the device offers it and whether this app holds it. */
object RoleManagerCompat {
    @JvmStatic
    fun isRoleAvailable(roleManager: RoleManager): Boolean = roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)

    @JvmStatic
    fun isRoleHeld(roleManager: RoleManager): Boolean = roleManager.isRoleHeld(RoleManager.ROLE_BROWSER)
}
