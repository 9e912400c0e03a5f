package app.theme

import androidx.compose.ui.graphics.Color

object ThemeColors {
    /** The colour the app's schemes are built from. */
    val seed = Color(0xFF00796B)
}
