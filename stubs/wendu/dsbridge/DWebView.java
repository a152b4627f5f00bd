// Stand-in for DSBridge's DWebView (wendu.dsbridge, not served by Maven Central): a WebView whose
// page and app call each other. Here an app-side call runs the page's function of that name.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;

public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Calls the page's handler with the arguments, e.g. onBack(). */
    public void callHandler(String method, Object[] args) {
        JSONArray list = new JSONArray();
        for (Object arg : args) {
            list.put(arg);
        }
        String params = list.toString();
        loadUrl("javascript:" + method + "(" + params.substring(1, params.length() - 1) + ")");
    }

    /** Makes the object's methods callable from the page, under the namespace ("" for none). */
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null || namespace.isEmpty() ? "_dsbridge" : namespace);
    }
}
