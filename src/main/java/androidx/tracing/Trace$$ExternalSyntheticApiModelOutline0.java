/*
 * Static helpers that each create a new webkit or adservices builder or message, or forward
 * styleable attribute data to a view's saveAttributeDataForStyleable method. They share no state,
 * so they can be called in any order.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class Trace$$ExternalSyntheticApiModelOutline0 {

    // TracingConfig.Builder
    public static TracingConfig.Builder m_3() {
        // Returns a new builder on each call; nothing is set on it here.
        return new TracingConfig.Builder();
    }

    // WebMessage(String, WebMessagePort[])
    public static WebMessage m(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    public static void m_4() {
    }

    // RecyclerView#saveAttributeDataForStyleable
    public static void m(RecyclerView recyclerView,
            android.content.Context context, int[] attrs, android.util.AttributeSet attributeSet,
            android.content.res.TypedArray t, int defStyleAttr, int defStyleRes) {
        // All six arguments are forwarded unchanged and in the same order.
        recyclerView.saveAttributeDataForStyleable(context, attrs, attributeSet, t, defStyleAttr,
                defStyleRes);
    }

    // ViewPager2#saveAttributeDataForStyleable
    public static void m(ViewPager2 viewPager,
            android.content.Context context, int[] attrs, android.util.AttributeSet attributeSet,
            android.content.res.TypedArray t, int defStyleAttr, int defStyleRes) {
        // Mirrors the RecyclerView overload; the argument order must match the view method's.
        viewPager.saveAttributeDataForStyleable(context, attrs, attributeSet, t, defStyleAttr,
                defStyleRes);
    }

    public static void m$1() {
    }

    public static GetTopicsRequest.Builder m_2() {
        // A new, unconfigured builder on every call.
        return new GetTopicsRequest.Builder();
    }

    public static DeletionRequest.Builder m() {
        // A new, unconfigured builder on every call.
        return new DeletionRequest.Builder();
    }
}
