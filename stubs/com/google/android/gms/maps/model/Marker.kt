// Stand-in for Google Maps' Marker: a marker the map holds, as its options made it.
package com.google.android.gms.maps.model

class Marker(options: MarkerOptions) {
    val position = options.position
    val title = options.title
    val snippet = options.snippet
}
