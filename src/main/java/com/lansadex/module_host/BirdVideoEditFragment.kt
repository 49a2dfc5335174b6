/*
 * Sets up the title bar and an information-flow ad, passes settings taps on to the hosting
 * activity, and routes each of four icons to VideoEditRouteUtils with its matching
 * VideoEditFeature.
 */
package com.lansadex.module_host

import com.lansadex.lib_base.adapter.listener.OnClickListener
import com.lansadex.lib_base.app.BaseFragment
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.module_host.databinding.FragmentBridVideoBinding
import com.lansadex.module_video_edit.VideoEditFeature
import com.lansadex.module_video_edit.VideoEditRouteUtils

class BirdVideoEditFragment : BaseFragment<BaseViewModel, FragmentBridVideoBinding>(
    FragmentBridVideoBinding::inflate
) {

    override fun initView() {
        setTopView(binding.ivTitle)
        initInformationFlowAd(binding.ad)
        // The hosting activity must implement OnClickListener, or this cast throws
        // ClassCastException on tap.
        binding.ivSetting.setOnClickListener {
            (requireActivity() as OnClickListener).onClick()
        }
        // The four icon listeners differ only in the VideoEditFeature they pass.
        binding.iv1Shipinbiansu.setOnClickListener {
            VideoEditRouteUtils.route2Feature(requireContext(), VideoEditFeature.VideoSpeed)
        }
        binding.iv2Shipinlvjing.setOnClickListener {
            VideoEditRouteUtils.route2Feature(requireContext(), VideoEditFeature.VideoFilter)
        }
        binding.iv3Wenzi.setOnClickListener {
            VideoEditRouteUtils.route2Feature(requireContext(), VideoEditFeature.VideoText)
        }
        binding.iv4Tiezhi.setOnClickListener {
            VideoEditRouteUtils.route2Feature(requireContext(), VideoEditFeature.VideoSticker)
        }
    }
}
