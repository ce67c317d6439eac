// Stand-in for Google Maps' UiSettings: keeps the map's control flags.
package com.google.android.gms.maps

class UiSettings {
    var isMyLocationButtonEnabled = false
    var isMapToolbarEnabled = true
}
