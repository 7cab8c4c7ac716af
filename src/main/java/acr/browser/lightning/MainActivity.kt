package acr.browser.lightning

import androidx.appcompat.app.AppCompatActivity

/** The main screen that the splash opens. */
class MainActivity : AppCompatActivity()
