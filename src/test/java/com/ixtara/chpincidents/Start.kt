package com.ixtara.chpincidents

import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app with Robolectric as its host and prints the map's markers (see README). */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val markers = launchApp(System.getProperty("feedUrl")).map.awaitMarkers { it > 0 }
        println("${markers.size} markers")
        markers.forEach { println("${it.position}: ${it.title}${it.snippet}\n") }
    }
}

fun launchApp(feedUrl: String?): MapsActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("feedUrl", feedUrl)
    return Robolectric.buildActivity(MapsActivity::class.java, intent).setup().get()
}

val MapsActivity.map: GoogleMap
    get() = (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map

/** Runs the main looper, where Volley answers, until [done] holds for the marker count (10 s at most). */
fun GoogleMap.awaitMarkers(done: (Int) -> Boolean): List<Marker> {
    for (i in 0 until 200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done(markers.size)) break
        Thread.sleep(50)
    }
    return markers
}
