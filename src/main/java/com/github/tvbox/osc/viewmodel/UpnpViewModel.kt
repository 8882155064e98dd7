/*
 * Passes the cast manager's device lists to LiveData for the UI, and listens for as long as the
 * ViewModel lives.
 */
package com.github.tvbox.osc.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.tvbox.osc.util.dlna.dmc.DLNACastManager
import org.fourthline.cling.model.meta.Device

/**
 * The renderers that DLNACastManager finds, as they are found.
 */
class UpnpViewModel : ViewModel() {

    private val deviceList = MutableLiveData<List<Device<*, *, *>>>()

    /**
     * postValue is used because the list arrives on a network thread; lists that arrive quickly
     * may collapse into the latest one.
     */
    private val listener = DLNACastManager.DeviceListener { deviceList.postValue(it) }

    init {
        DLNACastManager.getInstance().registerDeviceListener(listener)
    }

    fun getDeviceList(): LiveData<List<Device<*, *, *>>> = deviceList

    /**
     * Unregistering here stops the shared manager from holding on to the cleared ViewModel.
     */
    override fun onCleared() {
        DLNACastManager.getInstance().unregisterDeviceListener(listener)
    }
}
