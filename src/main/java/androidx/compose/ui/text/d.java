/*
 * One Function2 class whose constructor argument a picks which two-argument operation invoke
 * performs, so many use sites share this class instead of separate lambda classes. Cases 0 to 18
 * forward a saver scope and a text value to save functions for text styles, annotations, locales
 * and text field state; the other cases forward to data store helpers, coroutine context functions
 * and weak map callbacks, or run composable content. Arguments are cast to the types each case
 * expects, so a mismatched pairing of a and arguments fails with ClassCastException.
 */
package androidx.compose.ui.text;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.saveable.SaverScope;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.compose.ui.text.intl.Locale;
import androidx.compose.ui.text.intl.LocaleList;
import androidx.compose.ui.text.style.LineBreak;
import androidx.compose.ui.text.style.LineHeightStyle;
import androidx.compose.ui.text.style.TextMotion;
import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.Message;
import androidx.datastore.core.okio.OkioStorage;

import kotlin.Unit;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.debug.internal.ConcurrentWeakMap;

import okio.FileSystem;
import okio.Path;

import main.ProxyMainScreen;
import theme.AppTheme;
import app.proxy.ui.HomeScreenKt;

public final class d implements Function2 {
    /**
     * Fixed at construction, so a given instance always takes the same branch of invoke.
     */
    public final int a;

    public d(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any value other than 0 to 28, negatives included, reaches the default branch.
        switch (this.a) {
            case 0:
                return SaversKt.K((SaverScope) obj, (Offset) obj2);
            case 1:
                return SaversKt.Q((SaverScope) obj, (AnnotatedString.Range) obj2);
            case 2:
                return SaversKt.M((SaverScope) obj, (LocaleList) obj2);
            case 3:
                return SaversKt.a0((SaverScope) obj, (Locale) obj2);
            case 4:
                return SaversKt.l((SaverScope) obj, (LineHeightStyle) obj2);
            case 5:
                return SaversKt.O((SaverScope) obj, (LineHeightStyle.Alignment) obj2);
            case 6:
                return SaversKt.R((SaverScope) obj, (LineHeightStyle.Trim) obj2);
            case 7:
                return SaversKt.V((SaverScope) obj, (LineHeightStyle.Mode) obj2);
            case 8:
                return SaversKt.r((SaverScope) obj, (VerbatimTtsAnnotation) obj2);
            case 9:
                return SaversKt.e0((SaverScope) obj, (ParagraphStyle) obj2);
            case 10:
                return SaversKt.H((SaverScope) obj, (UrlAnnotation) obj2);
            case 11:
                return SaversKt.j((SaverScope) obj, (SpanStyle) obj2);
            case 12:
                return SaversKt.s((SaverScope) obj, (TextLinkStyles) obj2);
            case 13:
                return Savers_androidKt.d((SaverScope) obj, (PlatformParagraphStyle) obj2);
            case 14:
                return Savers_androidKt.i((SaverScope) obj, (EmojiSupportMatch) obj2);
            case 15:
                return Savers_androidKt.g((SaverScope) obj, (LineBreak) obj2);
            case 16:
                return Savers_androidKt.e((SaverScope) obj, (TextMotion) obj2);
            case 17:
                return Savers_androidKt.c((SaverScope) obj, (TextMotion.Linearity) obj2);
            case 18:
                return TextFieldValue.a((SaverScope) obj, (TextFieldValue) obj2);
            case 19:
                return DataStoreImpl.c((Message.Update) obj, (Throwable) obj2);
            case 20:
                return OkioStorage.c((Path) obj, (FileSystem) obj2);
            case 21:
                return com.startapp.sdk.components.a_2.a((String) obj, (String) obj2);
            // Cases 22 and 23 act as composable lambdas: obj is the current Composer and obj2 the
            // boxed change flags supplied by the runtime.
            case 22:
                Composer composer = (Composer) obj;
                int flags = ((Integer) obj2).intValue();
                // The first argument is false only when the two low flag bits equal 2, which lets
                // the composer skip the body: flags 6 gives 6&3 = 2, so skipping is allowed, while
                // flags 7 gives 3 and forces execution. The low bit, flags & 1, is passed as the
                // second argument.
                if (composer.shouldExecute((flags & 3) != 2, 1 & flags)) {
                    // Trace start and end are emitted as a matched pair, and only while tracing is
                    // active, so untraced compositions pay only for the check.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(917930502, flags, -1, "com.example.app.ComposableSingletons$MainActivityKt.lambda$917930502.<anonymous> (MainActivity.kt:18)");
                    }
                    HomeScreenKt.HomeScreen(composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Skipping keeps the group's previous output in place instead of recomputing
                    // it.
                    composer.skipToGroupEnd();
                }
                // Unit is returned because a composable lambda yields no value.
                return Unit.INSTANCE;
            case 23:
                Composer composer2 = (Composer) obj;
                int flags2 = ((Integer) obj2).intValue();
                if (composer2.shouldExecute((flags2 & 3) != 2, 1 & flags2)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(130358397, flags2, -1, "com.example.app.ComposableSingletons$MainActivityKt.lambda$130358397.<anonymous> (MainActivity.kt:17)");
                    }
                    // Renders the main theme with both boolean options false, wrapping the shared
                    // ProxyMainScreen content.
                    AppTheme.MainTheme(false, false, ProxyMainScreen.content, composer2, 384);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 24:
                // Cases 24 to 27 each take an accumulated value first and a coroutine context
                // element second, the shape of a fold step over a context.
                return CombinedContext.b((String) obj, (CoroutineContext.Element) obj2);
            case 25:
                return CoroutineContext.DefaultImpls.a((CoroutineContext) obj, (CoroutineContext.Element) obj2);
            case 26:
                return CoroutineContextKt.c((Boolean) obj, (CoroutineContext.Element) obj2);
            case 27:
                return CoroutineContextKt.b((CoroutineContext) obj, (CoroutineContext.Element) obj2);
            case 28:
                return ConcurrentWeakMap.a(obj, obj2);
            default:
                return ConcurrentWeakMap.b(obj, obj2);
        }
    }
}
