/*
 * One Function1 class whose field a, set once in the constructor, chooses which single-argument
 * function invoke forwards to. The branches cover text saver values, font resolution results, text
 * field state, animator helpers, data store file and preference helpers, saved state
 * configuration, window embedding and metrics lookups, input method subtype reads, and functions
 * over characters in InstantKt. Each branch casts obj to the type its callee needs, so a value of
 * the wrong type fails with ClassCastException.
 */
package androidx.compose.ui.text;

import android.animation.Animator;
import android.content.Context;
import android.view.inputmethod.InputMethodSubtype;

import androidx.compose.foundation.text.contextmenu.ProcessTextApi23Impl;
import androidx.compose.ui.text.font.FontFamilyResolverImpl;
import androidx.compose.ui.text.font.FontListFontFamilyTypefaceAdapter;
import androidx.compose.ui.text.font.TypefaceRequest;
import androidx.compose.ui.text.font.TypefaceResult;
import androidx.compose.ui.text.input.TextFieldValue;
import androidx.core.animation.AnimatorKt;
import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.FileStorage;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.savedstate.serialization.SavedStateConfigurationKt;
import androidx.savedstate.serialization.SavedStateConfiguration_androidKt;
import androidx.window.embedding.EmbeddingBackend;
import androidx.window.layout.WindowMetricsCalculator;

import com.google.firebase.sessions.FirebaseSessionsComponent;
import com.startapp.sdk.internal.ea;
import com.startapp.sdk.internal.o7;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class e implements Function1 {
    public final int a;

    public e(int i) {
        this.a = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Values outside 0 to 28 fall to the default branch, which treats obj as a Character.
        switch (this.a) {
            // Cases 0 to 2 pass obj through uncast, because their callees accept any Object.
            case 0:
                return Savers_androidKt.j(obj);
            case 1:
                return Savers_androidKt.a(obj);
            case 2:
                return Savers_androidKt.h(obj);
            case 3:
                return FontFamilyResolverImpl.a((TypefaceResult.Immutable) obj);
            case 4:
                return FontFamilyResolverImpl.e((TypefaceResult.Immutable) obj);
            case 5:
                return FontListFontFamilyTypefaceAdapter.a((TypefaceRequest) obj);
            case 6:
                return TextFieldValue.b(obj);
            case 7:
                return AnimatorKt.b((Animator) obj);
            case 8:
                return AnimatorKt.a((Animator) obj);
            case 9:
                return FileStorage.b((File) obj);
            case 10:
                return PreferenceDataStoreDelegateKt.a((Context) obj);
            case 11:
                return MutablePreferences.a((Map.Entry) obj);
            case 12:
                return SavedStateConfigurationKt.a((List) obj);
            case 13:
                return SavedStateConfiguration_androidKt.a((List) obj);
            case 14:
                return EmbeddingBackend.Companion.b((EmbeddingBackend) obj);
            case 15:
                return EmbeddingBackend.Companion.a((EmbeddingBackend) obj);
            case 16:
                return WindowMetricsCalculator.Companion.b((WindowMetricsCalculator) obj);
            case 17:
                return WindowMetricsCalculator.Companion.a((WindowMetricsCalculator) obj);
            case 18:
                return FirebaseSessionsComponent.MainModule.Companion.c((CorruptionException) obj);
            case 19:
                return ea.a((InputMethodSubtype) obj);
            case 20:
                return ea.b((InputMethodSubtype) obj);
            case 21:
                // Overloading picks ea.a(String) here, unlike case 19, whose ea.a takes an
                // InputMethodSubtype; the cast alone decides which overload runs.
                return ea.a((String) obj);
            case 22:
                // Unboxing means a null obj throws NullPointerException here rather than reaching
                // the callee.
                return o7.a(((Boolean) obj).booleanValue());
            case 23:
                return ProcessTextApi23Impl.a((Context) obj);
            // Cases 24 through the default each cast obj to Character, so a boxed char is
            // accepted, and a null passes the cast unchanged on to the callee.
            case 24:
                return InstantKt.b((Character) obj);
            case 25:
                return InstantKt.e((Character) obj);
            case 26:
                return InstantKt.c((Character) obj);
            case 27:
                return InstantKt.a((Character) obj);
            case 28:
                return InstantKt.f((Character) obj);
            default:
                return InstantKt.d((Character) obj);
        }
    }
}
