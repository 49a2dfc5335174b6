/*
 * Mine tab screen; its only setup pads the title view down by the status bar height.
 */
package com.lansadex.module_home

import com.lansadex.lib_base.app.BaseFragment
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.module_home.databinding.FragmentMineBinding

class MineFragment : BaseFragment<BaseViewModel, FragmentMineBinding>(FragmentMineBinding::inflate) {
    override fun initView() {
        setTopView(binding.tvTitle)
    }
}
