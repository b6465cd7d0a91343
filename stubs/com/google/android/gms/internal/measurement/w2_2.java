// Stand-in type: the measurement client that AnalyticsProxy wraps. Its caller hands in the
// implementation; only the members AnalyticsProxy calls are declared. See README, "stubs/".
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import event.EventListener;

public interface w2_2 {
    void D(String origin, String name, Bundle params);

    List x(String origin, String name);

    int m(String origin);

    Map y(String origin, String name, boolean flag);

    void G(String origin, String name, Bundle value);

    void b(EventListener listener);

    void c(Bundle params);
}
