/*
 * Displays traffic incidents from a text feed as markers on a Google map of California. Once the
 * map is ready, getData fetches the feed with Volley, splits each line into a title, a snippet and
 * coordinates, clears the map, and adds markers for incidents that pass the age and search
 * filters. The one-hour flag and searchString are shared state: the hour buttons, the search box
 * and the refresh item change them and then fetch the feed again. The activity is also the
 * info-window adapter and click listener, so tapping a window opens IncidentDetails with that
 * marker's title and snippet.
 */
package com.ixtara.chpincidents

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.util.Locale
import java.util.regex.Pattern

class MapsActivity : AppCompatActivity(), OnMapReadyCallback,
    GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    /**
     * Assigned in onMapReady, which is also where the first getData call happens, so the initial
     * load finds the map already set.
     */
    private lateinit var mMap: GoogleMap

    private var threeHourSelected = false

    /**
     * The only flag the age filter reads; true keeps incidents up to an hour old, and false lets
     * incidents of any age through.
     */
    private var oneHourSelected = true

    /**
     * Empty means no search filter; otherwise markers are kept only if their title or snippet
     * contains this text, ignoring case.
     */
    var searchString = ""

    /**
     * Created on the first getData call and then reused for every later fetch.
     */
    private val queue by lazy { Volley.newRequestQueue(this@MapsActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        title = ""
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Move the camera to the center of California
        val californiaCenter = LatLng(36.7783, -119.4179)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(californiaCenter, 6.0f))

        mMap.isTrafficEnabled = true
        mMap.setInfoWindowAdapter(this)
        mMap.setOnInfoWindowClickListener(this)
        mMap.uiSettings.isMyLocationButtonEnabled = true
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        // The my-location layer is only turned on when coarse location is already granted;
        // otherwise a permission request is made and the layer stays off during this setup.
        if (ContextCompat.checkSelfPermission(this@MapsActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.isMyLocationEnabled = true
        }
        else {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 0)
        }
        getData()
    }

    private fun getData() {
        // The feed address comes from the "feedUrl" intent extra, with the fixed address used when
        // that extra is absent.
        val url = intent.getStringExtra("feedUrl") ?: "https://incidentfeed.example/chpnew.txt"
        val stringRequest = StringRequest(Request.Method.GET, url,
            {      response ->
                // One incident per line; fields are separated by "!!!", details follow "|||"
                var p = Pattern.compile("\n")
                var list = response.split(p)
                val currentUnixTime = System.currentTimeMillis()/1000
                // Clearing happens only in the success callback, so on a failed fetch the previous
                // markers stay on the map.
                mMap.clear()
                // The last split piece is skipped. For a response ending in a newline, that piece
                // is the empty text after the final line, and an empty response gives the range
                // 0..-1, so no markers are added.
                for (index in 0..list.size -2) {
                    p = Pattern.compile("!!!")
                    var fields = list[index].split(p)
                    // This is the age in seconds, and fields[1] must parse as an Int. For example,
                    // with now = 1,000,000 and fields[1] = 998,000, the age is 2,000, which is at
                    // most 3600 and is kept in one-hour mode.
                    val recentTime = currentUnixTime - fields[1].toInt()
                    if (recentTime <= 3600 || oneHourSelected == false) {
                        p = Pattern.compile(" ")
                        val locationString = fields[6]
                        val locationList = locationString.split(p)
                        // fields[6] holds the latitude and longitude separated by a space, for
                        // example "36.5 -121.9"; lines with fewer than two pieces get no marker.
                        if (locationList.size >= 2) {
                            p = Pattern.compile("\\|\\|\\|")
                            val mainString = list[index]
                            // A kept line must contain "|||"; the text after its first occurrence
                            // is split on "!!!" to build the details.
                            val mainList = mainString.split(p)
                            p = Pattern.compile("!!!")
                            val secondString = mainList[1]
                            val secondList = secondString.split(p)
                            var detailsString = ""
                            // Every piece except the last is joined with newlines, and dropLast
                            // then removes the trailing newline. For example, "a!!!b!!!" splits
                            // into ["a","b",""] and becomes "a\nb". With no "!!!", the loop does
                            // not run and the details stay empty.
                            for (detailsIndex in 0..secondList.size -2) {
                                detailsString += secondList[detailsIndex]
                                detailsString += "\n"
                            }
                            detailsString = detailsString.dropLast(1)
                            val latitude = locationList[0]
                            val longitude = locationList[1]
                            val markerTitle = fields[0] + " " + fields[2] + " " + fields[3]
                            // The leading newline leaves a blank line after the title wherever the
                            // title and snippet are shown together, as in IncidentDetails.
                            val markerSnippet = "\n" + fields[4] + "\n" + fields[5] + "\n" + detailsString
                            val markerLocation = LatLng(latitude.toDouble(),longitude.toDouble())
                            // Lowercasing does not change emptiness, so this is simply an empty
                            // check; the match below is a case-insensitive substring test against
                            // either the title or the snippet.
                            if (searchString.lowercase(Locale.getDefault()) != "") {
                                if (markerTitle.lowercase(Locale.getDefault()).contains(searchString.lowercase(Locale.getDefault())) || markerSnippet.lowercase(Locale.getDefault()).contains(searchString.lowercase(Locale.getDefault()))) {
                                        mMap.addMarker(
                                            MarkerOptions()
                                                .position(markerLocation)
                                                .title(markerTitle)
                                                .snippet(markerSnippet)
                                                .draggable(false)
                                        )
                                }
                            }
                            else {
                                mMap.addMarker(MarkerOptions()
                                    .position(markerLocation)
                                    .title(markerTitle)
                                    .snippet(markerSnippet)
                                    .draggable(false))
                            }
                        }
                    }
                }
            },
            {
                Toast.makeText(this@MapsActivity, "Could not load incidents", Toast.LENGTH_SHORT).show()
            })
        queue.add(stringRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        val searchItem: MenuItem = menu.findItem(R.id.search)
        val searchView: SearchView = searchItem.actionView as SearchView
        searchView.queryHint = "fire, closure, see help file"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting stores the query and fetches again, because filtering happens only while
            // parsing. Returning false leaves the SearchView's default handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchString = query
                getData()
                return false
            }

            // Only clearing the box triggers a fetch, which restores all markers; ordinary typing
            // does not fetch on each keystroke.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText =="") {
                    searchString = newText
                    getData()
                }
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returning null here makes the map keep its default window frame and ask getInfoContents for
     * the inner view.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    fun clickedAppHelp(item: MenuItem) {
        val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/app-help/california-traffic.html"))
        startActivity(httpIntent)
    }

    /**
     * If no app can take the chooser intent, the support address is shown in a toast instead.
     */
    fun clickedEmail(item: MenuItem) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@appmaker.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report a Problem or Give Feedback")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "App: California Traffic , Android\n\nVersion: 1.1\n\n\nPlease write below:\n\n\n")

        try {
            startActivity(Intent.createChooser(emailIntent, "Report a Problem or Give Feedback"))
        }
        catch (e: ActivityNotFoundException) {
            Toast.makeText(this@MapsActivity, "Please email support@appmaker.example", Toast.LENGTH_SHORT).show()
        }
    }

    fun clickedPrivacyPolicy(item: MenuItem) {
        val privacyIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://appmaker.example/privacy-policy-no-ads.html"))
        startActivity(privacyIntent)
    }

    /**
     * Refresh drops any search filter but keeps the current hour setting.
     */
    fun clickedRefresh(item: MenuItem) {
        searchString = ""
        getData()
    }

    override fun getInfoContents(marker: Marker): View? {
        return prepareInfoView(marker)
    }

    /**
     * Switching mode fetches the feed again, because the age filter is applied only while parsing.
     */
    fun clickedOneHour(view: View) {
        oneHourSelected = true
        threeHourSelected = false
        getData()
    }

    fun clickedThreeHour(view: View) {
        oneHourSelected = false
        threeHourSelected = true
        getData()
    }

    /**
     * The marker is assumed non-null. Its title and snippet become the two extras that
     * IncidentDetails requires.
     */
    override fun onInfoWindowClick(marker: Marker?) {
        val intent = Intent(this@MapsActivity, IncidentDetails::class.java)
        intent.putExtra("detailsString", marker!!.snippet)
        intent.putExtra("titleString", marker.title)
        startActivity(intent)
    }

    /**
     * Builds a horizontal wrapper around a vertical column with the title above the snippet; the
     * snippet's embedded newlines show as separate lines.
     */
    private fun prepareInfoView(marker: Marker): View {
        //prepare InfoView programmatically
        val infoView = LinearLayout(this@MapsActivity)
        val infoViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        infoView.orientation = LinearLayout.HORIZONTAL
        infoView.layoutParams = infoViewParams
        val subInfoView = LinearLayout(this@MapsActivity)
        val subInfoViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        subInfoView.orientation = LinearLayout.VERTICAL
        subInfoView.layoutParams = subInfoViewParams
        val titleView = TextView(this@MapsActivity)
        titleView.text = marker.title
        val snippetView = TextView(this@MapsActivity)
        snippetView.text = marker.snippet

        subInfoView.addView(titleView)
        subInfoView.addView(snippetView)
        infoView.addView(subInfoView)
        return infoView
    }
}
