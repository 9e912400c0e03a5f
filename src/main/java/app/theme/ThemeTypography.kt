package app.theme

import androidx.compose.material3.Typography

object ThemeTypography {
    val typography = Typography()
}
