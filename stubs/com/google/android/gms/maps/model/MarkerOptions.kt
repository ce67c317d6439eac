// Stand-in for Google Maps' MarkerOptions: keeps what a marker is made from.
package com.google.android.gms.maps.model

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var title: String? = null
    internal var snippet: String? = null
    internal var draggable = false

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String?) = apply { this.title = title }

    fun snippet(snippet: String?) = apply { this.snippet = snippet }

    fun draggable(draggable: Boolean) = apply { this.draggable = draggable }
}
