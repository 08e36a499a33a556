/*
 * Hosts the app's web front end in a full-screen WebView and routes every navigation, popup,
 * download and dialog the page starts. onCreate picks a start URL from the launching intent,
 * configures the WebView, attaches AppWebViewClient for navigation and downloads and an anonymous
 * chrome client for popups, fullscreen video and JS dialogs, then loads the page. Native state
 * reaches the page only by running JavaScript functions: tokens after each app page finishes, and
 * network state from a connectivity receiver that lives from onCreate to onDestroy. Popup windows
 * are second WebViews shown in popupDialog and torn down through its dismiss listener or
 * DialogChromeClient.
 */
package kr.co.draverix.brand.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.analytics.FirebaseAnalytics

import app.api.ApiClient
import app.api.ApiService

import data.DataRepository

import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

import java.io.UnsupportedEncodingException
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.HashMap

import kr.co.draverix.brand.R
import kr.co.draverix.brand.bindings.WebAppInterface

/**
 * Hosts the web UI and owns the activity-result launchers used by the download and settings flows;
 * all of them are registered at construction time, which the activity result API requires before
 * the activity is started.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; the network receiver, the launchers and every client callback read it
     * and assume onCreate has already run.
     */
    lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Built on the first back press that cannot go back in history and reused afterwards, so
     * repeated presses show the same dialog instead of stacking new ones.
     */
    private var exitDialog: AlertDialog? = null
    /**
     * Serves as both the fallback start page and the reference origin for isAppUrl; only its
     * scheme and host matter for that check.
     */
    private var basePath: String = "https://app.tvservice.example"
    /**
     * Holds only the most recently opened popup; a new onCreateWindow overwrites it, and
     * shouldOverrideUrlLoading dismisses it before handing an outside link to another app.
     */
    @JvmField var popupDialog: Dialog? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        FirebaseAnalytics.getInstance(this)

        // 🔹 ActionBar 숨김
        supportActionBar?.hide()

        val intent = intent

        var type: String?
        var urlPath = basePath
        var evnetCode: String? = null
        // Start URL trace: a WIDGET_LOGIN action always gets the fixed login path; otherwise, with
        // extras whose scheme is anything but the compared literal, a link extra is used only when
        // both type and link are present, else EXTRA_URL, else basePath.
        if (intent.action == "WIDGET_LOGIN") {
            urlPath = basePath + "/LO/BR-LO0101-000000"
        } else {
            val extras = intent.extras
            if (extras != null) {
                type = extras.getString("scheme")
                // Only this branch reads eventCode, so an event check is never sent for the
                // compared scheme or for the widget action.
                if (type != "skylifemms") {
                    evnetCode = extras.getString("eventCode")
                    if (extras.containsKey("type")) {
                        if (extras.containsKey("link")) {
                            urlPath = extras.getString("link") as String
                        } else {
                            urlPath = intent.getStringExtra("EXTRA_URL") ?: basePath
                        }
                    } else {
                        urlPath = intent.getStringExtra("EXTRA_URL") ?: basePath
                    }
                } else {
                    // Here the data extra is a path appended to basePath; when it is null or empty
                    // urlPath keeps its default of basePath.
                    type = intent.getStringExtra("data")
                    if (!type.isNullOrEmpty()) {
                        type = basePath + type
                        urlPath = type
                    }

                }
            }
        }
        // Whatever the intent supplied, a URL whose scheme or host differs from basePath is
        // replaced by basePath, so for example a link extra pointing at another host opens the
        // home page instead.
        if (!isAppUrl(urlPath)) {
            urlPath = basePath
        }

        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.progress)
        swipeRefresh = findViewById(R.id.refresh_container)
        // Pulling to refresh does not reload the page; it only calls the page's initAccessToken
        // function, and the spinner is cleared later by onPageFinished.
        swipeRefresh.setOnRefreshListener { webView.loadUrl("javascript:initAccessToken();") }

        WebView.setWebContentsDebuggingEnabled(false)

        // One AppWebViewClient instance serves as both the navigation client and the download
        // listener for the main WebView.
        AppWebViewClient().also {
            webView.setDownloadListener(it)
            webView.webViewClient = it
        }

        // 팝업창 지원 설정
        webView.webChromeClient = object : android.webkit.WebChromeClient() {
            // Fullscreen state saved by onShowCustomView and restored by onHideCustomView;
            // customView being non-null is what marks fullscreen as active.
            private var customView: View? = null
            private var customViewCallback: CustomViewCallback? = null
            private var originalOrientation: Int = 0
            private var originalSystemUiVisibility: Int = 0
            private var customViewContainer: FullscreenContainer? = null

            // A second request while one custom view is showing ends the current fullscreen and
            // returns without showing the new view.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (customView != null) {
                    onHideCustomView()
                    return
                }
                customView = view

                // The previous UI flags and orientation are kept so onHideCustomView can put back
                // exactly what the page had, not a default.
                originalSystemUiVisibility = window.decorView.systemUiVisibility
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_IMMERSIVE
                        )
                originalOrientation = requestedOrientation
                // Fullscreen video may rotate freely with the sensor, whatever orientation the
                // activity had requested.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                customViewCallback = callback

                // FullscreenContainer 추가 (WebView 위에 오버레이)
                customViewContainer = FullscreenContainer(this@MainActivity)
                // The same shared fullScreenParams instance sizes both the video inside the
                // container and the container inside the decor view.
                customViewContainer?.addView(view, fullScreenParams)

                val decor = window.decorView as FrameLayout
                // The container is added to the decor view rather than the layout, so it overlays
                // the whole window including the WebView and the refresh container.
                decor.addView(customViewContainer, fullScreenParams)
            }


            // Reverses onShowCustomView: removes the overlay, restores flags and orientation, then
            // tells WebView the view is gone; it is a no-op when nothing is in fullscreen.
            override fun onHideCustomView() {
                if (customView == null) return

                val decor = window.decorView as FrameLayout
                decor.removeView(customViewContainer)
                customViewContainer = null

                customView = null
                window.decorView.systemUiVisibility = originalSystemUiVisibility
                requestedOrientation = originalOrientation
                customViewCallback!!.onCustomViewHidden()
                customViewCallback = null
            }


            // Creates the popup requested by window.open or a target link: a fresh WebView in a
            // full-screen dialog is handed back to WebView through resultMsg, and returning true
            // tells WebView a window was provided.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // The popup enables zoom while the main WebView turns it off; the other settings
                // mirror the main WebView so popup pages run scripts and storage the same way.
                val newWebView = WebView(this@MainActivity).apply {
                    settings.javaScriptEnabled = true
                    settings.setSupportMultipleWindows(true)
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.domStorageEnabled = true
                    settings.loadWithOverviewMode = true
                    settings.useWideViewPort = true
                    settings.builtInZoomControls = true
                    settings.setSupportZoom(true)
                }

                // 전체 화면 다이얼로그로 팝업 표시
                popupDialog = Dialog(this@MainActivity).apply {
                    setContentView(newWebView)
                    window?.apply {
                        // Stretching the dialog window to match parent makes the popup cover the
                        // screen instead of the dialog's default wrap size.
                        attributes = attributes.apply {
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                            height = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                }

                // A new AppWebViewClient gives the popup the same URL routing, offline page and
                // download handling as the main WebView.
                newWebView.webViewClient = AppWebViewClient()
                newWebView.webChromeClient = DialogChromeClient(webView = newWebView,activity = this@MainActivity)

                // Dismissal is the single teardown point for the popup WebView, whether it comes
                // from the back key, onCloseWindow or shouldOverrideUrlLoading.
                popupDialog?.setOnDismissListener {
                    newWebView.destroy()
                    progressBar.visibility = View.GONE
                }
                popupDialog?.show()

                // The transport must receive the new WebView before sendToTarget, otherwise the
                // opener page has no window to load into.
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg?.sendToTarget()

                return true
            }

            // Called when the popup page closes itself; dismissing the dialog also triggers the
            // dismiss listener that destroys the popup WebView.
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                popupDialog?.dismiss()
                window?.visibility = View.GONE
                window?.destroy()
            }

            // Returning true claims the alert, so WebView waits for result; the dialog is not
            // cancelable, so the confirm button is the only way the page's script resumes.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                AlertDialog.Builder(this@MainActivity).apply {
                    setTitle(null)
                    setMessage(message)
                    setPositiveButton(R.string.confirm) { _, _ ->
                        result?.confirm()
                    }
                    setCancelable(false)
                    show()
                }
                return true
            }

            // Every way out of the dialog settles result: confirm, cancel button, or back key
            // through the cancel listener, which keeps the page's confirm call from waiting
            // forever.
            override fun onJsConfirm(
                view: WebView?, url: String?, message: String?, result: JsResult?
            ): Boolean {
                AlertDialog.Builder(this@MainActivity).apply {
                    setTitle(null)
                    setMessage(message)
                    setPositiveButton(R.string.confirm) { _, _ ->
                        result?.confirm()
                    }
                    setNegativeButton(R.string.cancel) { _, _ ->
                        result?.cancel()
                    }
                    setOnCancelListener {
                        result?.cancel()
                    }
                    show()
                }
                return true
            }
        }

        // Settings for the main WebView; multiple windows plus automatic window opening are what
        // route window.open calls to onCreateWindow.
        webView.settings.apply {
            // JS 설정
            javaScriptEnabled = true
            // 팝업창 설정
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            // 화면 크기 설정
            loadWithOverviewMode = true
            useWideViewPort = true
            // 줌 설정
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            // 캐시 설정
            cacheMode = WebSettings.LOAD_NO_CACHE
            // dom 설정
            domStorageEnabled = true
            // 기타
            setMediaPlaybackRequiresUserGesture(false)
            // 컨텐츠 액세스 허용 설정
            allowContentAccess = true // 기본값
            setGeolocationEnabled(true)
            setAllowFileAccess(true)

            webView.fitsSystemWindows = true

            // Pins text scaling at 100 percent, so the page's own font sizes are used regardless
            // of the text zoom WebView would otherwise apply.
            this.textZoom = 100
        }


        // Exposes WebAppInterface to page scripts under the name DraverixAos; it is added before
        // the first loadUrl so the initial page can call it.
        webView.addJavascriptInterface(WebAppInterface(this, webView), "DraverixAos")
        webView.loadUrl(urlPath)

        // Sends the event code in the background and ignores both the result and any error;
        // nothing on screen depends on it.
        evnetCode?.let {
            ApiClient.createService(ApiService::class.java)
                .checkEventCode(it)
                .subscribeOn(Schedulers.io())
                .subscribe(LambdaObserver<Any?>({ }, { }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }

        // Registered here and unregistered in onDestroy, so the receiver calls into webView only
        // while the activity exists.
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkReceiver, intentFilter)
    }

    /**
     * Mirrors connectivity changes into the page by calling its networkStatus function with on or
     * off.
     */
    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action

            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager: ConnectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                // A null active network counts as offline, taking the else branch just like a
                // network that exists but is not connected.
                val connection = connectivityManager.activeNetworkInfo
                // 네트워크가 연결되었을때
                if (connection?.isConnected == true) {
                    Timber.d("nmwh network on : $connection")
                    Timber.d("nmwh network on : ${connection.isConnected}")
                    webView.loadUrl("javascript:networkStatus('on')")
                }
                // 네트워크가 연결되지 않았을때
                else {
                    Timber.d("nmwh network off : $connection")
                    webView.loadUrl("javascript:networkStatus('off')")
                }
            }
        }
    }


    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkReceiver)
    }

    /**
     * Opens a settings screen and only logs the result code on return; the permission dialog below
     * launches it with the app details screen.
     */
    @JvmField val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Timber.d("onActivityResult(activity_result_go_settings) : ${result.resultCode}")
        }

    /**
     * Requested by onDownloadStart; a grant only logs, so the download that triggered the request
     * is not enqueued and must be started again, while a denial offers to open the app settings.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            Timber.d("Permission Results : $isGranted")
            if (!isGranted) {
                // 권한 거부됨 → 설정창 이동 여부 확인
                AlertDialog.Builder(this)
                    .setMessage(R.string.storage_permission_setting_dialog_content)
                    .setPositiveButton(R.string.move) { _, _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:$packageName")
                        settingsLauncher.launch(intent)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        }

    /**
     * Registered in the constructor to satisfy the launcher timing rule; its callback loads the
     * EXTRA_URL carried back by the identity verification screen into the main WebView.
     */
    init {
        // 본인인증 화면에서 돌아온 url 로드
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            Timber.d("onActivityResult(Certifying) : $result")
            Timber.d("onActivityResult(Certifying return url) : ${result.data?.getStringExtra("EXTRA_URL")}")
            result.data?.run {
                // A missing, null or empty EXTRA_URL leaves the current page untouched.
                if (hasExtra("EXTRA_URL") && !getStringExtra("EXTRA_URL").isNullOrEmpty()) {
                    webView.loadUrl(getStringExtra("EXTRA_URL")!!)
                }
            }
        }
    }

    /**
     * Back first walks the WebView history; only at its start does it ask before finishing, and
     * the dialog is cancelable so back again simply closes it.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            if (exitDialog == null) {
                exitDialog = AlertDialog.Builder(this).apply {
                    setMessage(R.string.finish_dialog_content)
                    setPositiveButton(R.string.app_finish, DialogInterface.OnClickListener { _, _ ->
                        finish() // 앱 종료 시키기
                    })
                    setNegativeButton(R.string.look_around) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setCancelable(true)
                }.create()
            }
            exitDialog?.show()
        }
    }

    /**
     * Matches on scheme and host only, both ignoring case, and ignores path, port and query; a
     * null or empty URL is never an app URL.
     */
    private fun isAppUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = Uri.parse(url)
        val base = Uri.parse(basePath)
        return uri.scheme.equals(base.scheme, ignoreCase = true) &&
                uri.host.equals(base.host, ignoreCase = true)
    }

    /**
     * Uses the active network only; no active network or one not yet connected yields false.
     */
    private fun getNetworkStatus(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Handles errors, certificate failures, page progress, navigation routing and downloads for
     * the main WebView and for every popup WebView.
     */
    inner class AppWebViewClient : WebViewClient(), DownloadListener {

        // 웹뷰 에러 페이지
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            Timber.d("onReceivedError - request($request)") // 웹뷰에서 요청한 request 객체
            Timber.d("onReceivedError - request.url(${request?.url}), error(${error?.description})")
            // request 에서 보면 error 은 실제 에러 오브젝트
            // description: 에러의 이유에 대해서 문자열 형태로 제공
            Timber.d("onReceivedError - errorCode(${error?.errorCode})") // 에러 코드 종류

            // Only the main frame's error replaces the page; a failed image or script does not
            if (error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                error?.errorCode == WebViewClient.ERROR_CONNECT || request?.isForMainFrame != true
            ) {
                // Host lookup and connection failures are passed through here rather than showing
                // the offline page; onPageStarted already redirects when there is no network at
                // all.
                super.onReceivedError(view, request, error)
            } else {
                Timber.d("onReceivedError - error?.errorCode != -2")
                Timber.d("onReceivedError - errorCode(${error?.errorCode})") // 에러 코드 종류
                // Any other main-frame error replaces the page with the bundled offline page from
                // the app assets.
                view?.loadUrl("file:///android_asset/www/offline.html")
            }
        }

        // HTTP 통신 오류 (서버 에러 등...)
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            Timber.d("onReceivedHttpError - request(${request?.url}), errorResponse(${errorResponse?.statusCode})")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        /**
         * The message is chosen by the primary error, then the dialog is shown; both buttons call
         * cancel, so the choice only closes the dialog.
         */
        override fun onReceivedSslError(
            view: WebView?, handler: SslErrorHandler?, error: SslError?
        ) {
            val builder = AlertDialog.Builder(this@MainActivity)

            // Each known certificate problem maps to its own string, and any other primary error
            // falls back to the default message.
            val message = when (error!!.primaryError) {
                SslError.SSL_NOTYETVALID -> getString(R.string.ssl_error_not_yet_valid)
                SslError.SSL_EXPIRED -> getString(R.string.ssl_error_expired)
                SslError.SSL_IDMISMATCH -> getString(R.string.ssl_error_id_mismatch)
                SslError.SSL_UNTRUSTED -> getString(R.string.ssl_error_untrusted)
                else -> getString(R.string.ssl_error_default)
            }

            builder.setTitle(getString(R.string.ssl_error_title))
            builder.setMessage(message)
            // The page is never loaded past a certificate error; either button cancels it
            builder.setPositiveButton(
                getString(R.string.confirm)
            ) { _: DialogInterface?, _: Int ->
                handler!!.cancel()
            }
            builder.setNegativeButton(
                getString(R.string.cancel)
            ) { _: DialogInterface?, _: Int ->
                handler!!.cancel()
            }
            builder.show()
        }

        // 페이지 로딩 시작 시 네트워크 상태 확인
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Timber.d("nmwh onPageStarted - view($view)")
            Timber.d("nmwh onPageStarted - url($url)")


            Timber.d("nmwh onPageStarted networkErrorOccurred - false")
            Timber.d("nmwh onPageStarted getNetworkStatus - ${getNetworkStatus()}")

            // Checked at the start of each load; without a network the bundled offline page is
            // loaded and the rest of the callback is skipped.
            if (!getNetworkStatus()) {
                // 현재 url 이 에러 페이지가 아닌 경우에만 loadUrl
                if (!url!!.contains("offline.html")) {
                    // The offline page itself triggers onPageStarted, and the contains check above
                    // lets that load continue, which stops an endless redirect loop.
                    view?.loadUrl("file:///android_asset/www/offline.html")
                    return
                }
            }
            super.onPageStarted(view, url, favicon)
            // The progress bar shown here is hidden in onPageCommitVisible once the first content
            // is drawn.
            progressBar.visibility = View.VISIBLE
            webView.visibility = View.VISIBLE

        }

        // 페이지 콘텐츠 로드 시 (JS 제외)
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            // Hides the progress bar as soon as content is visible, before scripts and
            // subresources have finished.
            progressBar.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }

        // 페이지 로딩 콜백
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Only app pages get the tokens: initAccessToken receives the stored access and
            // refresh tokens as quoted strings, with an empty string for each one not stored.
            if (isAppUrl(url)) {
                view?.loadUrl(
                    "javascript:initAccessToken('${DataRepository.getAccessToken(this@MainActivity) ?: ""}','${
                        DataRepository.getRefreshToken(
                            this@MainActivity
                        ) ?: ""
                    }')"
                )
            }
            // Ends the pull-to-refresh spinner after every page finishes, app page or not.
            swipeRefresh.isRefreshing = false
        }

        /**
         * Returning false lets WebView load the URL itself; returning true means this method took
         * over, by loading it with a header, starting another app, or dropping it.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?, request: WebResourceRequest?
        ): Boolean {
            val url = request?.url.toString()
            // Paths for the identity verification and login flows stay inside the WebView before
            // any other rule is tried.
            if (url.contains("/Auth/KMC") || url.contains("/Auth/IPin") || url.contains("/Auth/KCB") || url.contains(
                    "/Auth/Naver"
                )
            ) {
                return false // 웹뷰 내에서 로드
            }
            if (url.startsWith("http")) {
                // The host and the path are compared, not the whole URL, so a foreign page that
                // only names them stays out of this WebView
                val host = request?.url?.host
                val path = request?.url?.path ?: ""
                // Known verification and login hosts, and URLs whose path ends in one of the four
                // image extensions, load inside the WebView without the extra header.
                if (host == "www.kmcert.com" ||             // 본인인증
                    host == "cert.vno.co.kr" ||             // 아이핀 본인인증
                    host == "card.ok-name.co.kr" ||         // 신용카드 본인인증
                    host == "nid.naver.com" ||              // 네이버 로그인
                    host == "ekyc.naver.com" ||             // 네이버 본인인증
                    host == "appleid.apple.com" ||          // 애플 로그인
                    path.endsWith(".jpeg") || path.endsWith(".jpg") ||
                    path.endsWith(".png") || path.endsWith(".gif")  // .jpeg .png .jpg .gif 로 끝나는 이미지 url
                ) {
                    return false // 웹뷰 내에서 로드
                }
            }
            // Trace for an intent URL: it is parsed, stripped of component and selector, resolved,
            // and then started or, if nothing handles it and it names a package, the store page
            // for that package is opened.
            if (url.startsWith("intent:")) {
                try {
                    val context = view!!.context
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    if (intent != null) {
                        // A web link may only reach what a browser may open: no named component
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        view.stopLoading()
                        val packageManager = context.packageManager
                        // Resolution with MATCH_DEFAULT_ONLY finds only activities that accept
                        // implicit intents, matching how the intent will be started.
                        val info = packageManager.resolveActivity(
                            intent, PackageManager.MATCH_DEFAULT_ONLY
                        )
                        // A resolved handler is started as a new task from the WebView's context.
                        if (info != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } else if (intent.getPackage() != null) {
                            // 미설치 시 구글 플레이스토어 연동
                            try {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            "market://details?id=" + intent.getPackage()
                                        )
                                    )
                                )
                            } catch (e: ActivityNotFoundException) {
                                Timber.e(e, "Activity Not Found : $url")
                            }
                        }
                        // The WebView stays on the current page in every outcome for a parsed
                        // intent, including when no handler or store is found.
                        return true
                    }
                } catch (e: URISyntaxException) {
                    Timber.e(e, "URISyntaxException : $url")
                }
            }
            // Everything left that is not on basePath's scheme and host, including an intent URL
            // that failed to parse, is offered to another app and never loaded here.
            if (!isAppUrl(url)) {
                popupDialog?.dismiss()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.e(e, "Activity Not Found : $url")
                }
                return true
            } else {
                // App URLs are reloaded manually so the X-Client header marks the request as
                // coming from the app; true stops WebView from loading it a second time without
                // the header.
                val extraHeaders: HashMap<String, String> = HashMap()
                extraHeaders["X-Client"] = "APP"
                view!!.loadUrl(url, extraHeaders)
                return true
            }
        }

        /**
         * Below Android 13 it first needs write access to external storage; once allowed, the file
         * is queued in DownloadManager under the public Downloads folder.
         */
        override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimeType: String?,
            contentLength: Long
        ) {
            Timber.d("***** onDownloadStart()")
            Timber.d("***** onDownloadStart() - url : $url")
            Timber.d("***** onDownloadStart() - userAgent : $userAgent")
            Timber.d("***** onDownloadStart() - contentDisposition : $contentDisposition")
            Timber.d("***** onDownloadStart() - mimeType : $mimeType")

            // On Android 13 and later the permission check is skipped entirely and the download
            // goes straight to DownloadManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                return
            }

            //DownloadManager 이용
            val request = DownloadManager.Request(Uri.parse(url))
            // The header is URL-decoded first so a percent-encoded name becomes readable before
            // the name is cut out below.
            val filename = try {
                URLDecoder.decode(contentDisposition, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                Timber.e(e)
                contentDisposition ?: ""
            }

            // Example: attachment; filename="report.pdf" has its first equals sign at index 19, so
            // the text after it is "report.pdf" and the quote removal gives report.pdf; an index
            // of 0 or no equals sign falls back to guessFileName.
            val index = filename.indexOf("=", ignoreCase = true)
            val fileName = if (index > 0) {
                //contentDisposition 값이 있을 경우 파일명 추출
                filename.substring(index + 1, filename.length)
            } else {
                // 파일명을 알 수 없을때. mimeType을 가져오는 방식으로 할 수도 있음
                URLUtil.guessFileName(url, contentDisposition, mimeType)
            }.replace("\"", "")

            request.apply {
                setMimeType(mimeType)
                // The WebView's cookies and user agent are copied onto the request so the server
                // sees the same session that the page had.
                addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                addRequestHeader("User-Agent", userAgent)
                setDescription("Downloading file...")
                setTitle(fileName)
                allowScanningByMediaScanner()
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The file name from the header is used as is for both the notification title and
                // the saved file.
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }

            // Enqueueing returns at once; the progress and completion notification come from
            // DownloadManager, and the toast only confirms the start.
            val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
            Toast.makeText(
                applicationContext, R.string.downloading_file, Toast.LENGTH_LONG
            ).show()
        }
    }

    companion object {
        /**
         * One shared instance of match-parent params, used by onShowCustomView for both the video
         * view and its container.
         */
        @JvmField val fullScreenParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Black full-screen overlay for video; onTouchEvent always returns true so touches the video
     * does not use stop here and never reach the WebView underneath.
     */
    class FullscreenContainer(ctx: android.content.Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black))
        }
        override fun onTouchEvent(ev: android.view.MotionEvent): Boolean = true
    }

    /**
     * Chrome client for popup WebViews; it receives the popup WebView itself and the activity so
     * it can close the dialog when the page calls window.close.
     */
    class DialogChromeClient(
        private val webView: WebView,
        private val activity: MainActivity,
    ) : WebChromeClient() {
        /**
         * Dismisses the popup dialog, hides the progress bar, and destroys both the popup WebView
         * it was built with and the window passed in.
         */
        override fun onCloseWindow(window: WebView?) {
            activity.popupDialog?.dismiss()
            activity.progressBar.visibility = View.GONE
            webView.destroy()
            window?.destroy()
        }
    }

}
