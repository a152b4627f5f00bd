// Stand-in for the Baidu ad SDK's native ad response (obfuscated com.baidu.a.a.e in the SDK, not
// served): the app reports an ad's impression (a(View)) and click (b(View)) to it. No ad is loaded
// here; a test's own implementation stands for a loaded one.
package com.baidu.a.a;

import android.view.View;

public interface e {

    void a(View view);

    void b(View view);
}
