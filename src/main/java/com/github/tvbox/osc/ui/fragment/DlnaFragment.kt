/*
 * Lists the DLNA renderers found on the network and casts the URL and title stored in Hawk to
 * whichever device the user taps. The UpnpViewModel device list feeds an observer that merges and
 * de-duplicates entries into ListAdapter. A search starts on setup and again on each refresh tap.
 * The cast service is bound in onStart and released in onStop. When the stored URL is a local
 * address, a MediaServer is started and registered with DLNACastManager before casting, and the
 * URL is rewritten to its HTTP address.
 */
package com.github.tvbox.osc.ui.fragment

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.tvbox.osc.R
import com.github.tvbox.osc.base.BaseLazyFragment
import com.github.tvbox.osc.util.toastOnUi
import com.github.tvbox.osc.util.dlna.CastObject
import com.github.tvbox.osc.util.dlna.Utils
import com.github.tvbox.osc.util.dlna.dmc.DLNACastManager
import com.github.tvbox.osc.util.dlna.dms.MediaServer
import com.github.tvbox.osc.viewmodel.UpnpViewModel
import com.orhanobut.hawk.Hawk
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.RemoteDevice
import org.greenrobot.eventbus.EventBus

class DlnaFragment : BaseLazyFragment() {

    private lateinit var rv: RecyclerView

    /**
     * Created on first access and scoped to this fragment, so it lives as long as the fragment
     * does.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[UpnpViewModel::class.java]
    }

    private val adapter by lazy { ListAdapter() }

    override fun init() {
        initView()
    }

    /**
     * Set whenever a local file is cast, and replaced by the server created on the next local
     * cast.
     */
    private var mediaServer: MediaServer? = null

    private fun initView() {
        rv = findViewById(R.id.rv_dlna_activity_device)
        rv.layoutManager = LinearLayoutManager(mActivity).apply { orientation = RecyclerView.VERTICAL }
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Both values default to an empty string when nothing has been stored.
            var url = Hawk.get("dlna_url", "")
            val name = Hawk.get("dlna_name", "")
            // A null item means nothing is cast.
            if (item != null) {
                // Local files are served to the renderer through an embedded HTTP server
                if (Utils.isLocalMediaAddress(Hawk.get("dlna_url", ""))) {
                    val local = MediaServer(mActivity)
                    local.start()
                    DLNACastManager.getInstance().addMediaServer(local)
                    mediaServer = local
                    // Only the URL is rewritten; the title stays as stored.
                    url = Utils.toLocalHttpServerAddress(Hawk.get("dlna_url", ""))
                }
                DLNACastManager.getInstance().cast(
                    item,
                    CastObject.CastVideo.newInstance(
                        url,
                        System.currentTimeMillis().toString(),
                        name
                    )
                )
            }
        }
        // New devices are appended first and duplicates are removed afterwards; toSet keeps
        // first-seen order. For example, existing [A, B] plus reported [B, C] gives [A, B, B, C],
        // which becomes [A, B, C].
        val dataObserver = Observer<List<Device<*, *, *>>> { list ->
            adapter.addData(list as MutableList<RemoteDevice>)
            // Drop devices that were reported more than once
            val data = adapter.data
            // This copy is taken before the clear, so clearing the adapter's data does not empty
            // it.
            val unique = data.toSet().toList()
            adapter.data.clear()
            adapter.addData(unique)
            adapter.notifyDataSetChanged()
        }
        viewModel.getDeviceList().observe(this, dataObserver)
        findViewById<ImageView>(R.id.ivRefresh).setOnClickListener {
            toastOnUi(  "正在刷新")
            DLNACastManager.getInstance().search(null,60)
        }
        DLNACastManager.getInstance().search(null,60)
    }

    override fun onStart() {
        super.onStart()
        // Binding here and unbinding in onStop keeps the cast service bound only while the
        // fragment is started.
        DLNACastManager.getInstance().bindCastService(mActivity)
    }

    override fun onStop() {
        DLNACastManager.getInstance().unbindCastService(mActivity)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        DLNACastManager.getInstance().unregisterActionCallbacks()
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_dlna
    }

    class ListAdapter : BaseQuickAdapter<RemoteDevice, BaseViewHolder>(R.layout.item_dlna_device_1) {
        override fun convert(helper: BaseViewHolder, item: RemoteDevice) {
            // The text is null when the device has no details.
            helper.setText(R.id.tvName, item.details?.friendlyName)
        }
    }

}
