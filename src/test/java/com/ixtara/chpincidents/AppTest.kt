package com.ixtara.chpincidents

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Current time in seconds; the feed's timestamps are offsets from it, so the hour windows hold
     * whatever the clock reads.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * Incident 1 is 60 s old and 4 is 300 s old, so both fall within one hour; 2 is 7200 s old, so
     * only the three-hour view shows it; 3 has an empty position field, so no test ever sees it as
     * a marker.
     */
    private val feed = "1!!!${now - 60}!!!Fire!!!I5!!!Yolo!!!Area 2!!!38.5 -121.5!!!|||Smoke!!!Lane closed!!!\n" +
        "2!!!${now - 7200}!!!Crash!!!US101!!!LA!!!Area 7!!!34.0 -118.2!!!|||Two cars!!!\n" +
        "3!!!${now - 120}!!!Debris!!!SR99!!!Kern!!!Area 4!!!!!!|||Tire!!!\n" +
        "4!!!${now - 300}!!!Hazard!!!I80!!!Placer!!!Area 2!!!39.1 -120.9!!!|||Rock on road!!!\n"

    /**
     * Port 0 lets the system pick a free port, read back later through server.address.port; the
     * server runs while the test instance exists.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/chpnew.txt") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            // A response length of 0 sends the body chunked, and closing the body through use ends
            // the exchange so the client gets its reply.
            exchange.responseBody.use { it.write(feed.toByteArray()) }
        }
        start()
    }

    /**
     * Lazy, so tests that never touch it launch no MapsActivity, and setup such as granting a
     * permission can run before the launch.
     */
    private val activity by lazy { launchApp("http://127.0.0.1:${server.address.port}/chpnew.txt") }

    /**
     * A getter, so each use reads the toolbar menu afresh from the launched activity.
     */
    private val menu get() = activity.findViewById<Toolbar>(R.id.my_toolbar).menu

    private val searchView get() = menu.findItem(R.id.search).actionView as SearchView

    /**
     * Waits until exactly count markers exist and returns their titles in map order; after 10 s it
     * returns whatever is there, so the assertion reports the mismatch.
     */
    private fun titles(count: Int) = activity.map.awaitMarkers { it == count }.map { it.title }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun startCentresTheMapOnCaliforniaAndAsksForLocation() {
        val map = activity.map
        assertEquals(LatLng(36.7783, -119.4179), map.camera!!.target)
        assertEquals(6.0f, map.camera!!.zoom)
        assertTrue(map.isTrafficEnabled)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        assertTrue(map.uiSettings.isMyLocationButtonEnabled)
        assertFalse(map.uiSettings.isMapToolbarEnabled)
        assertFalse(map.isMyLocationEnabled)
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun grantedLocationTurnsTheMyLocationLayerOn() {
        // The activity is not yet built here, so it starts with the grant in place; coarse
        // location alone is enough to turn the layer on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION)
        assertTrue(activity.map.isMyLocationEnabled)
    }

    @Test
    fun feedShowsTheLastHoursLocatedIncidentsAsMarkers() {
        val markers = activity.map.awaitMarkers { it == 2 }
        assertEquals(listOf("1 Fire I5", "4 Hazard I80"), markers.map { it.title })
        // The snippet starts with a newline, then county, area and each detail line.
        assertEquals("\nYolo\nArea 2\nSmoke\nLane closed", markers[0].snippet)
        assertEquals(LatLng(38.5, -121.5), markers[0].position)
    }

    @Test
    fun hourButtonsChooseWhichIncidentsShow() {
        // Waits for the first load before clicking, so the click does not race the feed's reply.
        titles(2)
        activity.findViewById<TextView>(R.id.three_hours).performClick()
        assertEquals(listOf("1 Fire I5", "2 Crash US101", "4 Hazard I80"), titles(3))
        activity.findViewById<TextView>(R.id.one_hour).performClick()
        assertEquals(listOf("1 Fire I5", "4 Hazard I80"), titles(2))
    }

    @Test
    fun searchKeepsIncidentsWhoseTitleOrSnippetHoldsTheText() {
        titles(2)
        // Matching ignores case: "fIRE" finds "Fire" in a title, and "ROAD" below finds "Rock on
        // road" in incident 4's snippet.
        searchView.setQuery("fIRE", true)
        assertEquals(listOf("1 Fire I5"), titles(1))
        // An unsubmitted empty query still brings both markers back, so filtering follows text
        // changes, not only submits.
        searchView.setQuery("", false)
        assertEquals(2, titles(2).size)
        searchView.setQuery("ROAD", true)
        assertEquals(listOf("4 Hazard I80"), titles(1))
    }

    @Test
    fun refreshClearsTheSearchAndReloads() {
        titles(2)
        searchView.setQuery("fire", true)
        titles(1)
        menu.performIdentifierAction(R.id.refresh, 0)
        assertEquals("", activity.searchString)
        assertEquals(2, titles(2).size)
    }

    @Test
    fun infoWindowShowsTitleOverSnippet() {
        val marker = activity.map.awaitMarkers { it == 2 }[0]
        // The contents view holds the title and snippet column as its first child.
        val view = activity.map.adapter!!.getInfoContents(marker) as LinearLayout
        val texts = view.getChildAt(0) as LinearLayout
        assertEquals(LinearLayout.VERTICAL, texts.orientation)
        assertEquals(marker.title, (texts.getChildAt(0) as TextView).text)
        assertEquals(marker.snippet, (texts.getChildAt(1) as TextView).text)
    }

    @Test
    fun infoWindowTapOpensTheIncidentsDetails() {
        val marker = activity.map.awaitMarkers { it == 2 }[0]
        activity.map.infoWindowClickListener!!.onInfoWindowClick(marker)
        val intent = shadowOf(activity).nextStartedActivity
        val details = Robolectric.buildActivity(IncidentDetails::class.java, intent).setup().get()
        // Title, newline, then the snippet with its own leading newline gives the blank second
        // line.
        assertEquals("1 Fire I5\n\nYolo\nArea 2\nSmoke\nLane closed",
            details.findViewById<TextView>(R.id.incident_details).text.toString())
    }

    /**
     * Fires a menu item and returns the intent the activity then started.
     */
    private fun startedBy(item: Int): Intent {
        menu.performIdentifierAction(item, 0)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun helpOpensTheHelpPage() {
        val intent = startedBy(R.id.help)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.appmaker.example/app-help/california-traffic.html", intent.dataString)
    }

    @Test
    fun emailOffersTheAppsThatSendToSupport() {
        // The email item wraps the send intent in EXTRA_INTENT.
        val email = startedBy(R.id.email).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertArrayEquals(arrayOf("support@appmaker.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Report a Problem or Give Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("App: California Traffic , Android"))
    }

    @Test
    fun emailWithoutAnAppToastsTheAddress() {
        val menu = menu
        // With this on, Robolectric starts only activities that resolve, so the send finds no app
        // and the toast shows instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        menu.performIdentifierAction(R.id.email, 0)
        assertEquals("Please email support@appmaker.example", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privacyPolicyOpensThePrivacyPage() {
        val intent = startedBy(R.id.privacy_policy)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://appmaker.example/privacy-policy-no-ads.html", intent.dataString)
    }

    /**
     * Builds the activity on its own, not through launchApp, and checks the URL its WebView last
     * loaded and that the action bar is hidden.
     */
    private fun assertShows(activityClass: Class<out AppCompatActivity>, url: String) {
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun webActivityShowsTheHelpPage() =
        assertShows(WebActivity::class.java, "https://appmaker.example/app-help-california-traffic.html")

    @Test
    fun privacyPolicyActivityShowsThePrivacyPage() =
        assertShows(PrivacyPolicyActivity::class.java, "https://appmaker.example/privacy-policy-no-ads.html")
}
