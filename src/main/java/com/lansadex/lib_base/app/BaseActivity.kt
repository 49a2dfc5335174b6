/*
 * Base for screens whose views come from a ViewBinding factory. onCreate inflates the binding,
 * sets its root as content and only then calls initView, so subclasses may use binding from
 * initView on. The optional ViewModel is created on first access and scoped to the activity. One
 * progress dialog is kept in a field and reused by showLoading; hideLoading dismisses it and drops
 * it. padBelowStatusBar is shared with BaseFragment.
 */
package com.lansadex.lib_base.app

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseActivity<VM : BaseViewModel, VB : ViewBinding>(
    private val inflater: (LayoutInflater) -> VB,
    private val viewModelClass: Class<VM>? = null,
) : FragmentActivity() {

    /**
     * Reading this before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    /**
     * This is null when no class was passed; otherwise ViewModelProvider returns the same instance
     * across configuration changes.
     */
    val viewModel: VM? by lazy { viewModelClass?.let { ViewModelProvider(this)[it] } }

    @Suppress("DEPRECATION")
    private var loading: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflater(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    abstract fun initView()

    fun setRootStatusBarPadding() {
        binding.root.padBelowStatusBar()
    }

    /** Loading and toast calls may come from any thread: they run on the main thread. */
    @Suppress("DEPRECATION")
    fun showLoading(text: String = "加载中...") = runOnUiThread {
        // Reusing the existing dialog means repeated calls change one dialog's message instead of
        // stacking dialogs. setCancelable(false) keeps back presses from closing it.
        loading = (loading ?: ProgressDialog(this).apply { setCancelable(false) }).apply {
            setMessage(text)
            show()
        }
    }

    /**
     * Clearing the field makes the next showLoading build a fresh dialog.
     */
    fun hideLoading() = runOnUiThread {
        loading?.dismiss()
        loading = null
    }

    fun stopLoading() = hideLoading()

    fun showToast(text: String) = runOnUiThread {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The job is tied to lifecycleScope, so it is cancelled when the activity is destroyed.
     */
    fun launchMain(block: suspend CoroutineScope.() -> Unit): Job =
        lifecycleScope.launch(Dispatchers.Main, block = block)

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        loading?.dismiss()
        super.onDestroy()
    }
}

/** Adds the status bar's height to the top padding, for content drawn under the status bar. */
internal fun View.padBelowStatusBar() {
    // getIdentifier returns 0 when the resource is missing, which adds nothing. Each call adds
    // again: with a 48 px status bar, a top padding of 16 becomes 64, then 112.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
    setPadding(paddingLeft, paddingTop + height, paddingRight, paddingBottom)
}
