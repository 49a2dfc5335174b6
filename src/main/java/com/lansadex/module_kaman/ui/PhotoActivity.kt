package com.lansadex.module_kaman.ui

import com.bumptech.glide.Glide
import com.lansadex.lib_base.app.BaseActivity
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.module_kaman.databinding.ActivityPhotoBinding

/** Shows the photo whose uri string comes in the extra image_path. */
class PhotoActivity : BaseActivity<BaseViewModel, ActivityPhotoBinding>(ActivityPhotoBinding::inflate) {
    override fun initView() {
        Glide.with(this).load(intent.getStringExtra("image_path")).into(binding.ivPhoto)
    }
}
