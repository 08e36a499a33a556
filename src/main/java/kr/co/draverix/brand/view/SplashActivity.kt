/*
 * onCreate starts two things at once. One is the version request on an io thread, delivered on the
 * main thread to SplashResultCallback kind 2 on success or kind 3 on error. The other is either
 * PathView's animation or, when a permission is missing, the permission request whose answer goes
 * to kind 1. The animation's end sets canNavigate and navigates only if versionOk is already true.
 * Both flags and settingsLauncher (kind 0) are public fields for the callbacks to use.
 */
package kr.co.draverix.brand.view

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.api.ApiClient
import app.api.ApiService
import app.ui.callback.SplashResultCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kr.co.draverix.brand.R

/**
 * The launcher: asks the API for the current app version, asks for the required permissions, plays
 * PathView's animation, then opens MainActivity with this activity's intent once both the version
 * check and the animation are done. Its callbacks live in app.ui.callback.
 */
@Suppress("UNCHECKED_CAST")
class SplashActivity : AppCompatActivity() {
    lateinit var pathView: PathView
    lateinit var disableNetworkImage: ImageView
    @JvmField var versionOk = false
    @JvmField var canNavigate = false

    /**
     * Registering at field initialisation happens before the activity starts, which
     * registerForActivityResult requires.
     */
    @JvmField val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SplashResultCallback(this, 0) as ActivityResultCallback<ActivityResult>)
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), SplashResultCallback(this, 1) as ActivityResultCallback<Map<String, Boolean>>)

    @JvmField val animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            canNavigate = true
            if (versionOk) navigateNext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        pathView = findViewById(R.id.path_view)
        disableNetworkImage = findViewById(R.id.disable_network_image)

        ApiClient.createService(ApiService::class.java)
            .getAppVersion("AOS")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SplashResultCallback(this, 2), SplashResultCallback(this, 3))

        // Below API 33 the array is empty, and all on an empty array is true, so the animation
        // starts at once.
        if (requiredPermissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            pathView.animator.addListener(animatorListener)
            pathView.animator.start()
        } else {
            // In this branch the animation is neither started nor given its listener here.
            permissionLauncher.launch(requiredPermissions)
        }
    }

    /** Opens MainActivity with this intent's action and extras (push link, EXTRA_URL, scheme, data, eventCode). */
    fun navigateNext() {
        // Carries this intent's action and extras over unchanged; finish takes Splash off the back
        // stack.
        startActivity(Intent(this, MainActivity::class.java).setAction(intent.action).putExtras(intent))
        finish()
    }

    companion object {
        @JvmField val requiredPermissions: Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else arrayOf()
    }
}
