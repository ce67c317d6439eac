// Stand-in for Google Maps' GoogleMap (drawn by Google Play services, which no machine here has):
// it draws nothing and keeps what it is given, so that a caller can read the map's state.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker?)
    }

    var camera: CameraUpdate? = null
    var isTrafficEnabled = false
    var isMyLocationEnabled = false
    var mapType = MAP_TYPE_NORMAL
    val uiSettings = UiSettings()
    val markers = mutableListOf<Marker>()
    var adapter: InfoWindowAdapter? = null
    var infoWindowClickListener: OnInfoWindowClickListener? = null

    fun moveCamera(update: CameraUpdate) {
        camera = update
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        this.adapter = adapter
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options)
        markers.add(marker)
        return marker
    }

    fun clear() {
        markers.clear()
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_HYBRID = 4
    }
}
