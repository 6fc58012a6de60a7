/*
 * onCreate and onRequestPermissionsResult are the two ways into openGame, which starts the game
 * activity and finishes this one, so this activity never stays on the back stack.
 */
package com.renratia.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.renratia.plugin.Mixpanel

/**
 * Initialises the app (unless the intent says ARGS_SKIP_INIT), makes sure every permission the
 * manifest requests is granted, then opens the game and closes. A denial closes it.
 */
class RenraTiaMainActivity : Activity() {

    companion object {
        /**
         * The result callback does not compare request codes, so this value only labels the
         * request.
         */
        private const val PERMISSIONS_REQUEST = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!intent.getBooleanExtra(RenraTiaGameActivity.ARGS_SKIP_INIT, false)) {
            Mixpanel.init(this)
        }
        // requestedPermissions is null when the manifest requests none, and the !! then throws.
        val requested = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        // Only the missing ones are asked for; for example, with three requested and one not
        // granted, the dialog asks for that one alone.
        val lacking = requested.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (lacking.isEmpty()) {
            openGame()
        } else {
            requestPermissions(lacking.toTypedArray(), PERMISSIONS_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result, as when the request is interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            openGame()
        } else {
            finish()
        }
    }

    private fun openGame() {
        startActivity(Intent(this, RenraTiaGameActivity::class.java))
        finish()
    }
}
