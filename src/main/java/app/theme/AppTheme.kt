/*
 * Chooses the Material 3 color scheme for the app's composables and exposes the typography that
 * theme installs.
 */
package app.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * primary and secondary share the one seed color; the other roles keep the Material defaults.
 */
val darkColorScheme = darkColorScheme(
    primary = ThemeColors.seed,
    secondary = ThemeColors.seed,
)

val lightColorScheme = lightColorScheme(
    primary = ThemeColors.seed,
    secondary = ThemeColors.seed,
)

@Composable
fun EveryProxyTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // On Android 12 and later with dynamicColor on, the colors come from the system's dynamic
    // palette. Older releases, or dynamicColor false, fall back to the fixed schemes built from
    // ThemeColors.seed.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> darkColorScheme
        else -> lightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = ThemeTypography.typography,
        content = content
    )
}

/** The theme values the screens read inside [EveryProxyTheme]. */
object AppTheme {
    /**
     * This reads MaterialTheme.typography, so inside EveryProxyTheme it is
     * ThemeTypography.typography. It can only be read from composable code.
     */
    val typography: Typography
        @Composable get() = MaterialTheme.typography
}
