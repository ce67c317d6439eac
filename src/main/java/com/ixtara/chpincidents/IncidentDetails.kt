/*
 * Shows one incident's title and details, taken from the launching intent's extras, as two parts
 * of a single text view, and clears the action bar title.
 */
package com.ixtara.chpincidents

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class IncidentDetails : AppCompatActivity() {

    private var detailsString: String = ""
    private var titleString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incident_details)

        val textView: TextView = findViewById(R.id.incident_details)
        // Both extras must be present; if either key is missing or null, the !! throws and the
        // screen does not open.
        detailsString = intent.extras!!.getString("detailsString")!!
        titleString = intent.extras!!.getString("titleString")!!
        textView.text = "${titleString}\n${detailsString}"

        title = ""
    }
}
