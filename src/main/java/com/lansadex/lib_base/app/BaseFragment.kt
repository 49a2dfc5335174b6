/*
 * Base for fragments whose views come from a ViewBinding factory. The binding is set in
 * onCreateView and initView runs from onViewCreated, so binding is ready there. It also pads views
 * below the status bar and fills a container with a feed ad.
 */
package com.lansadex.lib_base.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.lansadex.ad.FeedAd
import com.lansadex.lib_base.recycler.hide
import com.lansadex.lib_base.recycler.show

abstract class BaseFragment<VM : BaseViewModel, VB : ViewBinding>(
    private val inflater: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment() {

    lateinit var binding: VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves the attaching to the fragment manager; the container only supplies
        // layout params.
        binding = this.inflater(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    abstract fun initView()

    fun setTopView(view: View) = view.padBelowStatusBar()

    /** Shows a feed ad in [container]; the container stays hidden while there is none. */
    fun initInformationFlowAd(container: ViewGroup) {
        // The container is hidden first, so a load that yields null leaves it gone rather than
        // empty.
        container.hide()
        FeedAd.load(requireActivity()) { ad ->
            if (ad != null) {
                container.removeAllViews()
                container.addView(ad)
                container.show()
            }
        }
    }
}
